/*
 * Fullscreen three-page feature guide built from local drawables in a ViewPager. The entrance
 * extra decides how it ends. With 0, which is also the default when the extra is absent, the back
 * key-up is consumed, and tapping the third page starts BGMainActivity and finishes. Any other
 * value leaves back to the base class and makes the third page simply finish. On KitKat and later,
 * a transition inflated from resources starts on the root layout whenever the pager's scroll state
 * changes.
 */
package com.jallelor.bluegogo.module.other.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.adapter.ViewPagerAdapter;
import com.jallelor.bluegogo.util.DraweeImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class BGFeatureActivity extends LoadingActivity {

    private ViewGroup rootLayout;
    private ViewPager featurePager;
    private ViewPagerAdapter pagerAdapter;

    private int entrance = 0; // entrance为0时，点击最后一页进入主页，并屏蔽返回键
    /**
     * Stays null below KitKat, which the page listener checks before using it.
     */
    private Transition transition = null;

    public static void show(Context context, int entrance) {
        Intent intent = new Intent(context, BGFeatureActivity.class);
        intent.putExtra("entrance", entrance);

        context.startActivity(intent);
    }

    private void goToMain() {
        BGMainActivity.start(BGFeatureActivity.this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_new_feature);

        // Read before the click listener below can fire, since that listener checks this field at
        // click time.
        entrance = getIntent().getIntExtra("entrance", 0);

        rootLayout = (ViewGroup) findViewById(R.id.rl_root);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            transition = TransitionInflater.from(BGFeatureActivity.this).inflateTransition(R.transition.new_feature);
        }

        // Capacity 3 matches the three pages added below.
        List<View> views = new ArrayList<>(3);

        SimpleDraweeView iv01 = new SimpleDraweeView(this);
        iv01.setScaleType(ImageView.ScaleType.CENTER_CROP);
        SimpleDraweeView iv02 = new SimpleDraweeView(this);
        iv02.setScaleType(ImageView.ScaleType.CENTER_CROP);
        SimpleDraweeView iv03 = new SimpleDraweeView(this);
        // Only the third page gets a click listener, so tapping the first two pages does nothing.
        iv03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entrance == 0) {
                    goToMain();
                } else {
                    finish();
                }
            }
        });
        iv03.setScaleType(ImageView.ScaleType.CENTER_CROP);

        DraweeImageLoader.setResourceImage(getApplicationContext(), iv01, R.drawable.common_feature_1);
        DraweeImageLoader.setResourceImage(getApplicationContext(), iv02, R.drawable.common_feature_2);
        DraweeImageLoader.setResourceImage(getApplicationContext(), iv03, R.drawable.common_feature_3);

        views.add(iv01);
        views.add(iv02);
        views.add(iv03);

        featurePager = (ViewPager) findViewById(R.id.vp_new_feature);
        pagerAdapter = new ViewPagerAdapter(views);
        featurePager.setAdapter(pagerAdapter);

        featurePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && transition != null) {
                    // Called on every scroll state change, such as dragging, settling or idle, so
                    // layout changes in the root made right after are animated with the inflated
                    // transition.
                    TransitionManager.beginDelayedTransition(rootLayout, transition);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true stops super from seeing the back key-up, so with entrance 0 the guide
        // cannot be closed with back.
        if (keyCode == KeyEvent.KEYCODE_BACK && entrance == 0) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
