/*
 * Drives the panel shown while a user walks to a reserved bike: order number, address, countdown,
 * distance and time summary, and a pull-down list of route steps. The list's height is the shared
 * state. A touch handler on the handle resizes it while dragging and, on release, settles it
 * through expandList or collapseList. Those animate between 0 and the space left in the root after
 * the bar and handle. The navigation text's top margin follows that height, from the bar's height
 * when closed to 0 when fully open. updateNaviVisibility swaps the panel for a tip when the bike
 * is close, and resetNaviPanel restores a closed panel.
 */
package com.jallelor.bluegogo.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.adapter.StepAdapter;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.businessservice.map.MapManager.WalkRoute;
import com.jallelor.bluegogo.businessservice.map.MapManager.WalkRoute.RouteStep;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.widget.BGCountDownView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FindBikeFragment extends BaseFragment{

    private LinearLayout tipLayout;

    private LinearLayout staticNaviLayout;
    private ListView naviList;
    private TextView aboutText;
    private TextView timeNeedText;
    private TextView distanceText;
    private TextView distanceUnitText;
    private TextView hourText;
    private TextView hourUnitText;
    private TextView minuteText;
    private TextView minuteUnitText;
    private LinearLayout naviBar;
    private TextView naviText;
    private FrameLayout handleLayout;
    private RelativeLayout naviRoot;
    private ImageView handleIcon;

    private TextView orderNoText;
    private TextView addressText;
    private BGCountDownView countDownView;

    private StepAdapter adapter;
    private OnNaviClickListener listener;
    /**
     * Gesture state written on ACTION_DOWN and read by the MOVE and UP events of the same touch:
     * press time, raw starting Y and the list height when the finger went down.
     */
    private long touchDownTime;
    private float touchStartY;
    private int listHeightAtDown;

    /**
     * Returns whatever address text is currently shown, as last set by setAddress.
     */
    public String getAddress(){
        return addressText.getText().toString();
    }

    public void updateNaviVisibility(float distance){
        // The threshold is the "minNaviDis" config value from BillingReceiver, parsed as a float
        // on every call. With a threshold of 50, a distance of 30 hides the panel and shows the
        // tip, while 50 or more shows the panel.
        if(distance < Float.parseFloat((String) BillingReceiver.getInstance().getConfigMap("minNaviDis").get("value"))){
            naviRoot.setVisibility(View.GONE);
            staticNaviLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            naviRoot.setVisibility(View.VISIBLE);
            staticNaviLayout.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the end time and result code straight to the countdown view.
     */
    public void startCountDown(long endTime, int resCode){
        countDownView.startCountDown(endTime, resCode);
    }

    public interface OnNaviClickListener{
        void onNaviClick(String action);
    }

    public void setListener(OnNaviClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_findbike, null);

        orderNoText = (TextView)view.findViewById(R.id.tv_no);
        addressText = (TextView)view.findViewById(R.id.tv_adress);
        countDownView = (BGCountDownView)view.findViewById(R.id.count_down_view);

        tipLayout = (LinearLayout)view.findViewById(R.id.ll_tip);

        //静态导航模块
        staticNaviLayout = (LinearLayout)view.findViewById(R.id.ll_static_navi);
        aboutText = (TextView)view.findViewById(R.id.tv_distance_about);
        distanceText = (TextView)view.findViewById(R.id.tv_distance);
        distanceUnitText = (TextView)view.findViewById(R.id.tv_distance_units);
        timeNeedText = (TextView)view.findViewById(R.id.tv_time_need);
        hourText = (TextView)view.findViewById(R.id.tv_time_hour);
        hourUnitText = (TextView)view.findViewById(R.id.tv_time_hour_units);
        minuteText = (TextView)view.findViewById(R.id.tv_time_minute);
        minuteUnitText = (TextView)view.findViewById(R.id.tv_time_minute_units);

        naviRoot = (RelativeLayout)view.findViewById(R.id.rl_static_navi);
        naviList = (ListView)view.findViewById(R.id.lv_static_navi);

        handleLayout = (FrameLayout)view.findViewById(R.id.fl_handle);
        handleIcon = (ImageView)view.findViewById(R.id.iv_handle);
        // Needed for dragging: onTouch below returns false, so each event falls through to the
        // view's own touch handling. Only a clickable view claims ACTION_DOWN there and keeps
        // receiving the MOVE and UP events of the gesture.
        handleLayout.setClickable(true);

        // naviBar and naviText are looked up further down, after this listener is set. That works
        // only because the callback runs on later touch events, once onCreateView has assigned
        // them.
        handleLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    touchDownTime = System.currentTimeMillis();
                    // Measured height comes from the last layout pass, so a drag starts from the
                    // height currently on screen.
                    listHeightAtDown = naviList.getMeasuredHeight();
                    touchStartY = event.getRawY();
                }
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)naviList.getLayoutParams();
                    // New height is the starting height plus the finger's travel. It is applied
                    // only while it stays between 0 and the maximum (root minus bar minus handle);
                    // moves outside that range are dropped rather than clamped.
                    if(0 <= (event.getRawY() - touchStartY) + listHeightAtDown && ((event.getRawY() - touchStartY) + listHeightAtDown) <= naviRoot.getMeasuredHeight() - naviBar.getMeasuredHeight() - handleLayout.getMeasuredHeight()) {
                        params.height = (int) (event.getRawY() - touchStartY) + listHeightAtDown;
                        naviList.setLayoutParams(params);

                        LinearLayout.LayoutParams naviParams = (LinearLayout.LayoutParams)naviText.getLayoutParams();
                        // Shrinks the text's top margin as the list grows. With bar 100 and
                        // maximum 850, a list of 425 gives 100 - 100*425/850 = 50; integer
                        // division truncates.
                        naviParams.setMargins(0, naviBar.getMeasuredHeight() - naviBar.getMeasuredHeight()*naviList.getMeasuredHeight()/(naviRoot.getMeasuredHeight() - naviBar.getMeasuredHeight() - handleLayout.getMeasuredHeight()), 0, 0);
                        naviText.setLayoutParams(naviParams);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release within 300 ms of the press counts as a tap and toggles the list: a
                    // list at height 0 expands, any other height collapses.
                    if(System.currentTimeMillis() - touchDownTime < 300){
                        if(naviList.getMeasuredHeight() == 0){
                            expandList();
                        } else {
                            collapseList();
                        }
                    } else {
                        if (listHeightAtDown == 0) {
                            // Dragged from closed: the list opens only if more than a quarter of
                            // the maximum is showing. With a maximum of 850 that needs 213 px or
                            // more.
                            if(naviList.getMeasuredHeight() * 4 > (naviRoot.getMeasuredHeight() - naviBar.getMeasuredHeight() - handleLayout.getMeasuredHeight())){
                                expandList();
                            } else {
                                collapseList();
                            }
                        } else {
                            // Dragged from open: it stays open only if 4 × list > 3 × max. With
                            // root 1000, bar 100 and handle 50, that needs at least 638 px out of
                            // a max of 850.
                            if(naviList.getMeasuredHeight() * 4 > 3 * (naviRoot.getMeasuredHeight() - naviBar.getMeasuredHeight() - handleLayout.getMeasuredHeight())){
                                expandList();
                            } else {
                                collapseList();
                            }
                        }
                    }
                }
                return false;
            }
        });

        naviBar = (LinearLayout)view.findViewById(R.id.ll_navi);
        naviText = (TextView)view.findViewById(R.id.tv_navi);

        // Tapping the navigation text sends "AC_NAVI" to the listener, if one is set.
        naviText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onNaviClick("AC_NAVI");
            }
        });

        aboutText.setText("约 ");
        timeNeedText.setText("需 ");

        return view;
    }

    public void showRouteInfo(WalkRoute walkRoute){

        // Same formatting rules as BikeInfoFragment.showDistanceAndTime: 10000 m and above as
        // kilometres to one decimal, rounded half up.
        if(walkRoute.getDistance() >= 10000){
            distanceText.setText(new BigDecimal(walkRoute.getDistance()).divide(new BigDecimal(1000), 1, BigDecimal.ROUND_HALF_UP).toString());
            distanceUnitText.setText(" 千米");
        } else {
            distanceText.setText(String.valueOf(walkRoute.getDistance()));
            distanceUnitText.setText(" 米");
        }

        long durationSeconds = walkRoute.getDuration();
        // Rounds up to whole minutes before splitting: 59 s becomes 1 minute, and 7260 s gives 2
        // hours 1 minute.
        if(durationSeconds % 60 != 0){
            durationSeconds = durationSeconds + 60 - (durationSeconds % 60);
        }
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

        // Each call builds a new adapter that replaces the earlier one. The list starts with a
        // synthetic row, turn code -1 and a start-from-origin instruction, followed by the route's
        // own steps in order.
        adapter = new StepAdapter(getActivity());
        List<RouteStep> steps = new ArrayList<>();
        RouteStep start = new RouteStep("", "");
        start.setTurnCode(-1);
        start.setInstruction("从起点出发");
        steps.add(start);
        steps.addAll(walkRoute.getPoints());
        adapter.addItems(steps);
        naviList.setAdapter(adapter);
    }

    public void setOrderNo(String orderNo){
        // Prefixes the number with "NO.", so 123 shows as NO.123.
        orderNoText.setText("NO."+orderNo);
    }

    /**
     * Restores the closed state at once, without animation: panel visible, tip hidden, list height
     * 0 and the plain handle icon.
     */
    public void resetNaviPanel(){

        naviRoot.setVisibility(View.VISIBLE);
        staticNaviLayout.setVisibility(View.VISIBLE);
        tipLayout.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) naviList.getLayoutParams();
        params.height = 0;
        naviList.setLayoutParams(params);

        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) naviText.getLayoutParams();
        // The margin is set to the bar height only when it is 0, the value expandList leaves
        // behind; any other margin is kept as it is.
        if(textParams.topMargin == 0){
            textParams.setMargins(0, naviBar.getMeasuredHeight(), 0 , 0);
            naviText.setLayoutParams(textParams);
        }
        handleIcon.setImageResource(R.mipmap.map_handle);
    }

    public void setAddress(String address){
        addressText.setText(address);
    }

    /**
     * Animates the list from its current measured height down to 0 over 300 ms, resizing the list
     * and moving the text margin on each frame. It is public, unlike expandList, so outside
     * callers can close the list.
     */
    public void collapseList(){
        ValueAnimator animator = ValueAnimator.ofInt(naviList.getMeasuredHeight(), 0);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) naviList.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                naviList.setLayoutParams(params);
                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) naviText.getLayoutParams();
                // Same margin formula as during dragging. It reads the measured height, which
                // reflects the previous layout pass rather than the height just set.
                textParams.setMargins(0, naviBar.getMeasuredHeight() - naviBar.getMeasuredHeight()*naviList.getMeasuredHeight()/(naviRoot.getMeasuredHeight() - naviBar.getMeasuredHeight() - handleLayout.getMeasuredHeight()), 0, 0);
                naviText.setLayoutParams(textParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the exact closed state once the animation ends, since the per-frame margin
                // trails a frame behind: height 0, margin equal to the bar height, plain handle
                // icon.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) naviList.getLayoutParams();
                params.height = 0;
                naviList.setLayoutParams(params);
                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) naviText.getLayoutParams();
                textParams.setMargins(0,naviBar.getMeasuredHeight(),0,0);
                naviText.setLayoutParams(textParams);
                handleIcon.setImageResource(R.mipmap.map_handle);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void expandList(){
        // The target is the full free space of the root, the same maximum the drag handler allows.
        ValueAnimator animator = ValueAnimator.ofInt(naviList.getMeasuredHeight(), (naviRoot.getMeasuredHeight() - naviBar.getMeasuredHeight() - handleLayout.getMeasuredHeight()));
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) naviList.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                naviList.setLayoutParams(params);
                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) naviText.getLayoutParams();
                textParams.setMargins(0, naviBar.getMeasuredHeight() - naviBar.getMeasuredHeight()*naviList.getMeasuredHeight()/(naviRoot.getMeasuredHeight() - naviBar.getMeasuredHeight() - handleLayout.getMeasuredHeight()), 0, 0);
                naviText.setLayoutParams(textParams);

            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the exact open state at the end: full free height, margin 0 and the
                // triangle handle icon.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) naviList.getLayoutParams();
                params.height = naviRoot.getMeasuredHeight() - naviBar.getMeasuredHeight() - handleLayout.getMeasuredHeight();
                naviList.setLayoutParams(params);

                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) naviText.getLayoutParams();
                textParams.setMargins(0,0,0,0);
                naviText.setLayoutParams(textParams);
                handleIcon.setImageResource(R.mipmap.map_handle_triangle);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
