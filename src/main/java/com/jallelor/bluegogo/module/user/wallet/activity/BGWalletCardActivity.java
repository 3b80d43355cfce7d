/*
 * Privilege-card screen: a ViewPager in the list header shows cards the user owns, and a
 * pull-to-refresh list below shows card types for sale. loadCards fetches both lists in one
 * request and reads them from the "ownList" and "saleList" map keys. Buying an owned card or
 * tapping a sale row without a URL sends a request, then opens BGWalletCardDetailActivity with
 * request code 3. A result code of 100 from that screen triggers a reload. A floating copy of the
 * sale-section title appears once the copy inside the header scrolls out of view.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.businessservice.openurl.UrlOpener;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshBase;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;
import com.jallelor.bluegogo.activity.BGWebPageActivity;
import com.jallelor.bluegogo.module.user.wallet.adapter.PrivilegeCardTypeAdapter;
import com.jallelor.bluegogo.module.user.wallet.adapter.PrivilegeCardPagerAdapter;
import com.jallelor.bluegogo.module.user.wallet.bean.BGPrivilegeCardBean;
import com.jallelor.bluegogo.module.user.wallet.bean.BGPrivilegeCardTypeBean;
import com.jallelor.bluegogo.module.user.wallet.request.BuyPrivilegeCardRequest;
import com.jallelor.bluegogo.module.user.wallet.request.PrivilegeCardBatchRequest;
import com.jallelor.bluegogo.module.user.wallet.request.PrivilegeCardListRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BGWalletCardActivity extends LoadingActivity implements View.OnClickListener, BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar;

    private FrameLayout container;
    private PullToRefreshListView cardListView;
    private ViewPager ownCardPager;

    private RelativeLayout floatPrivilegeCardBuy;
    private RelativeLayout realPrivilegeCardBuy;

    private PrivilegeCardPagerAdapter ownCardAdapter;
    private PrivilegeCardTypeAdapter saleCardAdapter;

    /**
     * Shared by the own-card buy path and the sale-row path, so a tap on either blocks the other
     * for 500 ms. It starts at 0, so the first tap always passes.
     */
    private long lastClickTime;

    /**
     * fromRefresh is true only when pull-to-refresh triggers the load. In that case no progress
     * dialog is shown, and completion ends the refresh indicator instead of calling hideLoading.
     */
    private void loadCards(final boolean fromRefresh) {
        PrivilegeCardListRequest request = new PrivilegeCardListRequest();
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorNo, String message) {
                // The container is made visible on both error and success, so the content first
                // appears after the first response of either kind.
                container.setVisibility(View.VISIBLE);

                // Flags the error on the sale adapter; the success path clears this again at the
                // end.
                saleCardAdapter.setLoadError(true);

                if (fromRefresh) {
                    cardListView.onRefreshComplete();
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onMapResult(Map<String, ?> map) {
                container.setVisibility(View.VISIBLE);

                // The pager is hidden when the key is missing, null or holds an empty list, so a
                // user with no cards sees only the sale list.
                if (map.containsKey("ownList") && map.get("ownList") != null) {
                    Gson gson = new Gson();
                    // The map value is Gson's generic parsed form; serializing it back to JSON and
                    // parsing with a TypeToken yields typed BGPrivilegeCardBean objects.
                    String listStr = gson.toJson(map.get("ownList"));
                    List<BGPrivilegeCardBean> ownList = gson.fromJson(listStr, new TypeToken<List<BGPrivilegeCardBean>>() {
                    }.getType());
                    if (ownList != null && !ownList.isEmpty()) {
                        ownCardPager.setVisibility(View.VISIBLE);
                        // A new adapter is built on every load, so the buy listener must be
                        // attached again each time.
                        ownCardAdapter = new PrivilegeCardPagerAdapter(ownList);
                        ownCardPager.setAdapter(ownCardAdapter);
                        ownCardAdapter.setOnCardBuyListener(new PrivilegeCardPagerAdapter.OnCardBuyListener() {
                            @Override
                            public void onCardBuy(final BGPrivilegeCardBean card) {
                                // ignore taps within 500 ms of the previous one
                                if (System.currentTimeMillis() - lastClickTime >= 500) {
                                    lastClickTime = System.currentTimeMillis();

                                    // The purchase is keyed by the tapped card's id.
                                    BuyPrivilegeCardRequest request = new BuyPrivilegeCardRequest(card.getCardId());
                                    request.setCallback(new ApiCallback() {
                                        @Override
                                        public void onError(int errorNo, String message) {
                                            // A failed purchase only closes the progress dialog;
                                            // no message is shown.
                                            hideLoading();
                                        }

                                        @Override
                                        public void onBeanResult(BGBaseBean bgBaseBean) {
                                            hideLoading();

                                            BGPrivilegeCardBean ownCard = (BGPrivilegeCardBean) bgBaseBean;
                                            HashMap<String, String> properties = new HashMap<>();
                                            properties.put("cardId", ownCard.getCardId());
                                            EventTracker.trackEvent("特权卡", "已购买特权卡", properties);

                                            // Mode 0 marks an owned card. Request code 3 is the
                                            // one onActivityResult checks for a reload.
                                            BGWalletCardDetailActivity.startForResult(BGWalletCardActivity.this, 0, ownCard, 3);
                                        }
                                    });
                                    showProgress(BGWalletCardActivity.this, "正在加载");
                                    ApiRequest.execute(request, String.valueOf(BGWalletCardActivity.this.hashCode()));
                                }
                            }
                        });
                    } else {
                        ownCardPager.setVisibility(View.GONE);
                    }
                } else {
                    ownCardPager.setVisibility(View.GONE);
                }

                if (map.containsKey("saleList") && map.get("saleList") != null) {
                    Gson gson = new Gson();
                    String listStr = gson.toJson(map.get("saleList"));
                    List<BGPrivilegeCardTypeBean> saleList = gson.fromJson(listStr, new TypeToken<List<BGPrivilegeCardTypeBean>>() {
                    }.getType());
                    if (saleList != null && !saleList.isEmpty()) {
                        // Clearing before adding makes a refresh replace the rows rather than
                        // append; a missing, null or empty list leaves the adapter empty.
                        saleCardAdapter.clear();
                        saleCardAdapter.addItems(saleList);
                    } else {
                        saleCardAdapter.clear();
                    }
                } else {
                    saleCardAdapter.clear();
                }

                // Reset after a successful response so an earlier error flag does not persist.
                saleCardAdapter.setLoadError(false);
                if (fromRefresh) {
                    cardListView.onRefreshComplete();
                } else {
                    hideLoading();
                }
            }
        });

        // A pull-to-refresh already shows its own indicator, so the progress dialog is only for
        // non-refresh loads.
        if (!fromRefresh) {
            showProgress(this, "正在加载");
        }
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, getString(R.string.title_card), -1);
        titleBar.setDividerVisible(true);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, getString(R.string.title_card_list), -1);

        container = (FrameLayout) findViewById(R.id.fl_container);

        cardListView = (PullToRefreshListView) findViewById(R.id.lv_card);
        // Only pulling down from the top triggers a refresh.
        cardListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        View header = View.inflate(this, R.layout.header_wallet_card, null);
        ListView listView = cardListView.getRefreshableView();
        listView.addHeaderView(header);
        // The error layout is used as the empty view, so it shows whenever the sale adapter has no
        // items.
        cardListView.setEmptyView(View.inflate(this, R.layout.view_load_error, null));
        saleCardAdapter = new PrivilegeCardTypeAdapter(this);
        cardListView.setAdapter(saleCardAdapter);

        floatPrivilegeCardBuy = (RelativeLayout) findViewById(R.id.title_float_privilege_card_can_buy);
        realPrivilegeCardBuy = (RelativeLayout) header.findViewById(R.id.title_real_privilege_card_can_buy);

        // show the floating section title once the one in the header scrolls out of view
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While index 0 or 1 is first visible, the header may be on screen. offY adds the
                // header title's top within its parent to the first visible child's top. Example:
                // child top -300 and title top 250 give offY -50, so the header title is off
                // screen and the floating one shows.
                if (firstVisibleItem <= 1) {
                    View child = view.getChildAt(0);
                    if (child != null) {
                        int offY = realPrivilegeCardBuy.getTop() + child.getTop();
                        if (offY >= 0) {
                            floatPrivilegeCardBuy.setVisibility(View.GONE);
                        } else {
                            floatPrivilegeCardBuy.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (firstVisibleItem > 1) {
                    floatPrivilegeCardBuy.setVisibility(View.VISIBLE);
                }
            }
        });

        FrameLayout ownCardLayout = (FrameLayout) header.findViewById(R.id.fl_own_card);
        ownCardPager = (ViewPager) header.findViewById(R.id.pager_own_card);
        // Keeping three pages built on each side lets neighbouring cards stay drawn beside the
        // current one.
        ownCardPager.setOffscreenPageLimit(3);
        ownCardPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                int pageWidth = page.getWidth();
                int pageHeight = page.getHeight();

                // Only pages within two positions of the centre are transformed; farther pages
                // keep their last values.
                if (position >= -2 && position <= 2) {
                    // Scale falls from 1 at position 0 to a floor of 0.8 at distance 0.2 or more.
                    // Alpha maps 0.8..1 onto 0.5..1; for example, scale 0.9 gives alpha 0.75.
                    float scaleFactor = Math.max(0.8f, 1 - Math.abs(position));
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;

                    // Side pages are pulled toward the centre. Example: width 1000, height 600 and
                    // scale 0.8 give horzMargin 100 and vertMargin 60, so a left page shifts +70
                    // and a right page shifts -70.
                    if (position < 0) {
                        page.setTranslationX(horzMargin - vertMargin / 2);
                    } else {
                        page.setTranslationX(-horzMargin + vertMargin / 2);
                    }

                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);

                    page.setAlpha(0.5f + (scaleFactor - 0.8f) / (1 - 0.8f) * 0.5f);
                }
            }
        });
        // Touches on the surrounding frame are forwarded to the pager, so swipes on the visible
        // side cards outside the pager's bounds still scroll it.
        ownCardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return ownCardPager.dispatchTouchEvent(event);
            }
        });
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, BGWalletCardActivity.class);
        activity.startActivity(intent);
    }

    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);

        // Both copies of the help icon share one id, so the single onClick case serves both.
        floatPrivilegeCardBuy.findViewById(R.id.iv_privilege_card_doubt).setOnClickListener(this);
        realPrivilegeCardBuy.findViewById(R.id.iv_privilege_card_doubt).setOnClickListener(this);

        cardListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                loadCards(true);
            }
        });

        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // the first two rows are list headers
                if (position - 2 >= 0) {
                    final BGPrivilegeCardTypeBean type = (BGPrivilegeCardTypeBean) saleCardAdapter.getItem(position - 2);
                    // A row with a URL opens it directly, without a request or the 500 ms
                    // throttle. Only rows without a URL fetch the batch and open the detail
                    // screen.
                    if (!TextUtils.isEmpty(type.getUrl())) {
                        UrlOpener.open(type.getUrl(), BGWalletCardActivity.this);
                    } else {
                        if (System.currentTimeMillis() - lastClickTime >= 500) {
                            lastClickTime = System.currentTimeMillis();

                            PrivilegeCardBatchRequest request = new PrivilegeCardBatchRequest(type.getBatchId());
                            request.setCallback(new ApiCallback() {
                                @Override
                                public void onError(int errorNo, String message) {
                                    hideLoading();
                                }

                                @Override
                                public void onBeanResult(BGBaseBean bgBaseBean) {
                                    hideLoading();

                                    BGPrivilegeCardTypeBean saleCard = (BGPrivilegeCardTypeBean) bgBaseBean;
                                    HashMap<String, String> properties = new HashMap<>();
                                    properties.put("batchId", saleCard.getBatchId());
                                    EventTracker.trackEvent("特权卡", "特权卡列表", properties);

                                    // Mode 1 marks a card type for sale; request code 3 again
                                    // drives the reload check.
                                    BGWalletCardDetailActivity.startForResult(BGWalletCardActivity.this, 1, saleCard, 3);
                                }
                            });
                            showProgress(BGWalletCardActivity.this, "正在加载");
                            ApiRequest.execute(request, String.valueOf(BGWalletCardActivity.this.hashCode()));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onTitleItemAction(View view, String s, String itemId, String s2) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_TEXT":
                // The right-hand title text opens the list of the user's cards.
                BGWalletCardDetailListActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 3 with result code 100 reloads, and it reloads in non-refresh mode, so
        // the progress dialog shows.
        if (requestCode == 3 && resultCode == 100) {
            loadCards(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_privilege_card_doubt:
                // Opens the card-use rules page in BGWebPageActivity, built from
                // NetConfig.clientSecret plus a fixed path.
                BGWebPageActivity.start(BGWalletCardActivity.this, NetConfig.clientSecret + "/static/html/bikerule/cardUseRule.html", null, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_wallet_card);

        // initViews must run before bindListeners, which uses the views it assigns. loadCards runs
        // last because its callbacks use the adapter, pager and container created there.
        initViews();
        bindListeners();

        loadCards(false);
    }
}
