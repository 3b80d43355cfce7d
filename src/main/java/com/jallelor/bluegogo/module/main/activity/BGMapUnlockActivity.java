/*
 * Hosts the scan and manual-entry unlock screens as two stacked fragment containers, switching
 * between them by visibility and forwarding each one's flash action to the other. Static fields
 * hold the target bike number, the unlock mode and the last bike rejected for distance, so other
 * screens can set them before launch. Results that the unlock progress dialog returns under
 * request 1 become toasts, result dialogs or follow-up prompts. Each follow-up prompt's own
 * request code (2 to 6) routes its answer back into a retry, payment, download or finish. The
 * unpaid-order check runs only after a 1405 result.
 */
package com.jallelor.bluegogo.module.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.BGUserOrderUnpayActivity;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.activity.dialog.BGEnclosureDialogActivity;
import com.jallelor.bluegogo.activity.dialog.BGUnlockDialogActivity;
import com.jallelor.bluegogo.activity.dialog.BGUnlockResultDialogActivity;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.module.main.fragment.UnlockInputFragment;
import com.jallelor.bluegogo.module.main.fragment.UnlockScanFragment;
import com.google.gson.Gson;

import java.util.Map;

public class BGMapUnlockActivity extends LoadingActivity implements UnlockInputFragment.UnlockInputListener,
        UnlockScanFragment.UnlockScanListener {

    /**
     * Public tags that callers pass to showFragment; any other tag leaves both containers
     * unchanged.
     */
    public static String scanFragmentTag = "mUnlockScanFragment";
    public static String inputFragmentTag = "mUnlockInputFragment";
    /**
     * Static, so the target outlives this activity and is shared by every instance; written by
     * setUnlockTarget and read when an unlock dialog is reopened or an enclosure prompt is shown.
     */
    public static String bikeNo = "";
    /**
     * Set to bikeNo only when the server answers 1409; a later retry for the same number then
     * sends disableDistance 1.
     */
    public static String lastBikeNo = "";
    /**
     * Entry mode of the current target; 0 and 1 choose how a 1407 result is shown, and any other
     * value shows nothing for it.
     */
    public static int unlockMode = 0;

    private FrameLayout scanFragmentContainer;
    private FrameLayout inputFragmentContainer;

    private UnlockScanFragment scanFragment;
    private UnlockInputFragment inputFragment;

    /**
     * When true, switching to the input pane also calls the input fragment's switchFlash; it is
     * set from outside through setInputReady.
     */
    private boolean inputReady = false;

    /**
     * Launch with a bike number and a channel; onCreate opens the input pane and fills it only
     * when both extras are non-empty.
     */
    public static void start(Activity activity, String no, String channel) {
        Intent intent = new Intent(activity, BGMapUnlockActivity.class);
        intent.putExtra("bikeNo", no);
        intent.putExtra("channel", channel);
        activity.startActivity(intent);
    }

    /**
     * Stores the target in the static fields without launching anything.
     */
    public static void setUnlockTarget(String no, int type) {
        bikeNo = no;
        unlockMode = type;
    }

    /**
     * Launch without extras, so onCreate leaves both panes as the layout defines them.
     */
    public static void startBare(Activity activity) {
        activity.startActivity(new Intent(activity, BGMapUnlockActivity.class));
    }

    /**
     * 查找未完成订单
     */
    private void checkUnpaidOrder() {
        // The loading indicator is shown before the request and hidden in both callbacks, so
        // either outcome clears it.
        UseStateRequest task = new UseStateRequest();
        task.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                hideLoading();
            }

            @Override
            public void onMapResult(Map<String, ?> map) {
                hideLoading();
                // Only a numeric type is examined; a missing or non-numeric type, or any type
                // other than 6, just hides the loading indicator.
                if (map.containsKey("type") && map.get("type") instanceof Number) {
                    switch (((Number) map.get("type")).intValue()) {
                        case 6:
                            if (map.containsKey("info") && map.get("info") != null) {
                                Gson gson = new Gson();
                                UseStateReceiver.getInstance().setState(6);
                                // Round-trips the untyped info map through JSON to turn it into a
                                // BGOrderBean. The receiver keeps the bean so the request-3 branch
                                // of onActivityResult can open the payment screen with it.
                                UseStateReceiver.getInstance().setInfo(gson.fromJson(gson.toJson(map.get("info")), BGOrderBean.class));
                                // Request code 3 routes this prompt's answer to the payment branch
                                // in onActivityResult.
                                BGCommonDialogActivity.startDialogSmall(BGMapUnlockActivity.this,
                                        null,
                                        "您有未支付订单，支付完成后才能继续使用",
                                        "稍后支付",
                                        "立即支付",
                                        null,
                                        false,
                                        3);
                            }
                            break;
                    }
                }
            }
        });
        showProgress(this, "正在加载订单");
        ApiRequest.request(task);
    }

    @Override
    public void onInputAction(String tag) {
        // Only AC_FLASH is handled: a flash request from the input fragment is applied to the scan
        // fragment, and other tags are ignored.
        switch (tag) {
            case "AC_FLASH":
                scanFragment.switchFlash();
                break;
        }
    }


    //切换fragment
    public void showFragment(String tag, boolean show) {
        // Showing one pane hides the other; a false show flag or an unknown tag changes nothing.
        if (tag.equals(scanFragmentTag) && show) {
            scanFragmentContainer.setVisibility(View.VISIBLE);
            inputFragmentContainer.setVisibility(View.GONE);
        } else if (tag.equals(inputFragmentTag) && show) {
            scanFragmentContainer.setVisibility(View.GONE);
            inputFragmentContainer.setVisibility(View.VISIBLE);
            if (inputReady) inputFragment.switchFlash();
        }
    }

    public void setInputReady(boolean show) {
        inputReady = show;
    }

    public boolean getInputReady() {
        return inputReady;
    }

    @Override
    public void onScanAction(String tag) {
        // Mirror of onInputAction: a flash request from the scan fragment goes to the input
        // fragment.
        switch (tag) {
            case "AC_FLASH":
                inputFragment.switchFlash();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 carries the unlock progress dialog's outcome. Its result code is the server's
        // error code, or 1403 after the dialog's timeout, with the server message in the errorMsg
        // extra.
        if (requestCode == 1) {
            switch (resultCode) {
                case 1048:
                    // Passes the first three characters of bikeNo to the enclosure dialog, so
                    // bikeNo must hold at least three characters here; that dialog answers under
                    // request 4.
                    BGEnclosureDialogActivity.start(this, data.getStringExtra("errorMsg"), bikeNo.substring(0, 3), "取消", "继续解锁", 4);
                    break;
                case 1401:
                    BGUnlockResultDialogActivity.start(this, R.drawable.map_unlock_result_1401, "您有正在使用的单车", "请还车后再换这辆车", "知道了");
                    break;
                case 1402:
                    ToastUtils.show("您有正在解锁的单车");
                    break;
                case 1403:
                    BGCommonDialogActivity.startDialogSmall(this, "解锁失败", "请更换其他小蓝单车使用", "确认", null, null, false, 6);
                    break;
                case 1404:
                    // Refreshes the usage state before returning to the main screen.
                    UseStateReceiver.getInstance().requestState();
                    BGMainActivity.start(this);
                    break;
                case 1405:    // 未完成的订单
                    checkUnpaidOrder();
                    break;
                case 1406:    // 单车正在被使用
                    BGUnlockResultDialogActivity.start(this, R.drawable.map_unlock_result_1406, "此单车正被使用", "再找一辆试试吧", "知道了");
                    break;
                case 1407:    // 单车不存在
                    if (unlockMode == 0) {
                        ToastUtils.show("此单车不存在，请检查单车编号");
                    } else if (unlockMode == 1) {
                        inputFragment.showError("此单车不存在，请检查单车编号");
                    }
                    break;
                case 1408:    // 单车不可用
                    BGUnlockResultDialogActivity.start(this, R.drawable.map_unlock_result_1408, "此单车暂不可用", "再找一辆试试吧", "知道了");
                    break;
                case 1409:    // 距离太远
                    // Remembers this bike so that a retry of the same number asks the server to
                    // skip the distance check.
                    lastBikeNo = bikeNo;
                    BGUnlockResultDialogActivity.start(this, R.drawable.map_unlock_result_1409, "您距离此单车太远", "请到单车附近后再解锁", "知道了");
                    break;
                case 1410:    // 单车已被预约
                    BGUnlockResultDialogActivity.start(this, R.drawable.map_unlock_result_1410, "此单车已被预约", "再找一辆试试", "知道了");
                    break;
                case 1415:    // 解锁码获取失败
                    // Answered under request 2, which retries the unlock when the result is 2.
                    BGCommonDialogActivity.startDialogSmall(this, null, "解锁码获取失败", "取消", "重试", null, false, 2);
                    break;
                case 3519:    // 该单车需要国际版app使用
                    // Answered under request 5, which opens the download page in a browser when
                    // the result is 2.
                    BGCommonDialogActivity.startDialogSmall(this, "此单车需要下载国际版app使用", null, "取消", "去下载", null, false, 5);
                    break;
                default:
                    // Unlisted codes fall back to the server message; nothing is shown when there
                    // is no data or no message.
                    if (null != data && null != data.getStringExtra("errorMsg"))
                        ToastUtils.show(data.getStringExtra("errorMsg"));
                    break;
            }
        } else if (requestCode == 2) {
            // Retry after the 1415 prompt: reopens the unlock dialog for the same bike and mode
            // under request code 1, so its outcome comes back into the branch above. Example: if a
            // 1409 earlier set lastBikeNo to the same number as bikeNo, disableDistance is 1.
            if (resultCode == 2) {
                boolean disableDistance = !TextUtils.isEmpty(lastBikeNo) && bikeNo.equals(lastBikeNo);
                BGUnlockDialogActivity.start(this, bikeNo, unlockMode,
                        1, 1, disableDistance ? 1 : 0);
            }
        } else if (requestCode == 3) {
            // Result 2 from the unpaid-order prompt opens the payment screen with the order stored
            // by checkUnpaidOrder, then closes this screen.
            if (resultCode == 2) {
                BGUserOrderUnpayActivity.start(this, (BGOrderBean) UseStateReceiver.getInstance().getInfo());
                finish();
            }
        } else if (requestCode == 4) {
            if (resultCode == 1)    // 接着试
            {
                // Continuing after the enclosure prompt reopens the dialog the same way as request
                // 2, but passes 0 where that branch passes 1.
                boolean disableDistance = !TextUtils.isEmpty(lastBikeNo) && bikeNo.equals(lastBikeNo);
                BGUnlockDialogActivity.start(this, bikeNo, unlockMode,
                        1, 0, disableDistance ? 1 : 0);
            }
        } else if (requestCode == 5) {
            if (resultCode == 2) {
                Intent intent = new Intent();
                // Hands the page to whichever app handles ACTION_VIEW for a web URI.
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://www.bikeshare.example/us/");
                intent.setData(uri);
                startActivity(intent);
            }
        } else if (requestCode == 6) {
            // The 1403 failure prompt closes this screen whatever result it returns.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        scanFragmentContainer = (FrameLayout) findViewById(R.id.scan_fragment_container);
        inputFragmentContainer = (FrameLayout) findViewById(R.id.input_fragment_container);

        // Both fragments are created and attached up front; only the visibility of their
        // containers decides which one is seen.
        scanFragment = new UnlockScanFragment();
        scanFragment.setListener(this);
        inputFragment = new UnlockInputFragment();
        inputFragment.setListener(this);

        getFragmentManager().beginTransaction().replace(R.id.scan_fragment_container, scanFragment).commit();
        getFragmentManager().beginTransaction().replace(R.id.input_fragment_container, inputFragment).commit();

        // Both extras must be non-empty. The values are set on the fragment objects right away,
        // even though the transactions committed above run later.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("bikeNo"))
                && !TextUtils.isEmpty(getIntent().getStringExtra("channel"))) {
            showFragment(BGMapUnlockActivity.inputFragmentTag, true);
            inputFragment.setBikeNo(getIntent().getStringExtra("bikeNo"));
            inputFragment.setChannel(getIntent().getStringExtra("channel"));
        }
    }

}
