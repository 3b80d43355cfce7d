/*
 * Shows the user's score with an animated circle, a number that counts up, and a pull-to-refresh
 * list of score records. initViews sets up the title bar, creates and attaches the adapter, and
 * starts both animations. bindListeners connects the title bar buttons. Each time the screen
 * resumes, up to 20 records are requested and they replace the adapter's contents.
 */
package com.jallelor.bluegogo.activity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.adapter.ScoreAdapter;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.account.request.ScoreListRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshBase;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;
import java.util.Map;

public class BGUserWalletScoreActivity extends LoadingActivity
        implements BGTitleBar.OnTitleItemActionListener {
    private BGTitleBar titleBar = null;
    private ScoreAdapter adapter;
    private PullToRefreshListView scoreList;
    private RelativeLayout circleLayout;
    private TextView scoreView;

    private void initViews(){
        titleBar = (BGTitleBar)findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "\u79ef\u5206",-1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        // The adapter is created here in onCreate, so it already exists when the onResume callback
        // fills it.
        adapter = new ScoreAdapter(this);
        scoreList = (PullToRefreshListView) findViewById(R.id.lv_score);
        scoreList.setAdapter(adapter);
        scoreList.setMode(PullToRefreshBase.Mode.BOTH);

        Animation animation = AnimationUtils.loadAnimation(this,R.anim.user_wallet_score_anim);
        circleLayout = (RelativeLayout)findViewById(R.id.rl_circle);
        circleLayout.startAnimation(animation);

        scoreView = (TextView)findViewById(R.id.tv_score);
        // The count-up target is the integer shown in tv_score's layout text. For example, text
        // "120" animates from 0 to 120 over 3000 ms, easing in and out. The text must parse as an
        // integer.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0,Integer.parseInt(scoreView.getText().toString()));
        valueAnimator.setDuration(3000);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animation){
                // With ofInt, getAnimatedValue yields an Integer. Each frame writes its string
                // form back into the same view.
                scoreView.setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }

    private void bindListeners(){
        titleBar.setOnTitleItemActionListener(this);
        scoreList.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    }
                }
        );
    }

    @Override
    public void onTitleItemAction(View v, String titleID, String itemID, String tag){
        switch(itemID){
            case "ID_LEFT_BTN_1":
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews finds views inside it.
        setContentView(R.layout.activity_wallet_score);

        initViews();
        bindListeners();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume, not only at creation, so coming back to the screen reloads the
        // list.
        ScoreListRequest scoreRequest = new ScoreListRequest("", 20);
        scoreRequest.setCallback(new ApiCallback() {
            @Override
            public void onMapResultWithMeta(Map<String, ?> ret, Map<String, ?> meta) {
                // This local scoreList hides the field of the same name. Here it is the list
                // returned by the server.
                List scoreList = (List) ret.get("scoreList");
                // Clearing first makes the list show only the latest response rather than adding
                // to earlier rows.
                adapter.clear();
                adapter.addItems(scoreList);
            }
        });
        ApiRequest.request(scoreRequest);
    }
}
