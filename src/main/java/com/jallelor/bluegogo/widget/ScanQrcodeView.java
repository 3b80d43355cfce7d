package com.jallelor.bluegogo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.o;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview.
 */
public class ScanQrcodeView extends ViewfinderView {

    public ScanQrcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.a();
        Rect frame = this.m;
        Rect previewFrame = this.n;
        if(frame != null && previewFrame != null) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();


            // The four bands cover the canvas outside frame without overlapping. The side bands
            // run from frame.top to frame.bottom + 1, which is where the bottom band starts.
            c.setColor(d != null?f_3:e);

            //top
            canvas.drawRect(0.0F, 0.0F, (float)width, (float)frame.top, c);
            //left
            canvas.drawRect(0.0F, (float)frame.top, (float)frame.left, (float)(frame.bottom + 1), c);
            //right
            canvas.drawRect((float)(frame.right + 1), (float)frame.top, (float)width, (float)(frame.bottom + 1), c);
            //bottom
            canvas.drawRect(0.0F, (float)(frame.bottom + 1), (float)width, (float)height, c);

            // When d is set it is drawn into frame, and this method schedules no further redraw.
            if(d != null) {
                c.setAlpha(160);
                canvas.drawBitmap(d, null, frame, c);
            } else {


                // Points are scaled from previewFrame into frame. For example, a frame 600 px wide
                // over a previewFrame 1200 px wide gives 0.5, so x = 400 lands at frame.left +
                // 200.
                float scaleX = (float)frame.width() / (float)previewFrame.width();
                float scaleY = (float)frame.height() / (float)previewFrame.height();
                List<o> currentPossible = this.j;
                List<o> currentLast = this.k;
                int frameLeft = frame.left;
                int frameTop = frame.top;
                // The points in j are drawn at radius 6 and alpha 160, then moved to k with j
                // reset. The next pass draws them at radius 3 and alpha 80, and after that they
                // are dropped.
                if(currentPossible.isEmpty()) {
                    this.k = null;
                } else {
                    this.j = new ArrayList(5);
                    this.k = currentPossible;
                    c.setAlpha(160);
                    c.setColor(h);
                    Iterator possibleIterator = currentPossible.iterator();

                    while(possibleIterator.hasNext()) {
                        o point = (o)possibleIterator.next();
                        canvas.drawCircle((float)((int)(point.a() * scaleX) + frameLeft), (float)((int)(point.b() * scaleY) + frameTop), 6.0F, c);
                    }
                }

                if(currentLast != null) {
                    c.setAlpha(80);
                    c.setColor(h);
                    Iterator lastIterator = currentLast.iterator();

                    while(lastIterator.hasNext()) {
                        o point2 = (o)lastIterator.next();
                        canvas.drawCircle((float)((int)(point2.a() * scaleX) + frameLeft), (float)((int)(point2.b() * scaleY) + frameTop), 3.0F, c);
                    }
                }

                // Repaints only the frame plus 6 px, the largest circle radius, every 80 ms.
                postInvalidateDelayed(80L, frame.left - 6, frame.top - 6, frame.right + 6, frame.bottom + 6);
            }
        }

    }

}
