/*
 * Draws a horizontal progress bar: a gray track, a filled part whose width is the current share of
 * max, and a small circle marking the progress point. The three-argument constructor reads
 * colours, sizes, max and progress from the customProgressBar attributes; setters change one value
 * and request a redraw, and onDraw reapplies the colours each time. Instance state goes to and
 * comes back from a Bundle, with max restored before progress so the range check accepts the saved
 * value.
 */
package com.jallelor.bluegogo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.jallelor.bluegogo.R;

public class CustomHorizontalProgressBar extends View {


    private Paint reachedPaint; //进度之前的画笔
    private Paint unreachedPaint; //进度之后的画笔
    private Paint circlePaint; //进度的小圆圈画笔

    private final int defaultCircleColor = Color.rgb(66, 145, 241); //蓝色 #4291f1
    private final int defaultReachedColor = Color.rgb(66, 145, 241); //蓝色 #4291f1
    private final int defaultUnreachedColor = Color.rgb(204, 204, 204); //灰色

    private int circleColor; //进度的小圆圈颜色
    private int reachedBarColor; //进度之前的颜色
    private int unreachedBarColor; //进度之后的颜色

    private float reachedBarHeight; //用户设定进度之前的高度

    private int round; //用户设定画进度之前矩形圆角大小
    private int radius; //用户设定进度的小圆圈的大小

    private int max; //最大值
    private int currentProgress; //当前进度

    /**
     * Serves as the default for both radius and round, 8 each.
     */
    private final int barRoundX = 8;
    private final int barRoundY = 8;

    private RectF unreachedRect = new RectF(0, 0, 0, 0); //进度之后的矩形
    private RectF reachedRect = new RectF(0, 0, 0, 0); //进度之前的矩形

    public CustomHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public CustomHorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.customProgressBar, defStyleAttr, 0);
        //保存属性
        circleColor = array.getColor(0, defaultCircleColor);
        reachedBarColor = array.getColor(4, defaultReachedColor);
        unreachedBarColor = array.getColor(5, defaultUnreachedColor);
        reachedBarHeight = array.getDimension(3, 22);
        radius = array.getInteger(6, barRoundX);
        round = array.getInteger(7, barRoundX);
        // setMax must run before setCurrentProgress: progress is accepted only within 0..max, and
        // max is still 0 before this call, so with the order swapped any positive progress
        // attribute would be dropped.
        setMax(array.getInteger(2, 100));
        setCurrentProgress(array.getInteger(1, 0));
        array.recycle();
        initPaints();
    }


    /**
     * Paints are created without colours; onDraw sets them each frame from the current colour
     * fields.
     */
    private void initPaints() {
        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    //一系列的get和set方法
    private int getCurrentProgress() {
        return currentProgress;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getMax() {
        return max;
    }

    public int getRadius() {
        return radius;
    }

    public int getReachedBarColor() {
        return reachedBarColor;
    }

    public float getReachedBarHeight() {
        return reachedBarHeight;
    }

    public int getRound() {
        return round;
    }

    public int getUnreachedBarColor() {
        return unreachedBarColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        reachedPaint.setColor(reachedBarColor);
        unreachedPaint.setColor(unreachedBarColor);
        circlePaint.setColor(circleColor);

        reachedRect.left = getPaddingLeft();
        reachedRect.top = getHeight() / 2.0f - reachedBarHeight / 2.0f;
        // The filled part spans the content width times progress/max from the left padding; e.g.
        // width 300, no padding, max 100 and progress 40 give right = 120.
        reachedRect.right = (getWidth() - getPaddingLeft() - getPaddingRight())
                / (getMax() * 1.0f) * getCurrentProgress() + getPaddingLeft();
        reachedRect.bottom = getHeight() / 2.0f + reachedBarHeight / 2.0f;

        // The gray track starts radius before the filled end and is drawn first, so the filled bar
        // covers the overlap.
        unreachedRect.left = reachedRect.right - radius;
        unreachedRect.top = getHeight() / 2.0f + -reachedBarHeight / 2.0f;
        unreachedRect.right = getWidth() - getPaddingRight();
        unreachedRect.bottom = getHeight() / 2.0f + reachedBarHeight / 2.0f;

        canvas.drawRoundRect(unreachedRect, round, round, unreachedPaint);

        canvas.drawRoundRect(reachedRect, round, round, reachedPaint);

        float x = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f) * getCurrentProgress() + getPaddingLeft();

        // At 0 the circle shifts right by radius and at max left by radius, so it stays within the
        // content edges instead of overhanging them.
        if ((currentProgress == 0)) {
            canvas.drawCircle(x + radius, getHeight() / 2, getRadius(), circlePaint);
        } else if ((currentProgress == getMax())) {
            canvas.drawCircle(x - radius, getHeight() / 2, getRadius(), circlePaint);
        } else {
            canvas.drawCircle(x, getHeight() / 2, getRadius(), circlePaint);
        }
    }

    /**
     * Only a Bundle is unpacked; anything else goes straight to the superclass. radius and round
     * are not in the bundle, so they keep their constructor values.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            //恢复信息
            circleColor = bundle.getInt("circle_color");
            reachedBarHeight = bundle.getFloat("reached_bar_height");
            reachedBarColor = bundle.getInt("reached_bar_color");
            unreachedBarColor = bundle.getInt("unreached_bar_color");
            //重新初始化
            initPaints();
            setMax(bundle.getInt("max"));
            setCurrentProgress(bundle.getInt("current_progress"));
            //恢复父类状态
            Parcelable superState = bundle.getParcelable("saved_instance");
            super.onRestoreInstanceState(superState);
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // The superclass state is nested under its own key so restoring can hand it back
        // unchanged.
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putInt("circle_color", getCircleColor());
        bundle.putFloat("reached_bar_height", getReachedBarHeight());
        bundle.putInt("reached_bar_color", getReachedBarColor());
        bundle.putInt("unreached_bar_color", getUnreachedBarColor());
        bundle.putInt("max", getMax());
        bundle.putInt("current_progress", getCurrentProgress());

        return bundle;
    }


    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    /**
     * Values outside 0..max are ignored, not clamped: with max 100, 150 or -1 leaves the progress
     * and display unchanged.
     */
    public void setCurrentProgress(int currentProgress) {
        if ((currentProgress <= getMax()) && (currentProgress >= 0)) {
            this.currentProgress = currentProgress;
            invalidate();
        }
    }

    /**
     * Non-positive maxima are ignored, which keeps the divisor in onDraw above zero; lowering max
     * does not adjust a current progress that now exceeds it.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }


    public void setReachedBarColor(int reachedBarColor) {
        this.reachedBarColor = reachedBarColor;
        invalidate();
    }

    public void setReachedBarHeight(float reachedBarHeight) {
        this.reachedBarHeight = reachedBarHeight;
        invalidate();
    }

    public void setRound(int round) {
        this.round = round;
        invalidate();
    }

    public void setUnreachedBarColor(int unreachedBarColor) {
        this.unreachedBarColor = unreachedBarColor;
        invalidate();
    }

}
