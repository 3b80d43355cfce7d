/*
 * Shows walking distance, walking time and the pickup address for a selected bike, colours the
 * reserve area from a billing model, and passes reserve taps to a listener. onCreateView finds
 * every view once. showLoading fills in placeholders until showDistanceAndTime and setAddress
 * supply the route result. showBillingModel can be applied at any point after that. Each show and
 * set method writes straight into view fields, so each must run only after onCreateView has
 * assigned them.
 */
package com.jallelor.bluegogo.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.businessservice.map.MapManager.WalkRoute;
import com.jallelor.bluegogo.libcommon.bean.BGBillingModelBean;

import java.math.BigDecimal;

public class BikeInfoFragment extends BaseFragment {

    /**
     * Receives the action string "AC_RESERVE" when the reserve area is tapped; while it is null,
     * taps do nothing.
     */
    private OnReserveListener listener;

    private TextView aboutText;
    private TextView distanceText;
    private TextView distanceUnitText;
    private TextView timeNeedText;
    private TextView hourText;
    private TextView hourUnitText;
    private TextView minuteText;
    private TextView minuteUnitText;
    private ImageView addressIcon;
    private TextView addressText;
    private View desView;
    private TextView desText;
    private LinearLayout reserveLayout;

    public interface OnReserveListener{
        void onReserve(String action);
    }

    public void setListener(OnReserveListener listener) {
        this.listener = listener;
    }

    /**
     * Placeholder state shown before a route is known: dashes for both numbers, with the metre and
     * minute labels. The hour pair is hidden so only the minute pair shows.
     */
    public void showLoading(){
        addressText.setText("正在加载地址信息");
        distanceText.setText("--");
        distanceUnitText.setText(" 米");
        hourText.setVisibility(View.GONE);
        hourUnitText.setVisibility(View.GONE);
        minuteText.setVisibility(View.VISIBLE);
        minuteUnitText.setVisibility(View.VISIBLE);
        minuteText.setText("--");
        minuteUnitText.setText(" 分钟");
    }

    public void showDistanceAndTime(WalkRoute walkRoute){
        // Distances of 10000 m and above switch to kilometres with one decimal, rounded half up:
        // 12345 becomes 12.3 and 10000 becomes 10.0, while 9999 stays as 9999 in metres.
        if(walkRoute.getDistance() >= 10000){
            distanceText.setText(new BigDecimal(walkRoute.getDistance()).divide(new BigDecimal(1000), 1, BigDecimal.ROUND_HALF_UP).toString());
            distanceUnitText.setText(" 千米");
        } else {
            distanceText.setText(String.valueOf(walkRoute.getDistance()));
            distanceUnitText.setText(" 米");
        }

        long durationSeconds = walkRoute.getDuration();
        // Rounds the walking time up to the next whole minute, so 125 s becomes 180 s (3 minutes)
        // and 3650 s becomes 3660 s.
        if(durationSeconds % 60 != 0){
            durationSeconds = durationSeconds + 60 - (durationSeconds % 60);
        }
        // Whole hours show only the hour pair: 3600 s gives 1 hour. A zero duration also lands
        // here and shows 0 hours.
        if((durationSeconds % 3600) == 0){
            hourText.setVisibility(View.VISIBLE);
            hourText.setText(String.valueOf((durationSeconds/3600)));
            hourUnitText.setText(" 小时 ");
            hourUnitText.setVisibility(View.VISIBLE);
            minuteText.setVisibility(View.GONE);
            minuteUnitText.setVisibility(View.GONE);
        } else if((durationSeconds/3600) >= 1){
            hourText.setVisibility(View.VISIBLE);
            hourUnitText.setVisibility(View.VISIBLE);
            minuteText.setVisibility(View.VISIBLE);
            minuteUnitText.setVisibility(View.VISIBLE);
            hourText.setText(String.valueOf(durationSeconds/3600));
            hourUnitText.setText(" 小时 ");
            minuteText.setText(String.valueOf((durationSeconds%3600) / 60));
            minuteUnitText.setText(" 分钟");
        } else {
            hourText.setVisibility(View.GONE);
            hourUnitText.setVisibility(View.GONE);
            minuteText.setVisibility(View.VISIBLE);
            minuteUnitText.setVisibility(View.VISIBLE);
            minuteText.setText(String.valueOf((durationSeconds)/60));
            minuteUnitText.setText(" 分钟");
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, which
     * stops this method before the description is touched. The description and its divider show
     * only when display is the string "1"; any other value hides both.
     */
    public void showBillingModel(BGBillingModelBean bean){
        reserveLayout.setBackgroundColor(Color.parseColor(bean.getColor()));
        distanceText.setTextColor(Color.parseColor(bean.getColor()));
        hourText.setTextColor(Color.parseColor(bean.getColor()));
        minuteText.setTextColor(Color.parseColor(bean.getColor()));
        if(bean.getDisplay().equals("1")){
            desView.setVisibility(View.VISIBLE);
            desText.setVisibility(View.VISIBLE);
            desText.setText(bean.getDes());
            desText.setTextColor(Color.parseColor(bean.getColor()));
        } else {
            desView.setVisibility(View.GONE);
            desText.setVisibility(View.GONE);
        }
    }

    public void setAddress(String address){
        addressText.setText(address);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root ignores the layout_ attributes on the layout's root element.
        // The fragment framework attaches the returned view to its container afterwards.
        View view = inflater.inflate(R.layout.fragment_bikeinfo, null);
        aboutText = (TextView)view.findViewById(R.id.tv_distance_about);
        distanceText = (TextView)view.findViewById(R.id.tv_distance);
        distanceUnitText = (TextView)view.findViewById(R.id.tv_distance_units);
        timeNeedText = (TextView)view.findViewById(R.id.tv_time_need);
        hourText = (TextView)view.findViewById(R.id.tv_time_hour);
        hourUnitText = (TextView)view.findViewById(R.id.tv_time_hour_units);
        minuteText = (TextView)view.findViewById(R.id.tv_time_minute);
        minuteUnitText = (TextView)view.findViewById(R.id.tv_time_minute_units);
        addressIcon = (ImageView)view.findViewById(R.id.iv_adress);
        addressText = (TextView)view.findViewById(R.id.tv_adress);
        desView = view.findViewById(R.id.v_des);
        desText = (TextView)view.findViewById(R.id.tv_des);
        reserveLayout = (LinearLayout)view.findViewById(R.id.ll_reserve);

        reserveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onReserve("AC_RESERVE");
            }
        });

        // Fixed prefixes set once in front of the distance and time numbers; none of the show
        // methods change them.
        aboutText.setText("约 ");
        timeNeedText.setText("需 ");
        return view;
    }
}
