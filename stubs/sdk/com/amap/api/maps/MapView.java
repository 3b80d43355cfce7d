// Stand-in for the AMap map SDK's MapView: a plain view with a plain background over an AMap model.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Marker;

/**
 * Draws no tiles or lines (they stay objects in getMap()), only each marker's icon at its place. It
 * shows the info window view the map's adapter builds, and turns a tap into a marker or map click.
 */
public class MapView extends FrameLayout {
    private final AMap map;
    private View infoWindow;
    private float downX;
    private float downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE9E5DC);
        setWillNotDraw(false);
        map = new AMap(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.getMapScreenMarkers()) {
            marker.draw(canvas, map.getProjection().toScreenLocation(marker.getPosition()));
        }
    }

    public AMap getMap() {
        return map;
    }

    // The stand-in keeps its state in memory: creating, resuming, pausing and saving need no work.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.deactivateSource();
        showInfoWindow(null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
                map.onTap(event.getX(), event.getY());
            }
        }
        return true;
    }

    void showInfoWindow(View window, Point anchor) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        if (window != null) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            moveInfoWindow(anchor);
        }
    }

    /** Puts the window's bottom centre a marker's height (32 dp) above the anchor point. */
    void moveInfoWindow(Point anchor) {
        if (infoWindow != null) {
            infoWindow.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            infoWindow.setX(anchor.x - infoWindow.getMeasuredWidth() / 2f);
            infoWindow.setY(anchor.y - infoWindow.getMeasuredHeight() - 32 * getResources().getDisplayMetrics().density);
        }
    }
}
