/*
 * Shows a points screen: a RecyclerView with a banner header holding the score total and a mall
 * entry, a tab-bar header switching between a task list and a paged score log, and empty or error
 * placeholder rows. Three requests feed it: auto-login supplies the total and mall URL, the task
 * request fills taskList, and the log request fills logList. buildCurrentList copies the current
 * tab's list into the shared items list, and showTaskList or showLogList then hand it to the
 * adapter with a matching layout. The flags listLoaded, hasMoreLogs, hasError and isEmpty decide
 * whether a tab click refetches or reuses cached data. Further log pages of 20 are appended by
 * LoadMoreListener, using lastId as the cursor.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.message.MessageManager;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.utils.DensityUtils;
import com.jallelor.bluegogo.libcommon.utils.StringUtils;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.BGWebPageActivity;
import com.jallelor.bluegogo.module.user.wallet.bean.BGScoreAutoLoginBean;
import com.jallelor.bluegogo.module.user.wallet.bean.BGScoreEmptyBean;
import com.jallelor.bluegogo.module.user.wallet.bean.BGScoreErrorBean;
import com.jallelor.bluegogo.bean.BGScoreBean;
import com.jallelor.bluegogo.module.user.wallet.bean.BGScoreReceiveBean;
import com.jallelor.bluegogo.module.user.wallet.bean.BGScoreTaskBean;
import com.jallelor.bluegogo.module.user.wallet.request.AutoLoginRequest;
import com.jallelor.bluegogo.module.user.wallet.request.ReceiveTaskRequest;
import com.jallelor.bluegogo.account.request.ScoreListRequest;
import com.jallelor.bluegogo.module.user.wallet.request.TaskListRequest;
import com.c.a.a.CommonAdapter;
import com.c.a.a.a.ViewHolder;
import com.c.a.a.b.DividerItemDecoration;
import com.c.a.a.c.HeaderWrapper;
import com.c.a.a.c.LoadMoreWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 积分首页
 *
 */
public class BGWalletScoreActivity extends LoadingActivity {

    private RecyclerView recyclerView;

    /**
     * Inner single-layout adapter; it is wrapped by HeaderWrapper and then LoadMoreWrapper, so
     * whole-screen refreshes go through loadMoreWrapper.redrawAll.
     */
    private ScoreAdapter scoreAdapter;
    /**
     * Holds either the taskType or the logType value; convert, showListLayout, buildCurrentList
     * and the scroll listener compare against it with equals.
     */
    private String currentTab = "task";
    private String taskType = "task";
    private String logType = "log";

    /**
     * The one list the adapter is given; buildCurrentList clears and refills it in place, so the
     * adapter keeps seeing the same object.
     */
    private List<BGBaseBean> items = new ArrayList<>();
    /**
     * Replaced wholesale by loadTasks, then patched in place by receiveTaskReward when a reward is
     * claimed.
     */
    private List<BGScoreTaskBean> taskList = new ArrayList<>();
    /**
     * The first page is replaced by loadLogs; later pages are appended by LoadMoreListener.
     */
    private List<BGScoreBean> logList = new ArrayList<>();
    /**
     * Holds one BGScoreEmptyBean, added once in setupRecyclerView and appended to items whenever a
     * tab's list comes back empty.
     */
    private List<BGScoreEmptyBean> emptyItems = new ArrayList<>();
    private List<BGScoreErrorBean> errorItems = new ArrayList<>();

    /**
     * Outermost adapter handed to the RecyclerView; its redrawAll refreshes the headers, the rows
     * and the load-more footer together.
     */
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Null until the banner header's holder is created; receiveTaskReward checks it before
     * animating the total.
     */
    private ViewHolder headerHolder;
    /**
     * Floating copy of the tab bar outside the list, shown only once the banner has scrolled off
     * the top.
     */
    private FrameLayout tagFrame;
    private ImageView backIcon;
    private TextView titleView;
    private ImageView infoIcon;
    private View divider;
    private TextView taskTab;
    private TextView logTab;
    /**
     * Cursor passed to ScoreListRequest; an empty value asks for the first page. It is cleared by
     * loadLogs and by choosing the task tab, and restored from logLastId by buildCurrentList.
     */
    private String lastId;
    /**
     * Cursor of the last log page received; it survives a visit to the task tab so paging can
     * resume from it.
     */
    private String logLastId = "";
    /**
     * True until the first log page has loaded; while it stays true, a log-tab click always
     * fetches.
     */
    private boolean hasMoreLogs = true;
    /**
     * When true, a tab click refetches instead of rebuilding from the cached list. Empty lists,
     * errors and reward claims set it, loadTasks clears it, and loadLogs sets it to its needReset
     * argument.
     */
    private boolean listLoaded;
    private LinearLayoutManager layoutManager;
    /**
     * Latest reward response; the banner prefers its total over autoLoginBean's when that total is
     * above zero.
     */
    private BGScoreReceiveBean receiveBean;
    /**
     * Set by each successful auto-login; supplies the mall URL and the starting score total.
     */
    private BGScoreAutoLoginBean autoLoginBean;
    /**
     * True while the empty placeholder is shown; it keeps updateTabs from turning on the load-more
     * footer.
     */
    private boolean isEmpty;
    /**
     * Set by showError and cleared by showListLayout; while true, tab clicks and retry rerun
     * auto-login before refetching.
     */
    private boolean hasError;

    /**
     * Launches the screen with no extras; everything it shows is fetched in onCreate.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BGWalletScoreActivity.class);
        context.startActivity(intent);
    }

    /**
     * Its layout is swapped at run time through setLayoutAndItems, and convert picks a branch from
     * the bean's class together with currentTab.
     */
    private class ScoreAdapter extends CommonAdapter<BGBaseBean> {

        /**
         * 构造函数
         *
         * @param context  context
         * @param layoutId 布局ID
         * @param items    数据
         */
        private ScoreAdapter(Context context, int layoutId, List<BGBaseBean> items) {
            super(context, layoutId, items);
        }

        /**
         * The holder whose getViewType() is 100000 is kept in headerHolder so receiveTaskReward can
         * animate its score later.
         */
        @Override
        protected void onViewHolderCreated(ViewHolder holder, int viewType) {
            if (holder.getViewType() == 100000) {
                headerHolder = holder;
                TextView score = holder.getView(R.id.tv_score);
                score.setTypeface(ApplicationCn.getTypeface());

                // Picks the total from the reward response first. For example, a receiveBean total
                // of 0 with an autoLoginBean total of 350 shows 350; if neither bean is set, the
                // layout's own text stays.
                if (receiveBean != null && receiveBean.getScoreTotal() > 0) {
                    score.setText(String.valueOf(receiveBean.getScoreTotal()));
                } else if (autoLoginBean != null) {
                    score.setText(String.valueOf(autoLoginBean.getScoreTotal()));
                }

                // Reruns auto-login with jumpMall true, so the mall page opens with the URL from
                // that response and no progress dialog is shown.
                holder.getView(R.id.rl_mall).setOnClickListener(v -> {
                    loadAutoLogin(true);
                });

                // ll_up is given score_translate_fast and ll_down score_translate_slow; the linear
                // interpolators keep each animation moving at a constant speed.
                Animation upAnimation = AnimationUtils.loadAnimation(BGWalletScoreActivity.this, R.anim.score_translate_slow);
                Animation downAnimation = AnimationUtils.loadAnimation(BGWalletScoreActivity.this, R.anim.score_translate_fast);
                downAnimation.setInterpolator(new LinearInterpolator());
                upAnimation.setInterpolator(new LinearInterpolator());
                holder.getView(R.id.ll_up).startAnimation(downAnimation);
                holder.getView(R.id.ll_down).startAnimation(upAnimation);
            } else if (holder.getViewType() == 100001) {
                // The second header is the in-list tab bar; styling it at once makes it match
                // currentTab even after a recycle.
                updateTabs(currentTab, holder);
                // Refetches when listLoaded or hasError is set, rerunning auto-login first on
                // error so the banner total recovers. Otherwise it rebuilds from the cached
                // taskList without a request.
                holder.getView(R.id.tv_score_task).setOnClickListener(v -> {
                    currentTab = taskType;
                    if (listLoaded || hasError) {
                        if (hasError) {
                            loadAutoLogin(false);
                        }
                        loadTasks();
                    } else {
                        items = buildCurrentList();
                        showTaskList();
                    }
                    updateTabs(currentTab, holder);
                });

                // Unlike the task tab, this also fetches while hasMoreLogs is still true. hasError
                // is passed as needReset, and loadLogs stores it in listLoaded.
                holder.getView(R.id.tv_score_log).setOnClickListener(v -> {
                    currentTab = logType;
                    if (listLoaded || hasMoreLogs || hasError) {
                        if (hasError) {
                            loadAutoLogin(false);
                        }
                        loadLogs(hasError ? true : false);
                    } else {
                        items = buildCurrentList();
                        showLogList();
                    }
                    updateTabs(currentTab, holder);
                });
            }
        }

        @Override
        protected void convert(ViewHolder holder, BGBaseBean item, int position) {
            // Each branch also checks currentTab, so a bean from the other tab is skipped rather
            // than bound to the wrong row layout. The layoutId guard returns early while a
            // placeholder layout is active.
            if (item instanceof BGScoreTaskBean && currentTab.equals(taskType)) {
                if (layoutId == R.layout.common_empty_view || layoutId == R.layout.common_error_view) {
                    return;
                }
                BGScoreTaskBean taskBean = (BGScoreTaskBean) item;
                holder.setText(R.id.tv_task_title_desc, taskBean.getName());
                // Type 1 shows progress: a current value of 3 with a total of 5 shows "3", "/5"
                // and a bar at 3 of 5. Type 2 shows the description through StringUtils.format
                // with 12. Any other type leaves visibilities as the recycled view had them.
                if (taskBean.getType() == 1) {
                    holder.setVisible(R.id.tv_task_desc, false);
                    holder.setVisible(R.id.pb_progress, true);
                    holder.setVisible(R.id.tv_current_progress, true);
                    holder.setVisible(R.id.tv_total_progress, true);
                    holder.setText(R.id.tv_current_progress, String.valueOf(taskBean.getCurrentProgress()));
                    holder.setText(R.id.tv_total_progress, "/" + String.valueOf(taskBean.getTotalProgress()));
                    holder.setProgress(R.id.pb_progress, taskBean.getCurrentProgress(), taskBean.getTotalProgress());
                } else if (taskBean.getType() == 2) {
                    holder.setVisible(R.id.tv_task_desc, true);
                    holder.setVisible(R.id.pb_progress, false);
                    holder.setVisible(R.id.tv_current_progress, false);
                    holder.setVisible(R.id.tv_total_progress, false);
                    holder.setText(R.id.tv_task_desc, StringUtils.format(taskBean.getDesc(), 12).toString());
                }
                // Starts empty, so an action code not listed below leaves the button with no text.
                String btnName = "";
                switch (taskBean.getAction()) {
                    case 1:

                        //领取
                        TextView textView = holder.getView(R.id.tv_score_add_anim);
                        // Passes both buttons and the floating score text to receiveTaskReward, so
                        // the claim animation runs inside this row.
                        Button btn = holder.getView(R.id.btn_action);
                        Button btnAnim = holder.getView(R.id.btn_action_anim);
                        btn.setBackgroundResource(R.drawable.user_wallet_recharge_btn);
                        btn.setTextColor(getResources().getColor(R.color.common_white));
                        btn.setOnClickListener(v -> {
                            receiveTaskReward(taskBean, btn, btnAnim, textView);
                        });
                        btnName = "领取";
                        break;
                    case 2:
                        holder.getView(R.id.btn_action).setBackgroundResource(R.drawable.user_wallet_disabled_withdraw);
                        ((Button) holder.getView(R.id.btn_action)).setTextColor(getResources().getColor(R.color.common_blue_3082EB));
                        // Sets the main screen to open its drawer on resume, then starts it.
                        holder.setOnClickListener(R.id.btn_action, v -> {
                            /**
                             * 去用车跳转
                             */
                            BGMainActivity.setOpenDrawerOnResume(true);
                            BGMainActivity.start(BGWalletScoreActivity.this);
                        });
                        btnName = "去用车";
                        break;
                    case 3:
                        ((Button) holder.getView(R.id.btn_action)).setTextColor(getResources().getColor(R.color.common_blue_3082EB));
                        holder.getView(R.id.btn_action).setBackgroundResource(R.drawable.user_wallet_disabled_withdraw);
                        // The invite page URL is NetConfig.clientSecret followed by a fixed path.
                        holder.setOnClickListener(R.id.btn_action, v -> {
                            /**
                             * 去邀请
                             */
                            BGWebPageActivity.start(BGWalletScoreActivity.this, NetConfig.clientSecret + "/static/html/bikerule/inviteFriend.html", null, true);
                        });
                        btnName = "去邀请";
                        break;
                    case 4:
                        holder.getView(R.id.btn_action).setBackgroundResource(R.drawable.user_wallet_disabled_withdraw);
                        ((Button) holder.getView(R.id.btn_action)).setTextColor(getResources().getColor(R.color.common_blue_3082EB));
                        // Clearing the listener matters because holders are recycled and could
                        // keep an earlier row's claim or navigation listener.
                        holder.setOnClickListener(R.id.btn_action, null);
                        btnName = "去评论";
                        break;
                    case 5:
                        holder.getView(R.id.btn_action).setBackgroundResource(R.drawable.user_wallet_enabled_withdraw);
                        ((Button) holder.getView(R.id.btn_action)).setTextColor(getResources().getColor(R.color.common_grey_999999));
                        holder.setOnClickListener(R.id.btn_action, null);
                        btnName = "已领取";
                        break;
                    case 6:
                        holder.getView(R.id.btn_action).setBackgroundResource(R.drawable.user_wallet_enabled_withdraw);
                        ((Button) holder.getView(R.id.btn_action)).setTextColor(getResources().getColor(R.color.common_grey_999999));
                        holder.setOnClickListener(R.id.btn_action, null);
                        btnName = "未达成";
                        break;
                    default:
                        break;
                }
                holder.setButtonText(R.id.btn_action, btnName);
            } else if (item instanceof BGScoreBean && currentTab.equals(logType)) {
                if (layoutId == R.layout.common_empty_view || layoutId == R.layout.common_error_view) {
                    return;
                }
                BGScoreBean log = (BGScoreBean) item;
                holder.setText(R.id.tv_desc, log.getDesc());
                // The score record's time is in seconds, as the main score list reads it.
                holder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(log.getTime() * 1000)));
                // A positive amount gets a plus sign: 10 becomes "+10积分", while -5 and 0 show as
                // "-5积分" and "0积分".
                holder.setText(R.id.tv_score_add, log.getAmount() > 0 ? String.valueOf("+" + log.getAmount() + "积分") : String.valueOf(log.getAmount() + "积分"));
            } else if (item instanceof BGScoreEmptyBean) {
                // The text depends on the tab; adjustHeaderHeight stretches the placeholder to
                // fill the screen below the headers.
                holder.setVisible(R.id.ll_empty, true);
                holder.setImageResource(R.id.iv_common_empty_image, R.drawable.common_empty_detail);
                if (currentTab.equals(taskType)) {
                    holder.setText(R.id.tv_common_empty_text, "暂无任务");
                } else {
                    holder.setText(R.id.tv_common_empty_text, "暂无积分记录");
                }
                adjustHeaderHeight(holder);
            } else if (item instanceof BGScoreErrorBean) {
                adjustHeaderHeight(holder);
                // Reruns auto-login, then refetches the current tab. For logs, hasError is
                // normally still true here because showError set it, so loadLogs leaves listLoaded
                // true.
                holder.setOnClickListener(R.id.tv_common_error_retry, v -> {
                    loadAutoLogin(false);
                    if (currentTab.equals(taskType)) {
                        loadTasks();
                    } else if (currentTab.equals(logType)) {
                        loadLogs(hasError ? true : false);
                    }
                });
            }
        }
    }

    /**
     * Claims one task's reward. On success it animates the banner total and the row, records
     * receiveBean, and swaps the claimed task in taskList for the updated copy returned by the
     * server. The request tag is the activity's hashCode, as in every request here.
     */
    private void receiveTaskReward(BGScoreTaskBean taskBean, Button btn, Button btnAnim, TextView textView) {
        String msgId = String.valueOf(hashCode());
        ReceiveTaskRequest request = new ReceiveTaskRequest(taskBean.getId());
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                hideLoading();
                // Messages are refreshed on both failure and success, so a counter elsewhere can
                // follow the claim.
                MessageManager.getInstance().refresh(true);
                ToastUtils.show(message);
            }

            @Override
            public void onBeanResult(BGBaseBean bean) {
                super.onBeanResult(bean);
                hideLoading();
                MessageManager.getInstance().refresh(true);
                receiveBean = (BGScoreReceiveBean) bean;
                // If the banner has not been created yet, only receiveBean is updated, and
                // onViewHolderCreated shows that total later.
                if (headerHolder != null) {
                    TextView score = headerHolder.getView(R.id.tv_score);
                    TextView scoreAnim = headerHolder.getView(R.id.tv_score_anim);
                    score.setTypeface(ApplicationCn.getTypeface());
                    scoreAnim.setTypeface(ApplicationCn.getTypeface());
                    Animation inAnimation = AnimationUtils.loadAnimation(BGWalletScoreActivity.this, R.anim.push_up_alpha_0_1);
                    Animation outAnimation = AnimationUtils.loadAnimation(BGWalletScoreActivity.this, R.anim.push_up_alpha_1_0);
                    inAnimation.setDuration(800);
                    outAnimation.setDuration(800);
                    // Cross-fade: the old total slides out while tv_score_anim fades in the new
                    // one. When the slide-out ends, tv_score takes the new value so it is correct
                    // after the animation.
                    score.startAnimation(outAnimation);
                    scoreAnim.setText(String.valueOf(receiveBean.getScoreTotal()));
                    scoreAnim.startAnimation(inAnimation);
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            score.setText(String.valueOf(receiveBean.getScoreTotal()));
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                // The floating text shows the reward change, the claim button fades out and its
                // twin fades in; at the end their visibilities are swapped so the twin stays
                // shown.
                if (taskBean.getAction() == 1) {
                    textView.setText(receiveBean.getChange());
                    Animation inAnimation = AnimationUtils.loadAnimation(BGWalletScoreActivity.this, R.anim.button_alpha_0_1);
                    Animation outAnimation = AnimationUtils.loadAnimation(BGWalletScoreActivity.this, R.anim.button_alpha_1_0);
                    Animation fastAnimation = AnimationUtils.loadAnimation(BGWalletScoreActivity.this, R.anim.push_up_alpha_1_0_p);
                    textView.startAnimation(fastAnimation);
                    btn.startAnimation(outAnimation);
                    btnAnim.startAnimation(inAnimation);
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            btn.setVisibility(View.INVISIBLE);
                            btnAnim.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                scoreAdapter.redrawItem(0);
                // Makes the next task-tab click refetch the list instead of showing the cached
                // copy.
                listLoaded = true;
                int index = -1;
                // Removes the claimed task by equals, keeping its index, then inserts the returned
                // task there. For example, a task at index 2 of 5 is replaced at index 2; if no
                // task matches, nothing is inserted.
                for (Iterator<BGScoreTaskBean> iterator = taskList.iterator(); iterator.hasNext(); ) {
                    BGScoreTaskBean task = iterator.next();
                    if (task.equals(taskBean)) {
                        index = taskList.indexOf(taskBean);
                        iterator.remove();
                    }
                }
                if (index != -1) {
                    taskList.add(index, receiveBean.getTask());
                }
            }
        });
        showProgress(this, "正在加载");
        ApiRequest.execute(request, msgId);
    }


    /**
     * Sets the placeholder row's height to the screen height minus the score_header_height
     * dimension minus the status bar. For example, 1920 − 600 − 72 = 1248 px.
     */
    private void adjustHeaderHeight(ViewHolder holder) {
        View view = holder.getConvertView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) (DensityUtils.getScreenHeight(this) - getResources().getDimension(R.dimen.score_header_height) - DensityUtils.getStatusBarHeight(this));
        view.setLayoutParams(params);
    }

    /**
     * Styles either the in-list tab bar (holder non-null) or the floating tagFrame tabs, then
     * stores the tab in currentTab. The in-list bar removes the underline with a null drawable,
     * while the floating bar uses a transparent line drawable.
     */
    private void updateTabs(String loadType, ViewHolder holder) {
        if (holder != null) {
            if (loadType.equals(taskType)) {
                // Choosing the task tab clears lastId; rebuilding the log list restores the id of
                // the last loaded page.
                lastId = "";
                ((TextView) holder.getView(R.id.tv_score_task)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_score_tag_line_blue));
                ((TextView) holder.getView(R.id.tv_score_task)).setTextColor(getResources().getColor(R.color.cmbkb_black));
                ((TextView) holder.getView(R.id.tv_score_log)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                ((TextView) holder.getView(R.id.tv_score_log)).setTextColor(getResources().getColor(R.color.common_grey_666666));
                // The task list is never paged, so its load-more footer is turned off.
                loadMoreWrapper.setLoadMoreView(0);
            } else {
                ((TextView) holder.getView(R.id.tv_score_log)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_score_tag_line_blue));
                ((TextView) holder.getView(R.id.tv_score_log)).setTextColor(getResources().getColor(R.color.cmbkb_black));
                ((TextView) holder.getView(R.id.tv_score_task)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                ((TextView) holder.getView(R.id.tv_score_task)).setTextColor(getResources().getColor(R.color.common_grey_666666));
                // The footer appears only for a non-empty log list of at least 10 items: 12 logs
                // show it, 6 do not.
                if (!isEmpty && items.size() >= 10) {
                    loadMoreWrapper.setLoadMoreView(R.layout.default_loading);
                }
            }
        } else {
            if (loadType.equals(taskType)) {
                lastId = "";
                taskTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_score_tag_line_blue));
                taskTab.setTextColor(getResources().getColor(R.color.cmbkb_black));
                logTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_score_tag_line_transparent));
                logTab.setTextColor(getResources().getColor(R.color.common_grey_666666));
                loadMoreWrapper.setLoadMoreView(0);
            } else {
                logTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_score_tag_line_blue));
                logTab.setTextColor(getResources().getColor(R.color.cmbkb_black));
                taskTab.setTextColor(getResources().getColor(R.color.common_grey_666666));
                taskTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_score_tag_line_transparent));
                if (!isEmpty && items.size() >= 10) {
                    loadMoreWrapper.setLoadMoreView(R.layout.default_loading);
                }
            }
        }
        currentTab = loadType;
    }

    /**
     * With jumpMall true the call is silent and opens the mall URL on success; a failure then does
     * nothing visible. With false it shows progress and redraws the whole list on success.
     */
    private void loadAutoLogin(boolean jumpMall) {
        String msgId = String.valueOf(hashCode());
        AutoLoginRequest request = new AutoLoginRequest();
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                if (!jumpMall) {
                    hideLoading();
                }
            }

            @Override
            public void onBeanResult(BGBaseBean bean) {
                super.onBeanResult(bean);
                autoLoginBean = (BGScoreAutoLoginBean) bean;
                if (jumpMall) {
                    EventTracker.trackEvent("积分", "积分商城");
                    BGWebPageActivity.start(BGWalletScoreActivity.this, autoLoginBean.getUrl(), null, true);
                } else {
                    hideLoading();
                    loadMoreWrapper.redrawAll();
                }

            }
        });
        if (!jumpMall) {
            showProgress(this, "正在加载");
        }
        ApiRequest.execute(request, msgId);
    }

    /**
     * Always fetches the first page of 20, because lastId is cleared first. On success it replaces
     * logList, stores the cursor in both lastId and logLastId, rebuilds items, and clears
     * hasMoreLogs so later log-tab clicks can reuse the cache.
     */
    private void loadLogs(boolean needReset) {
        lastId = "";
        String msgId = String.valueOf(hashCode());
        ScoreListRequest request = new ScoreListRequest(lastId, 20);
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                hideLoading();
                // showError replaces the list with the error row and sets hasError and listLoaded.
                showError();
            }

            @Override
            public void onMapResultWithMeta(Map<String, ?> body, Map<String, ?> pageInfo) {
                hideLoading();
                showListLayout();
                // The page rows arrive under "scoreList" in the body, and the next cursor under
                // "lastId" in the page info.
                logList = (List<BGScoreBean>) body.get("scoreList");
                lastId = (String) pageInfo.get("lastId");
                logLastId = lastId;
                items = buildCurrentList();
                // Runs after buildCurrentList but before showLogList, so an empty result still
                // ends with listLoaded true.
                listLoaded = needReset;
                hasMoreLogs = false;
                showLogList();
                loadMoreWrapper.redrawAll();
            }
        });
        showProgress(this, "加载中");
        ApiRequest.execute(request, msgId);
    }

    /**
     * The tab views come from tagFrame, the floating bar, not from the in-list header;
     * bindClickListeners runs before the adapters exist.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        tagFrame = (FrameLayout) findViewById(R.id.frame_tag);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        infoIcon = (ImageView) findViewById(R.id.iv_info);
        divider = tagFrame.findViewById(R.id.v_divider);
        taskTab = (TextView) tagFrame.findViewById(R.id.tv_score_task);
        logTab = (TextView) tagFrame.findViewById(R.id.tv_score_log);
        bindClickListeners();
    }

    /**
     * Fetches the whole task list in one request, with no paging.
     */
    private void loadTasks() {
        String msgId = String.valueOf(hashCode());
        TaskListRequest request = new TaskListRequest();
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                hideLoading();
                showError();
            }

            @Override
            public void onMapResult(Map<String, ?> body) {
                super.onMapResult(body);
                hideLoading();
                // Switches the adapter to the task row layout and clears hasError before items are
                // rebuilt; showTaskList then sets the final layout.
                showListLayout();
                taskList = (List<BGScoreTaskBean>) body.get("taskList");
                items = buildCurrentList();
                showTaskList();
                loadMoreWrapper.redrawAll();
                // Runs after showTaskList, so even an empty result leaves listLoaded false, and
                // the next task-tab click shows the cached list.
                listLoaded = false;
            }
        });
        showProgress(this, "正在加载");
        ApiRequest.execute(request, msgId);
    }


    /**
     * Calls setLayoutAndItems only when the layout actually differs from the current tab's row
     * layout.
     */
    private void showListLayout() {
        hasError = false;
        if (currentTab.equals(taskType)) {
            if (scoreAdapter.getLayoutId() != R.layout.listview_item_score_task) {
                scoreAdapter.setLayoutAndItems(R.layout.listview_item_score_task, items);
            }
        } else {
            if (scoreAdapter.getLayoutId() != R.layout.listview_item_score_log) {
                scoreAdapter.setLayoutAndItems(R.layout.listview_item_score_log, items);
            }
        }
    }

    /**
     * Replaces items with a single error bean, which convert binds to the retry button. listLoaded
     * is set so the next tab click refetches.
     */
    private void showError() {
        hasError = true;
        items.clear();
        items.add(new BGScoreErrorBean());
        scoreAdapter.setLayoutAndItems(R.layout.user_score_error_view, items);
        listLoaded = true;
    }

    /**
     * Floating-bar handlers mirroring the in-list tab handlers. The null checks return early if a
     * tab is tapped before setupRecyclerView has built the adapters. Only the task tab ends with
     * an explicit redrawAll.
     */
    private void bindClickListeners() {

        taskTab.setOnClickListener(v -> {
            currentTab = taskType;
            updateTabs(currentTab, null);

            if (null == scoreAdapter || null == loadMoreWrapper) {
                return;
            }
            if (listLoaded || hasError) {
                if (hasError) {
                    loadAutoLogin(false);
                }
                loadTasks();
            } else {
                items = buildCurrentList();
                showTaskList();
            }
            loadMoreWrapper.redrawAll();
        });
        logTab.setOnClickListener(v -> {
            currentTab = logType;
            updateTabs(currentTab, null);
            if (null == scoreAdapter || null == loadMoreWrapper) {
                return;
            }
            if (listLoaded || hasMoreLogs || hasError) {
                if (hasError) {
                    loadAutoLogin(false);
                }
                loadLogs(hasError ? true : false);
            } else {
                items = buildCurrentList();
                showLogList();
            }
        });

        backIcon.setOnClickListener(v -> {
            finish();
        });

        // Opens the points rules page, built from NetConfig.clientSecret and a fixed path.
        infoIcon.setOnClickListener(v -> {
            BGWebPageActivity.start(this, NetConfig.clientSecret + "/static/html/bikerule/shopScoreRules.html", null, true);
        });
    }

    /**
     * Builds the adapter chain: ScoreAdapter inside HeaderWrapper, with the banner header added
     * first and then the tab bar, inside LoadMoreWrapper. LoadMoreListener is attached to the
     * outermost wrapper.
     */
    private void setupRecyclerView() {
        emptyItems.add(new BGScoreEmptyBean());
        errorItems.add(new BGScoreErrorBean());
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        scoreAdapter = new ScoreAdapter(this, R.layout.listview_item_score_task, items);
        HeaderWrapper headerWrapper = new HeaderWrapper(scoreAdapter);
        headerWrapper.addHeaderView(getLayoutInflater().inflate(R.layout.listview_score_task_header_banner, null));
        headerWrapper.addHeaderView(getLayoutInflater().inflate(R.layout.listview_score_task_header_tag, null));
        loadMoreWrapper = new LoadMoreWrapper(headerWrapper);
        LoadMoreListener loadMoreAction = new LoadMoreListener();
        loadMoreWrapper.setOnLoadMoreListener(loadMoreAction);
        recyclerView.setAdapter(loadMoreWrapper);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On the log tab, once the last visible position equals the item count minus 2,
                // the loading footer is shown. For example, with 30 items that is position 28.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (currentTab.equals(logType)) {
                    if (lastVisibleItem == layoutManager.getItemCount() - 2) {
                        loadMoreWrapper.setLoadMoreView(R.layout.default_loading);
                        loadMoreWrapper.redrawAll();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // After the first visible position passes 0, the floating tab bar, title and
                // divider appear and its tabs are restyled on every scroll event; otherwise they
                // are hidden.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    tagFrame.setVisibility(View.VISIBLE);
                    titleView.setText("我的积分");
                    divider.setVisibility(View.VISIBLE);
                    updateTabs(currentTab, null);
                } else {
                    tagFrame.setVisibility(View.INVISIBLE);
                    if (divider.getVisibility() == View.VISIBLE) {
                        divider.setVisibility(View.INVISIBLE);
                    }
                    titleView.setText("");
                }
            }
        });
    }

    /**
     * Loads the next log page of 20 from lastId. Success with rows advances the cursor and appends
     * them; an empty page hides the footer. An error shows a toast, and the footer is hidden 1000
     * ms later.
     */
    private class LoadMoreListener implements LoadMoreWrapper.OnLoadMoreListener {

        @Override
        public void onLoadMoreRequested() {
            ScoreListRequest request = new ScoreListRequest(lastId, 20);
            request.setCallback(new ApiCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    ToastUtils.show(errorMsg);
                    recyclerView.postDelayed(() -> {
                        loadMoreWrapper.setLoadMoreView(0);
                        loadMoreWrapper.redrawAll();
                    }, 1000);
                }

                @Override
                public void onMapResultWithMeta(Map<String, ?> body, Map<String, ?> pageInfo) {
                    List<BGScoreBean> moreLogs = (List<BGScoreBean>) body.get("scoreList");
                    if (moreLogs.size() != 0) {
                        lastId = (String) pageInfo.get("lastId");
                        logLastId = lastId;
                        // buildCurrentList copies logList into items, so both are appended to keep
                        // them in step. A later return to the log tab from cache then still
                        // includes this page.
                        logList.addAll(moreLogs);
                        items.addAll((List<BGScoreBean>) body.get("scoreList"));
                    } else {
                        // The "no more" toast appears only when more than 8 rows are showing; for
                        // shorter lists the footer is just removed.
                        if (items.size() > 8) {
                            ToastUtils.show("没有更多了");
                        }
                        loadMoreWrapper.setLoadMoreView(0);
                    }
                    loadMoreWrapper.redrawAll();
                }
            });
            ApiRequest.execute(request, String.valueOf(BGWalletScoreActivity.this.hashCode()));
        }
    }

    /**
     * An empty list gets the placeholder row and layout, and listLoaded is set so the next tab
     * click refetches. Otherwise the log row layout is used.
     */
    private void showLogList() {
        if (items.size() == 0) {
            isEmpty = true;
            items.addAll(emptyItems);
            scoreAdapter.setLayoutAndItems(R.layout.common_empty_view, items);
            listLoaded = true;
        } else {
            isEmpty = false;
            scoreAdapter.setLayoutAndItems(R.layout.listview_item_score_log, items);
        }
    }

    /**
     * Same as showLogList, but with the task row layout.
     */
    private void showTaskList() {
        if (items.size() == 0) {
            isEmpty = true;
            items.addAll(emptyItems);
            scoreAdapter.setLayoutAndItems(R.layout.common_empty_view, items);
            listLoaded = true;
        } else {
            isEmpty = false;
            scoreAdapter.setLayoutAndItems(R.layout.listview_item_score_task, items);
        }
    }

    /**
     * Clears and refills the shared items in place and returns that same list, so items =
     * buildCurrentList() keeps the same object. The log branch restores lastId from logLastId, so
     * paging resumes after a task-tab visit.
     */
    private List<BGBaseBean> buildCurrentList() {
        items.clear();
        if (currentTab.equals(taskType)) {
            items.addAll(taskList);
        } else {
            items.addAll(logList);
            lastId = logLastId;
        }
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_score);
        // Views must be bound before setupRecyclerView uses recyclerView, and the adapters must
        // exist before the two requests fire, since their callbacks redraw through
        // loadMoreWrapper.
        bindViews();
        setupRecyclerView();
        loadAutoLogin(false);
        loadTasks();
    }
}
