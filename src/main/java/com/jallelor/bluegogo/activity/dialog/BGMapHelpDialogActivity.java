/*
 * Shows a swipeable set of help pictures in a dialog-styled window, chosen by the integer type
 * extra, with a row of dots marking the current page. Type 1 gives three pages and types 2, 3 and
 * 4 give two each. Any other value, including a missing extra (read as 0), leaves the pager empty
 * and adds no dots. The dots are built once in page order, and the page listener repaints them on
 * each page change; a tap outside the window closes it.
 */
package com.jallelor.bluegogo.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BGMapHelpDialogActivity extends LoadingActivity {

    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private LinearLayout indicatorLayout;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, BGMapHelpDialogActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_help);
        // The window spans the full width and is only as tall as its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(true);

        List<View> views = new ArrayList<>();

        // Each case builds fresh ImageViews in page order, and the list order becomes the pager
        // order.
        switch (getIntent().getIntExtra("type", 0)) {
            case 1:
                ImageView imageView1 = new ImageView(this);
                ImageView imageView2 = new ImageView(this);
                ImageView imageView3 = new ImageView(this);
                imageView1.setImageResource(R.mipmap.map_find_help_1);
                imageView2.setImageResource(R.mipmap.map_find_help_2);
                imageView3.setImageResource(R.mipmap.map_find_help_3);
                views.add(imageView1);
                views.add(imageView2);
                views.add(imageView3);
                break;
            case 2:
                ImageView imageView4 = new ImageView(this);
                ImageView imageView5 = new ImageView(this);
                imageView4.setImageResource(R.mipmap.map_finish_help_1);
                imageView5.setImageResource(R.mipmap.map_finish_help_2);
                views.add(imageView4);
                views.add(imageView5);
                break;
            case 3:
                ImageView imageView6 = new ImageView(this);
                ImageView imageView7 = new ImageView(this);
                imageView6.setImageResource(R.mipmap.map_unlock_reel_help_1);
                imageView7.setImageResource(R.mipmap.map_unlock_reel_help_2);
                views.add(imageView6);
                views.add(imageView7);
                break;
            case 4:
                ImageView imageView8 = new ImageView(this);
                ImageView imageView9 = new ImageView(this);
                imageView8.setImageResource(R.mipmap.map_unlock_press_help_1);
                imageView9.setImageResource(R.mipmap.map_unlock_press_help_2);
                views.add(imageView8);
                views.add(imageView9);
                break;
        }

        adapter = new ViewPagerAdapter(views);
        viewPager = (ViewPager) findViewById(R.id.vp_help);
        viewPager.setAdapter(adapter);
        indicatorLayout = (LinearLayout) findViewById(R.id.vp_indicator);

        // One dot per page; the first is shown as selected because the pager opens on page 0.
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView imageView = new ImageView(this);
            if (i == 0) {
                imageView.setImageResource(R.drawable.circle_selected);
            } else {
                imageView.setImageResource(R.drawable.circle_unselected);
            }
            indicatorLayout.addView(imageView);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every dot is reset first so only the new page's dot ends selected: moving from
                // page 0 to page 1 of three leaves dots 0 and 2 unselected and dot 1 selected.
                for (int i = 0; i < adapter.getCount(); i++) {
                    ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
                    imageView.setImageResource(R.drawable.circle_unselected);
                }
                // Dot index equals page position, which holds only while the indicator layout's
                // children are just the dots added above.
                ImageView imageView = (ImageView) indicatorLayout.getChildAt(position);
                imageView.setImageResource(R.drawable.circle_selected);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
