/*
 * Draws the scanner overlay over the camera preview: a mask around the framing rectangle, then
 * either a faded result bitmap inside it or dots for candidate points. Point coordinates from the
 * preview frame are scaled into the on-screen frame. While no result bitmap is set, each pass asks
 * to be redrawn 80 ms later over just the frame area, which keeps the dots fading. Nothing is
 * drawn until both framing rectangles are known.
 */
package com.jallelor.bluegogo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.ResultPoint;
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
        // Refreshes the framing rectangles first so the mask and the scale factors follow the
        // current preview size.
        this.refreshSizes();
        Rect frame = this.framingRect;
        Rect previewFrame = this.previewFramingRect;
        if(frame != null && previewFrame != null) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();


            // The mask uses resultColor once a result bitmap is shown, and maskColor while
            // scanning.
            paint.setColor(resultBitmap != null?resultColor:maskColor);

            //top
            canvas.drawRect(0.0F, 0.0F, (float)width, (float)frame.top, paint);
            //left
            canvas.drawRect(0.0F, (float)frame.top, (float)frame.left, (float)(frame.bottom + 1), paint);
            //right
            canvas.drawRect((float)(frame.right + 1), (float)frame.top, (float)width, (float)(frame.bottom + 1), paint);
            //bottom
            canvas.drawRect(0.0F, (float)(frame.bottom + 1), (float)width, (float)height, paint);

            // When resultBitmap is set it is drawn into frame, and this method schedules no further
            // redraw.
            if(resultBitmap != null) {
                paint.setAlpha(160);
                canvas.drawBitmap(resultBitmap, null, frame, paint);
            } else {


                // Maps preview coordinates into the frame; for a 600-wide frame over a 1200-wide
                // preview, scaleX is 0.5, so a point at x=400 is drawn 200 px right of frame.left.
                float scaleX = (float)frame.width() / (float)previewFrame.width();
                float scaleY = (float)frame.height() / (float)previewFrame.height();
                List<ResultPoint> currentPossible = this.possibleResultPoints;
                List<ResultPoint> currentLast = this.lastPossibleResultPoints;
                int frameLeft = frame.left;
                int frameTop = frame.top;
                // The points in possibleResultPoints are drawn at radius 6 and alpha 160, then moved
                // to lastPossibleResultPoints with possibleResultPoints reset. The next pass draws
                // them at radius 3 and alpha 80, and after that they are dropped.
                if(currentPossible.isEmpty()) {
                    this.lastPossibleResultPoints = null;
                } else {
                    // A fresh list replaces the shared one, so points added later go to the next
                    // pass while this set is kept as the previous pass.
                    this.possibleResultPoints = new ArrayList(5);
                    this.lastPossibleResultPoints = currentPossible;
                    paint.setAlpha(160);
                    paint.setColor(resultPointColor);
                    Iterator possibleIterator = currentPossible.iterator();

                    while(possibleIterator.hasNext()) {
                        ResultPoint point = (ResultPoint)possibleIterator.next();
                        canvas.drawCircle((float)((int)(point.getX() * scaleX) + frameLeft), (float)((int)(point.getY() * scaleY) + frameTop), 6.0F, paint);
                    }
                }

                if(currentLast != null) {
                    paint.setAlpha(80);
                    paint.setColor(resultPointColor);
                    Iterator lastIterator = currentLast.iterator();

                    while(lastIterator.hasNext()) {
                        ResultPoint point2 = (ResultPoint)lastIterator.next();
                        canvas.drawCircle((float)((int)(point2.getX() * scaleX) + frameLeft), (float)((int)(point2.getY() * scaleY) + frameTop), 3.0F, paint);
                    }
                }

                // Only the frame expanded by 6 px on each side, the largest dot radius, is
                // invalidated, so dots on the frame edge are redrawn too.
                postInvalidateDelayed(80L, frame.left - 6, frame.top - 6, frame.right + 6, frame.bottom + 6);
            }
        }

    }

}
