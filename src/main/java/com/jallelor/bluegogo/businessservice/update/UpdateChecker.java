/*
 * Asks the server for version information and shows the update dialog, with extra feedback when
 * the user started the check. The constructor prepares a blocking progress dialog only in manual
 * mode. checkUpdate shows that dialog before sending the request and dismisses it in both callback
 * paths.
 */
package com.jallelor.bluegogo.businessservice.update;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jallelor.bluegogo.account.request.VersionUpdateRequest;
import com.jallelor.bluegogo.activity.dialog.BGUpdateDialogActivity;
import com.jallelor.bluegogo.bean.BGVersionBean;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.util.DialogFactory;
import com.jallelor.bluegogo.util.VersionCheckHelper;

public class UpdateChecker {

    private Activity activity;
    private boolean manual;
    private ProgressDialog progressDialog;

    public UpdateChecker(Activity activity, boolean manual) {
        this.activity = activity;
        this.manual = manual;

        // The progress dialog exists only when manual is true, and every use of it below is
        // guarded by the same flag.
        if (this.manual) {
            progressDialog = DialogFactory.newProgressDialog(this.activity);
            progressDialog.setMessage("正在检查新版本");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void checkUpdate() {
        if (manual) {
            // Shown before the request is sent so that it covers the whole wait. It is not
            // cancelable, so it stays until a callback dismisses it.
            progressDialog.show();
        }

        VersionUpdateRequest request = new VersionUpdateRequest();
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int googType, String googMsg) {
                // A failed request is silent in both modes apart from closing the progress dialog.
                if (manual) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onBeanResult(BGBaseBean result) {
                if (manual) {
                    progressDialog.dismiss();

                    // A manual check treats a null result as no newer version and shows a toast.
                    // Otherwise it shows the update dialog without the state or force checks that
                    // an automatic check applies.
                    if (result == null) {
                        ToastUtils.show("已是最新版本");
                        return;
                    }
                    BGVersionBean bean = (BGVersionBean)result;
                    BGUpdateDialogActivity.start(activity, bean);
                } else {
                    // An automatic check only prompts when UseStateReceiver reports state 0. A
                    // forced update, where isforce is 1, always shows the dialog; otherwise
                    // VersionCheckHelper decides.
                    if (result != null && UseStateReceiver.getInstance().getState() == 0) {
                        BGVersionBean bean = (BGVersionBean) result;
                        if (bean.getIsforce() == 1) {
                            BGUpdateDialogActivity.start(activity, bean);
                        } else {
                            if (VersionCheckHelper.shouldShowUpdate(activity, bean.getVersion())) {
                                BGUpdateDialogActivity.start(activity, bean);
                            }
                        }
                    }
                }
            }
        });
        ApiRequest.request(request);
    }
}
