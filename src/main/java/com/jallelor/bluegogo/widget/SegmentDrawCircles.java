/*
 * Draws a ring split into colored arcs for two values measured against a total, fills the rest of
 * the ring with a third color, and centres the formatted total with a unit and a caption inside
 * it. The constructor reads the styled attributes first and then builds the paints, since the
 * paints use the stroke width and colors read there. setValues and setTotalCount only store
 * numbers and schedule a redraw. onDraw recomputes the gaps, arc angles, text size and text
 * positions on every pass from the current fields.
 */
package com.jallelor.bluegogo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.util.MoneyFormatter;
import com.jallelor.bluegogo.libcommon.utils.DensityUtils;
import com.jallelor.bluegogo.libcommon.utils.NetworkUtils;

public class SegmentDrawCircles extends View {

    private int firstArcColor, secondArcColor, remainArcColor;
    private float firstValue, secondValue, thirdValue;
    private float radius, strokeWidth;
    /**
     * Stroke is centred on this radius; with radius 300 and stroke 20 it is 310, so the band
     * covers 300 to 320, exactly the ring between the two filled circles drawn in onDraw.
     */
    private float arcRadius;//弧所在的圆的半径
    private Paint arcPaint, countPaint, labelPaint, unitPaint, innerPaint, bgPaint;
    private float textHeight;
    private int totalCount;
    private int textColor;
    private int countWidth;
    private int yuanWidth;
    /**
     * Gap in degrees left between adjacent arcs; gapA shifts an arc's start forward and gapB
     * shortens its sweep.
     */
    private int gapWidth = 3;
    int gapA = 0;
    int gapB = 0;
    /**
     * These sizes are computed when the field initialisers run, so the ApplicationCn instance must
     * already exist before any instance of this view is built.
     */
    private int bigTextSize = DensityUtils.dpToPx(ApplicationCn.getInstance(), 32);
    private int midTextSize = DensityUtils.dpToPx(ApplicationCn.getInstance(), 16);
    private int smallTextSize = DensityUtils.dpToPx(ApplicationCn.getInstance(), 12);
    private int totalLabelWidth;
    private int centerX, centerY;
    private String displayText = "";
    private int bgColor, innerColor;
    private float countTextSize;

    public SegmentDrawCircles(Context context) {
        this(context, null);
    }

    public SegmentDrawCircles(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentDrawCircles(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read before the paints are built, because initPaints copies
        // strokeWidth and the colors into the paints.
        initAttributes(context, attrs);
        initPaints();
    }

    /**
     * Strings of up to 6 characters use bigTextSize; longer ones share the diameter, e.g. radius
     * 300 with a 10-character string gives 600 / 10 = 60 px.
     */
    private float calcTextSize(String string) {
        float textSizeTime = bigTextSize;
        int length = string.length();
        if (length > 6) {
            textSizeTime = radius * 2 / length;
        } else {
            textSizeTime = bigTextSize;
        }
        return textSizeTime;
    }

    /**
     * 测量指定string的宽度
     */
    private static int measureTextWidth(Paint paint, String string) {
        // Sums each glyph width rounded up, so the result can be slightly larger than the true
        // width; returns 0 for null or empty strings.
        int measureTextWidth = 0;

        if (string != null && string.length() > 0) {
            int stringLen = string.length();
            float[] widths = new float[stringLen];

            paint.getTextWidths(string, widths);

            for (int j = 0; j < stringLen; j++) {
                measureTextWidth += (int) Math.ceil(widths[j]);
            }
        }

        return measureTextWidth;
    }

    private void initPaints() {

        //内部透明背景画笔
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setStyle(Paint.Style.FILL);

        //内部背景画笔
        innerPaint = new Paint();
        innerPaint.setColor(innerColor);
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.FILL);

        //圆弧画笔
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);

        //总余额数字画笔
        countPaint = new Paint();
        countPaint.setAntiAlias(true);
        countPaint.setStyle(Paint.Style.FILL);
        countPaint.setColor(textColor);
        countPaint.setTextSize(bigTextSize);
        countPaint.setTypeface(ApplicationCn.getTypeface());

        //单位元画笔
        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setStyle(Paint.Style.FILL);
        unitPaint.setColor(textColor);
        unitPaint.setTextSize(midTextSize);
        unitPaint.setTypeface(ApplicationCn.getTypeface());

        //总余额画笔
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.parseColor("#666666"));
        labelPaint.setTextSize(smallTextSize);
        labelPaint.setTypeface(ApplicationCn.getTypeface());

        //数字文字高度，用于上下居中
        Paint.FontMetrics fm = countPaint.getFontMetrics();
        // Measured once at bigTextSize; the later size changes in onDraw do not update this
        // height.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SegmentDrawCircles, 0, 0);
        // Fallback values apply when the attribute is absent; the dimension defaults are raw
        // pixels.
        radius = ta.getDimension(3, 300);
        strokeWidth = ta.getDimension(7, 20);
        bgColor = ta.getColor(1, Color.WHITE);
        remainArcColor = ta.getColor(4, Color.GREEN);
        secondArcColor = ta.getColor(5, 0xffff0000);
        firstArcColor = ta.getColor(6, 0xff0000ff);
        totalCount = ta.getInteger(9, 0);
        textColor = ta.getColor(8, Color.BLACK);
        innerColor = ta.getColor(0, Color.WHITE);
        // The TypedArray must be recycled once read; arcRadius is derived only after radius and
        // strokeWidth are final.
        ta.recycle();

        arcRadius = radius + strokeWidth / 2;
    }

    /**
     * postInvalidate only queues a redraw, so this may be called from a non-UI thread.
     */
    public void setValues(float firstValue, float secondValue, float thirdValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gaps are fields that persist between draws, so they are reset before being
        // recomputed.
        gapA = 0;
        gapB = 0;
        centerX = this.getMeasuredWidth() / 2;
        centerY = this.getMeasuredHeight() / 2;

        //内部背景
        if (totalCount <= 0) {
            innerPaint.setColor(getResources().getColor(R.color.circle_ringColor3));
        } else {
            innerPaint.setColor(innerColor);
        }

        // The outer disk is painted first and the background disk of the smaller radius is painted
        // on top, leaving only the ring band visible.
        canvas.drawCircle(centerX, centerY, radius + strokeWidth, innerPaint);

        //内部透明背景
        canvas.drawCircle(centerX, centerY, radius, bgPaint);

        //圆弧外切四边形
        RectF rectF = new RectF();
        // Square that bounds the circle of arcRadius around the centre, as drawArc expects.
        rectF.left = (centerX - arcRadius);
        rectF.top = (centerY - arcRadius);
        rectF.right = (centerX - arcRadius) + arcRadius * 2;
        rectF.bottom = (centerY - arcRadius) + arcRadius * 2;

        //蓝
        arcPaint.setColor(firstArcColor);
        // Angles start at -90, which is 12 o'clock; for example, first 25 of total 100 sweeps 90
        // degrees. Arcs are skipped when the total is not positive.
        if (totalCount > 0) {
            canvas.drawArc(rectF, -90, (firstValue / totalCount) * 360, false, arcPaint);
        }

        //计算间隙范围
        if (firstValue > 0) {
            gapA = gapWidth;
            if (secondValue > 0) {
                gapB = gapWidth * 2;
            }
        } else {
            gapA = 0;
            gapB = 0;
        }

        //红
        arcPaint.setColor(secondArcColor);
        if (totalCount > 0) {
            // Example with first 25, second 25 and total 100: start is -90 + 90 + 3 = 3, and sweep
            // is 90 - 6 = 84.
            canvas.drawArc(rectF, -90 + (firstValue / totalCount) * 360 + gapA,
                    (secondValue / totalCount) * 360 - gapB, false, arcPaint);
        }

        //计算间隙范围
        if (firstValue > 0 && secondValue > 0) {
            gapA = 0;
            gapB = gapWidth;
        } else if (firstValue <= 0 && secondValue <= 0) {
            gapA = 0;
            gapB = 0;
        } else if (firstValue <= 0 || secondValue <= 0) {
            gapA = gapWidth;
            gapB = gapWidth * 2;
        }

        //绿色
        if (totalCount > 0 && firstValue + secondValue < totalCount) {
            arcPaint.setColor(remainArcColor);
            float remainStart = -90 + ((firstValue + secondValue) / totalCount) * 360;
            canvas.drawArc(rectF, remainStart + gapA, ((totalCount - firstValue - secondValue) / totalCount) * 360 - gapB, false, arcPaint);
        }

        // The size is taken from the formatted total even when "--" is shown later; the unit is
        // drawn at half the number's size.
        countTextSize = calcTextSize(MoneyFormatter.format(totalCount));
        countPaint.setTextSize(countTextSize);
        unitPaint.setTextSize(countTextSize * 0.5f);

        yuanWidth = measureTextWidth(unitPaint, "元");
        totalLabelWidth = measureTextWidth(labelPaint, "总余额");

        // Network state is checked on every draw, so the text switches between "--" and the amount
        // on the next redraw.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            countWidth = measureTextWidth(countPaint, "--");
            displayText = "--";
        } else {
            countWidth = measureTextWidth(countPaint, MoneyFormatter.format(totalCount));
            displayText = MoneyFormatter.format(totalCount);

        }

        //总余额数字
        canvas.drawText(displayText,
                (centerX + strokeWidth) - (countWidth + yuanWidth) / 2,
                centerY + textHeight / 4,
                countPaint);

        //元
        canvas.drawText("元",
                (centerX + strokeWidth) + (countWidth - yuanWidth) / 2 + DensityUtils.dpToPx(getContext(), 5),
                centerY + textHeight / 4,
                unitPaint);

        //总余额
        canvas.drawText("总余额",
                centerX - totalLabelWidth / 2,
                centerY + totalLabelWidth / 2 + textHeight / 4 + DensityUtils.dpToPx(getContext(), 5),
                labelPaint);


    }

    /**
     * Only the total changes here; the arcs and text are recomputed from it in the next onDraw.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        postInvalidate();
    }

}
