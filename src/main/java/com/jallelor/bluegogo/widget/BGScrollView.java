package com.jallelor.bluegogo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.jallelor.bluegogo.R;

/**
 * ScrollView whose height is capped by the maxHeight attribute, which is -1 when the attribute is
 * absent.
 */
public class BGScrollView extends ScrollView {
    private int maxHeight;

    public BGScrollView(Context context) {
        super(context);
    }

    public BGScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BGScrollView);
        maxHeight = a.getDimensionPixelSize(0, -1);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            if (maxHeight > 0) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);// 以最大高度为上限测量
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first pass measures normally. This pass measures again with a set maxHeight as an
        // AT_MOST bound, so a 500 px content in a 300 px cap yields a 300 px view that scrolls.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
