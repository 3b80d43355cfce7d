/*
 * A dismiss-on-outside-touch dialog that pages through help images chosen by the type extra. The
 * type selects an image set: 1 gives three pages, and 2, 3 and 4 give two pages each. One
 * indicator dot is built per adapter page, and the page-change listener moves the highlight. Like
 * the enclosure dialog, start only launches after DialogManager grants a new tag, and onDestroy
 * broadcasts action_dialog_dismiss with that tag.
 */
package com.jallelor.bluegogo.module.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseActivity;
import com.jallelor.bluegogo.libcommon.adapter.FeaturePagerAdapter;
import com.jallelor.bluegogo.libcommon.manager.dialog.DialogManager;
import com.jallelor.bluegogo.libcommon.manager.dialog.DialogTag;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BGMapHelpDialogActivity extends BaseActivity {
    private FeaturePagerAdapter adapter;
    private LinearLayout indicatorLayout;
    private DialogTag dialogTag;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_activity_help);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the dialog spans the screen
        // width.
        getWindow().setLayout(-1, -2);
        setFinishOnTouchOutside(true);
        this.dialogTag = (DialogTag) getIntent().getSerializableExtra("dialog_tag");
        List<View> arrayList = new ArrayList<>();
        // A missing type (default 0) or any value outside 1 to 4 leaves the list empty, which
        // gives no pages and no dots.
        switch (getIntent().getIntExtra("type", 0)) {
            case 1:
                ImageView view = new ImageView(this);
                view.setImageResource(R.drawable.map_find_help_1);
                ImageView view2 = new ImageView(this);
                view2.setImageResource(R.drawable.map_find_help_2);
                ImageView view3 = new ImageView(this);
                view3.setImageResource(R.drawable.map_find_help_3);
                arrayList.add(view);
                arrayList.add(view2);
                arrayList.add(view3);
                break;
            case 2:
                ImageView view4 = new ImageView(this);
                view4.setImageResource(R.drawable.map_finish_help_1);
                ImageView view5 = new ImageView(this);
                view5.setImageResource(R.drawable.map_finish_help_2);
                arrayList.add(view4);
                arrayList.add(view5);
                break;
            case 3:
                ImageView view6 = new ImageView(this);
                view6.setImageResource(R.drawable.map_unlock_reel_help_1);
                ImageView view7 = new ImageView(this);
                view7.setImageResource(R.drawable.map_unlock_reel_help_2);
                arrayList.add(view6);
                arrayList.add(view7);
                break;
            case 4:
                ImageView view8 = new ImageView(this);
                view8.setImageResource(R.drawable.map_unlock_press_help_1);
                ImageView view9 = new ImageView(this);
                view9.setImageResource(R.drawable.map_unlock_press_help_2);
                arrayList.add(view8);
                arrayList.add(view9);
                break;
        }
        this.adapter = new FeaturePagerAdapter(arrayList);
        this.viewPager = (ViewPager) findViewById(R.id.vp_help);
        this.viewPager.setAdapter(this.adapter);
        this.indicatorLayout = (LinearLayout) findViewById(R.id.vp_indicator);
        // Dots are created from the adapter count, so dot i matches page i. Only the first dot
        // starts out selected.
        for (int i = 0; i < this.adapter.getCount(); i++) {
            ImageView imageView = new ImageView(this);
            if (i == 0) {
                imageView.setImageResource(R.drawable.circle_selected);
            } else {
                imageView.setImageResource(R.drawable.circle_unselected);
            }
            this.indicatorLayout.addView(imageView);
        }
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // All dots are reset before the selected one is highlighted. This relies on the
                // child index matching the page position.
                for (int i2 = 0; i2 < BGMapHelpDialogActivity.this.adapter.getCount(); i2++) {
                    ((ImageView) BGMapHelpDialogActivity.this.indicatorLayout.getChildAt(i2)).setImageResource(R.drawable.circle_unselected);
                }
                ((ImageView) BGMapHelpDialogActivity.this.indicatorLayout.getChildAt(position)).setImageResource(R.drawable.circle_selected);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy so the tag requested in start is always reported.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_dialog_dismiss").putExtra("dialog_tag", this.dialogTag));
    }

    /**
     * Launched with startActivity, so no result comes back. If DialogManager refuses the tag,
     * nothing is shown.
     */
    public static void start(Context context, int type) {
        DialogTag dialogTag = new DialogTag(10, UUID.randomUUID().toString());
        if (DialogManager.getInstance(context).request(dialogTag)) {
            Intent intent = new Intent(context, BGMapHelpDialogActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("dialog_tag", dialogTag);
            context.startActivity(intent);
        }
    }
}
