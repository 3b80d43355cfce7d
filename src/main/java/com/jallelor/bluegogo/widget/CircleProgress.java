/*
 * Draws a circular progress indicator with a percentage in the middle and, once complete, an
 * animated tick. startProgress launches a worker thread that sends values on a 0..10000 scale to a
 * Handler: it climbs to about 65% over three seconds, then eases toward the end. fastForward
 * replaces that thread with a quick count upward. The Handler stores each value and redraws; at
 * 10000 it stops the easing loop, notifies the listener and plays the tick animation, which
 * drawTick renders from a measured path.
 */
package com.jallelor.bluegogo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.utils.DensityUtils;

public class CircleProgress extends View {

    private Paint fillPaint; //中心圆画笔
    private Paint progressPaint; //空心圆弧环画笔
    private Paint percentPaint; //数字画笔
    private Paint signPaint; //百分比符号画笔
    private Paint haloPaint; //外部光环画笔

    private int centerColor;
    private int progressColor;
    private int maxProgress;
    private int accentColor;
    private int haloColor;
    private int centerX;
    private int centerY;

    private int viewWidth;
    private int viewHeight;

    private float radius;
    private float lineWidth;
    private float strokeWidth;
    /**
     * Current value on the 0..10000 scale; onDraw turns it into an arc angle and a percentage by
     * dividing by maxProgress.
     */
    private float progress;
    private float arcRadius;
    private float textWidth;
    private float textHeight;
    private float smoothProgress;
    /**
     * Last value below 10000 the handler applied; the easing phase and fastForward both continue
     * from it.
     */
    private float savedProgress = 0;

    /**
     * Set by the handler once 10000 is reached, which ends the ProgressThread loop; startProgress
     * clears it.
     */
    private boolean finished = false;

    private ProgressThread progressThread;

    private ProgressListener listener; //内部接口，为自定义控件添加监听器

    private PathMeasure pathMeasure; //动画路径长度
    private Path tickPath, guidePath; //动画画笔路径，引导路径
    private Paint tickPaint; //动画画笔
    private ValueAnimator animator; //控制动画

    float trailProgress;

    float tickStartX = 0.3159f; // 起始坐标的比例
    float tickStartY = 0.4888f;
    float tickMidX = 0.4541f; // 中间坐标的比例
    float tickMidY = 0.6306f;
    float tickEndX = 0.7553f; // 结束坐标的比例
    float tickEndY = 0.3388f;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }


    /**
     * 获取自定义属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {

        // Obtain a typed array of attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.circleProgress, 0, 0);
        // Extract custom attributes into member variables
        radius = typedArray.getDimension(3, DensityUtils.dpToPx(context, 70));
        // Attributes are read by index within the circleProgress styleable, so these indices
        // follow its declared order. Radius and stroke default to 70 dp and 3 dp, while
        // lineWidth's default of 20 is raw pixels.
        strokeWidth = typedArray.getDimension(5, DensityUtils.dpToPx(context, 3));
        centerColor = typedArray.getColor(1, Color.WHITE);
        progressColor = typedArray.getColor(4, Color.parseColor("#3082eb"));
        maxProgress = typedArray.getInt(8, 10000);
        accentColor = typedArray.getColor(6, Color.parseColor("#3082eb"));
        haloColor = typedArray.getColor(0, Color.parseColor("#BFDBFF"));
        lineWidth = typedArray.getDimension(7, 20);
        typedArray.recycle();
        // Centring the stroke at radius + strokeWidth/2 makes the arc fill the ring between the
        // centre circle and the halo's outer edge; e.g. radius 70 and stroke 3 give an arc radius
        // of 71.5.
        arcRadius = radius + strokeWidth / 2;
    }


    /**
     * 画成功后的钩
     */
    private void drawTick(Canvas canvas) {
        guidePath.moveTo(viewWidth * tickStartX, viewHeight * tickStartY); //起始点位置
        guidePath.lineTo(viewWidth * tickMidX, viewHeight * tickMidY); //中间点位置
        guidePath.lineTo(viewWidth * tickEndX, viewHeight * tickEndY); //结束位置
        // getSegment copies the first trailProgress share of the path's length into tickPath, so
        // at 0.5 half the tick's stroke length is shown.
        pathMeasure.setPath(guidePath, false);
        pathMeasure.getSegment(0, trailProgress * pathMeasure.getLength(), tickPath, true); //动画方式（从无到有）
        // A zero-length segment makes the extracted path display on hardware-accelerated canvases
        // on older Android releases.
        tickPath.rLineTo(0f, 0f);
        canvas.drawPath(tickPath, tickPaint); //开始画
    }

    /**
     * 实例化画笔
     */
    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);// 抗锯齿
        fillPaint.setColor(centerColor);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);// 抗锯齿
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        percentPaint = new Paint();
        percentPaint.setAntiAlias(true); // 抗锯齿
        percentPaint.setStyle(Paint.Style.FILL);
        percentPaint.setColor(accentColor); // 设置数字画笔的颜色
        // Text sizes follow the radius: at radius 70 px the number is about 46.7 px and the sign
        // 17.5 px.
        percentPaint.setTextSize(radius / 1.5f); // 设置数字画笔的字体大小
        percentPaint.setTypeface(ApplicationCn.getTypeface());

        signPaint = new Paint();
        signPaint.setAntiAlias(true); // 抗锯齿
        signPaint.setStyle(Paint.Style.FILL);
        signPaint.setColor(accentColor); // 设置百分比符号画笔的颜色
        signPaint.setTextSize(radius / 4); // 设置百分比符号画笔的字体大小
        signPaint.setTypeface(ApplicationCn.getTypeface());

        haloPaint = new Paint();
        haloPaint.setColor(haloColor); // 设置外部光环画笔的颜色
        haloPaint.setAntiAlias(true); // 抗锯齿
        haloPaint.setStyle(Paint.Style.FILL);

        Paint.FontMetrics fontMetrics = percentPaint.getFontMetrics(); // 获取字体测量工具
        // Full glyph height of the number font, rounded up; onDraw lowers the baseline by a
        // quarter of it so the number sits roughly centred vertically.
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        initAnimator();
    }


    /**
     * Created without a looper argument, so messages are handled on the thread that built the
     * view, normally the main thread; both worker threads send boxed float values here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Values at or above 10000 are clamped to exactly 10000, which lets onDraw's equality
            // check against maxProgress match when the maximum is left at its default.
            if ((float) msg.obj >= 10000) { //进度达到100%
                setProgress(10000);
                finished = true; // 结束线程
                if (listener != null)
                    listener.onProgressFinished();
                startFinishAnimation();
            } else {
                savedProgress = (float) msg.obj;
                setProgress((float) msg.obj);
            }
        }
    };

    /**
     * 开始钩的画线动画
     */
    private void startFinishAnimation() {
        // Ends a running tick animation before restarting it, without notifying the listener.
        if (animator != null) {
            animator.removeAllListeners();
        }
        stopAnimator();
        tickPath = new Path();
        if (animator != null) {
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationFinished();
                    }
                }
            });
        }
    }


    /**
     * 设置进度
     */
    private void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    //初始化动画效果
    public void initAnimator() {
        tickPath = new Path();
        guidePath = new Path();
        pathMeasure = new PathMeasure();

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(accentColor);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(lineWidth);

        // Animates 0 to 1 linearly over 500 ms; each frame stores the value in trailProgress and
        // requests a redraw, so drawTick grows the tick.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                trailProgress = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
    }

    //停止动画效果
    public void stopAnimator() {
        if (animator != null) {
            animator.end();
        }
    }

    /**
     * Resets what a previous run changed: the tick, the text colours that onDraw turns white at
     * the maximum, the progress and the finished flag. An earlier progress thread is interrupted,
     * which ends it through InterruptedException, before a fresh one starts.
     */
    public synchronized void startProgress() {
        trailProgress = 0;
        tickPath.reset();
        percentPaint.setColor(accentColor);
        signPaint.setColor(accentColor);
        setProgress(0);
        finished = false;
        if (progressThread != null) {
            progressThread.interrupt();

        }
        progressThread = new ProgressThread();
        progressThread.start();
    }

    private class ProgressThread extends Thread {

        @Override
        public void run() {
            try {
                int time = 0;
                while (!finished) {
                    Message msg = new Message();
                    // Phase one sends (time/10) * 65000/3000 every 10 ms. The check comes before
                    // time is incremented, so 301 values go out, from 21.7 at 10 ms through 6500
                    // at 3000 ms to 6521.7 at 3010 ms.
                    if (time <= 3000) {  // 前3秒进度推进到65%
                        Thread.sleep(10);
                        time += 10;
                        msg.obj = (time / 10) * 65000.0f / 3000;
                        handler.sendMessage(msg);
                    } else if (time > 3000) {
                        Thread.sleep(10);
                        time += 10;
                        // Phase two closes 0.1% of the remaining gap every 10 ms, e.g. 6521.7 +
                        // 3478.3 * 0.001 ≈ 6525.2, so it only approaches 10000; completion comes
                        // from fastForward.
                        smoothProgress = savedProgress + (10000 - savedProgress) * 0.10f / 100;
                        msg.obj = smoothProgress;
                        handler.sendMessage(msg);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始循环调用快进
     */
    public void fastForward() {
        // Stops the easing thread so its values no longer compete, then counts up from
        // savedProgress by 100 every 10 ms; from 0 that takes 100 steps, about one second, and the
        // last value sent completes the run.
        if (progressThread != null) {
            progressThread.interrupt();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                float s = savedProgress;
                try {
                    while (true) {
                        Message msg = new Message();
                        Thread.sleep(10);
                        s += 100;
                        msg.obj = s;
                        handler.sendMessage(msg);
                        // Stops after the first value at or above 10000. From 6500 that takes 35
                        // steps, about 350 ms.
                        if (s >= 10000) {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // 画外部光环
        canvas.drawCircle(centerX, centerY, radius + strokeWidth, haloPaint);
        // 画中心圆
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        // 画空心圆弧环和文字
        if (progress > 0) {
            // 获取圆弧的矩形区域
            RectF oval = new RectF();
            oval.left = (centerX - arcRadius); // 左上角x
            oval.top = (centerY - arcRadius); // 左上角y
            oval.right = (arcRadius * 2) + (centerX - arcRadius); // 右下角x
            oval.bottom = (arcRadius * 2) + (centerY - arcRadius); // 右下角y
            // Sweeps clockwise from 12 o'clock; at progress 6500 of 10000 the sweep is 234 degrees
            // and the text reads 65.
            canvas.drawArc(oval, -90, (360 * (progress / maxProgress)), false, progressPaint);
            String tmpText = ("" + (int) (progress * 1.0f / maxProgress * 100));
            textWidth = percentPaint.measureText(tmpText, 0, tmpText.length());
            canvas.drawText(tmpText, centerX - textWidth / 2, centerY + textHeight / 4, percentPaint);// 画百分比数字
            canvas.drawText("%", centerX + textWidth / 2, centerY + textHeight / 4, signPaint);// 画百分比符号
        }
        drawTick(canvas); //画钩

        // Turning both text paints white changes how the number and sign appear on later frames
        // until startProgress restores accentColor; the two strings drawn below hold only spaces
        // and show nothing.
        if (progress == maxProgress) {
            percentPaint.setColor(Color.parseColor("#ffffff"));
            signPaint.setColor(Color.parseColor("#ffffff"));
            canvas.drawText("  ", centerX - textWidth / 2, centerY + textHeight / 4, percentPaint);// 画百分比数字
            canvas.drawText("  ", centerX + textWidth / 2, centerY + textHeight / 4, signPaint);// 画百分比符号
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes whatever the mode, so with wrap_content the view fills the space
        // its parent offers; drawTick scales the tick by these sizes.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width = viewWidth;
        int height = viewHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressThread != null) {
            progressThread.interrupt();
        }
    }

    public void setListener(ProgressListener progressListener) {
        listener = progressListener;
    }

    /**
     * onProgressFinished fires from the handler when a value reaches 10000, before the tick
     * animation starts; onAnimationFinished fires when that animation ends.
     */
    public interface ProgressListener {
        void onProgressFinished();

        void onAnimationFinished();
    }

}
