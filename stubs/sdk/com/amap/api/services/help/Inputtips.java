// Stand-in for the AMap search SDK's Inputtips: tips computed from the keyword, the city and the device position.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationSetting;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers on the main looper with code 1000: for a non-blank keyword, five tips named after it
 * ("keyword 1".."keyword 5"), in the query's city, at 300 m steps around the device position
 * (LocationSetting) in directions taken from the keyword; for a blank keyword, none.
 */
public class Inputtips {
    private static final int TIP_COUNT = 5;
    private static final double STEP_METRES = 300;
    private static final double METRES_PER_DEGREE = 111320;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int resultCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsListener listener;
    private InputtipsQuery query;

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    public void setQuery(InputtipsQuery query) {
        this.query = query;
    }

    public void requestInputtipsAsyn() {
        final InputtipsQuery current = query;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tipsFor(current), 1000);
                }
            }
        });
    }

    private static List<Tip> tipsFor(InputtipsQuery query) {
        List<Tip> tips = new ArrayList<Tip>();
        String keyword = query == null || query.getKeyword() == null ? "" : query.getKeyword().trim();
        if (keyword.isEmpty()) return tips;
        String district = query.getCity() == null ? "" : query.getCity();
        AMapLocation here = LocationSetting.current();
        double cosLat = Math.cos(Math.toRadians(here.getLatitude()));
        for (int i = 0; i < TIP_COUNT; i++) {
            double angle = Math.toRadians(((keyword.hashCode() % 360) + 360) % 360 + i * 72);
            double metres = STEP_METRES * (i + 1);
            double latitude = here.getLatitude() + metres * Math.cos(angle) / METRES_PER_DEGREE;
            double longitude = here.getLongitude() + metres * Math.sin(angle) / (METRES_PER_DEGREE * cosLat);
            tips.add(new Tip(keyword + " " + (i + 1), district, new LatLonPoint(latitude, longitude)));
        }
        return tips;
    }
}
