/*
 * Draws a horizontal row of labelled steps into an offscreen bitmap and copies it onto the canvas.
 * Sizes are given for a 360-unit-wide layout and multiplied by scale, which onDraw sets to width /
 * 360. Steps before stepIndex are joined by a solid white line, later ones by grey dots, and each
 * circle and label looks different for upcoming, current and finished steps. setStepList has to be
 * called before the first draw, and nothing is drawn with fewer than two steps.
 */
package com.jallelor.bluegogo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jallelor.bluegogo.R;

import java.util.ArrayList;

public class BGStepView extends View {

    private Paint paint = new Paint();
    private Bitmap stepBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.user_auth_step);
    /**
     * Created once at the first draw with that draw's size and reused after that; each draw first
     * fills it with the background colour, erasing the previous frame.
     */
    private Bitmap cacheBitmap;
    private int stepIndex = -1;
    private ArrayList<String> stepList;
    private float scale;

    private float basePadding = 53;
    private float baseOuterRadius = 9;
    private float baseInnerRadius = 7;
    private float baseSmallRadius = 1.5f;
    private float baseMinSpaceWidth = 9;
    private float baseTextSize = 14;

    public BGStepView(Context context) {
        super(context);
        paint.setAntiAlias(true);
    }

    public BGStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    /**
     * These getters return 0 until onDraw has set scale.
     */
    public float getInnerRadius() {
        return baseInnerRadius * scale;
    }

    public float getMinSpaceWidth() {
        return baseMinSpaceWidth * scale;
    }

    public float getOuterRadius() {
        return baseOuterRadius * scale;
    }

    public float getPadding() {
        return basePadding * scale;
    }

    public float getSmallRadius() {
        return baseSmallRadius * scale;
    }

    public float getTextSize() {
        return baseTextSize * scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stepList.size() > 1) {
            // For a 1080 px wide view scale is 3, so the padding is 159 px and the outer radius is
            // 27 px.
            scale = getWidth() / 360f;
            if (cacheBitmap == null) {
                cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas tmpCanvas = new Canvas(cacheBitmap);
            tmpCanvas.drawColor(Color.parseColor("#0090FF"));
            // Number of dot gaps that fit between two circles at the minimum spacing. With a 1080
            // px view and three steps the centre distance is (1080 - 318) / 2 = 381; minus 54 for
            // two radii this leaves 327, and 327 / 27 truncates to 12, so step spreads the 327 px
            // evenly as 27.25 px.
            int stepCount = (int) (((getWidth() - getPadding() * 2) / (stepList.size() - 1) - 2 * getOuterRadius()) / getMinSpaceWidth());
            float step = ((getWidth() - getPadding() * 2) / (stepList.size() - 1) - 2 * getOuterRadius()) / stepCount;
            float lineX = getPadding();
            for (int i = 0; i < stepList.size(); i++) {
                // background line
                if (i < stepIndex) {
                    paint.setColor(Color.parseColor("#FFFFFF"));
                    paint.setStrokeWidth(4 * getSmallRadius());
                    tmpCanvas.drawLine(lineX, getHeight() * 0.4f,
                            lineX + (getWidth() - getPadding() * 2) / (stepList.size() - 1),
                            getHeight() * 0.4f, paint);
                } else {
                    // The first dot sits one step past the circle's edge and stepCount - 1 dots
                    // are drawn, which keeps them clear of the next circle; the last step has no
                    // dots after it.
                    float smallX = lineX + getOuterRadius() + step;
                    for (int j = 0; j < stepCount - 1 && i < stepList.size() - 1; j++) {
                        paint.setColor(Color.parseColor("#E2E2E2"));
                        tmpCanvas.drawCircle(smallX, getHeight() * 0.4f, getSmallRadius(), paint);
                        smallX += step;
                    }
                }
                // The segment is drawn before the circle at lineX, and the next pass's circle
                // covers the segment's far end, so no line shows through a circle.
                if (i > stepIndex) {
                    // bg circle
                    paint.setColor(Color.parseColor("#9CD4FF"));
                    tmpCanvas.drawCircle(lineX, getHeight() * 0.4f, getOuterRadius(), paint);
                    // inner circle
                    paint.setColor(Color.parseColor("#0090FF"));
                    tmpCanvas.drawCircle(lineX, getHeight() * 0.4f, getInnerRadius(), paint);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(getTextSize());
                    paint.setColor(Color.parseColor("#9CD4FF"));
                    tmpCanvas.drawText(stepList.get(i), lineX, getHeight() * 0.6f, paint);
                } else if (stepIndex != stepList.size() - 1 && i == stepIndex) {
                    // bg circle
                    paint.setColor(Color.parseColor("#FFFFFF"));
                    tmpCanvas.drawCircle(lineX, getHeight() * 0.4f, getOuterRadius(), paint);
                    // inner circle
                    paint.setColor(Color.parseColor("#0090FF"));
                    tmpCanvas.drawCircle(lineX, getHeight() * 0.4f, getInnerRadius(), paint);

                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(getTextSize());
                    paint.setColor(Color.parseColor("#9CD4FF"));
                    tmpCanvas.drawText(stepList.get(i), lineX, getHeight() * 0.6f, paint);
                } else {
                    paint.setColor(Color.parseColor("#E2E2E2"));
                    tmpCanvas.drawBitmap(stepBitmap,
                            lineX - stepBitmap.getWidth() / 2,
                            getHeight() * 0.4f - stepBitmap.getHeight() / 2,
                            paint);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(getTextSize());
                    paint.setColor(Color.parseColor("#FFFFFF"));
                    tmpCanvas.drawText(stepList.get(i), lineX, getHeight() * 0.6f, paint);
                }
                lineX += (getWidth() - getPadding() * 2) / (stepList.size() - 1);
            }
            canvas.drawBitmap(cacheBitmap, 0, 0, paint);
        }
    }

    /**
     * Ignores indexes outside the list and calls made before a list is set; -1 can only come from
     * setStepList.
     */
    public void setStepIndex(int index) {
        if (stepList != null
                && index >= 0
                && index < stepList.size()) {
            stepIndex = index;
            postInvalidate();
        }
    }

    /**
     * Resets the index so every step draws as upcoming; it does not request a redraw itself.
     */
    public void setStepList(ArrayList<String> list) {
        this.stepList = list;
        stepIndex = -1;
    }
}
