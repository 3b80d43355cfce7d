/*
 * Shows a countdown to a wall-clock end time as centred text inside a ring whose dark arc shrinks
 * with the remaining share of the total. A CountDownTimer built by startCountDown updates
 * remainingSeconds each second and requests a redraw. Detaching cancels the timer and reattaching
 * restarts it from the stored end time, so time spent detached still counts down.
 */
package com.jallelor.bluegogo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.libcommon.utils.DensityUtils;

public class BGCountDownView extends View {

    public BGCountDownView(Context context) {
        super(context);
    }
    public BGCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * totalSeconds is 900 until startCountDown supplies the real total; it is the divisor for the
     * arc sweep.
     */
    private int totalSeconds = 15 * 60; private int remainingSeconds = 0; private Paint paint = new Paint();
    private CountDownTimer timer;
    private long endTime;
    private boolean pausedOnDetach;

    /**
     * Splits seconds into hours, minutes and seconds and drops the hour field when it is zero:
     * 3725 gives 01:02:05, 125 gives 02:05.
     */
    public static String formatTime(int remainSeconds) {
        int hours = remainSeconds / 3600;
        remainSeconds %= 3600;
        int minutes = remainSeconds / 60;
        remainSeconds %= 60;
        if (hours != 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, remainSeconds);
        } else {
            return String.format("%02d:%02d", minutes, remainSeconds);
        }
    }

    public synchronized void startCountDown(long endTimestamp, int totalDuration) {
        totalSeconds = totalDuration;
        endTime = endTimestamp;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The duration comes from the end timestamp and the current clock, so a restart after
        // reattaching recomputes what is left.
        timer = new CountDownTimer(endTimestamp - System.currentTimeMillis(), 1000) {
            @Override
            public void onFinish() {
                remainingSeconds = 0;
                postInvalidate();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Truncated to whole seconds: 4999 ms left shows as 4.
                remainingSeconds = (int) (millisUntilFinished / 1000);
                postInvalidate();
            }
        };
        timer.start();
    }

    @Override
    protected synchronized void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only a timer that detaching actually cancelled; a view that never started
        // counting stays idle.
        if (pausedOnDetach) {
            pausedOnDetach = false;
            startCountDown(endTime, totalSeconds);
        }
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            pausedOnDetach = true;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#222222"));
        paint.setTextSize(getWidth()*0.23f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(formatTime(remainingSeconds), getWidth()*0.5f, getHeight()*0.6f, paint);

        //画弧线，从-90度起始,逆时针绘制
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dpToPx(ApplicationCn.getInstance() , 4));
        // Inset by 2 dp, half the 4 dp stroke, so the ring is not clipped at the view edges.
        RectF oval = new RectF(DensityUtils.dpToPx(ApplicationCn.getInstance() , 2), DensityUtils.dpToPx(ApplicationCn.getInstance() , 2), getWidth()- DensityUtils.dpToPx(ApplicationCn.getInstance() , 2),getHeight()- DensityUtils.dpToPx(ApplicationCn.getInstance() , 2));
        paint.setColor(Color.parseColor("#E2E2E2"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#4B4B4B"));
        // Integer math: 450 of 900 seconds gives -360 * 450 / 900 = -180, a half ring running
        // counterclockwise from the top.
        canvas.drawArc(oval, -90, -360 * remainingSeconds / totalSeconds, false, paint);
    }
}
