/*
 * Walks the user through changing their phone number by swapping three reused fragments in a
 * single container. When the intent's "authenticated" flag is true the flow starts with verifying
 * the old number; otherwise it starts directly on entering the new one. The activity implements
 * both fragment listener interfaces, so the fragments call back into verifyOldMobile,
 * bindNewMobile and goBack. The old number and code stored by verifyOldMobile are sent again by
 * bindNewMobile, and a successful bind sets bound and shows the success fragment.
 */
package com.jallelor.bluegogo.module.user.changemobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.module.user.changemobile.fragment.ChangeSuccessFragment;
import com.jallelor.bluegogo.module.user.changemobile.fragment.NewMobileFragment;
import com.jallelor.bluegogo.module.user.changemobile.fragment.VerifyOldMobileFragment;
import com.jallelor.bluegogo.module.user.changemobile.request.BindNewMobileRequest;
import com.jallelor.bluegogo.module.user.changemobile.request.VerifyOldMobileRequest;

import java.util.Map;

/**
 * 绑定或修改手机号码
 *
 */
public class BGChangeMobileActivity extends LoadingActivity implements VerifyOldMobileFragment.OldMobileVerifyListener, NewMobileFragment.NewMobileListener {
    private FrameLayout fragmentContainer;
    private VerifyOldMobileFragment verifyFragment;
    private NewMobileFragment newMobileFragment;
    private ChangeSuccessFragment successFragment;

    /**
     * Read from the launching intent; it decides both the first fragment shown and whether goBack
     * returns to verification or closes the activity.
     */
    private boolean authenticated;
    /**
     * Set only after a successful bind, and checked in onBackPressed.
     */
    private boolean bound;

    //用户输入的旧手机号码
    private String oldMobile = "";
    //用户输入旧手机的验证码
    private String oldCode = "";

    /**
     * The boolean travels as the "authenticated" extra that onCreate reads back.
     */
    public static void start(Activity activity, boolean authenticated) {
        Intent intent = new Intent(activity, BGChangeMobileActivity.class);
        intent.putExtra("authenticated", authenticated);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        // Defaults to false when the extra is missing, so a plain launch begins at the new-number
        // step.
        authenticated = getIntent().getBooleanExtra("authenticated", false);
        initFragments();
    }

    private void initFragments() {
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        // Each fragment is created once and reused by every later replace, so the listeners set
        // below stay attached across step changes.
        verifyFragment = new VerifyOldMobileFragment();
        newMobileFragment = new NewMobileFragment();
        successFragment = new ChangeSuccessFragment();

        verifyFragment.setListener(this);
        newMobileFragment.setListener(this);

        // For example, authenticated true shows verifyFragment first, and false shows
        // newMobileFragment first.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, authenticated ? verifyFragment : newMobileFragment)
                .commit();
    }

    /**
     * 验证用户输入的旧手机号码
     *
     * @param username 用户输入的旧手机号码
     * @param code     用户输入的验证码
     */
    @Override
    public void verifyOldMobile(final String username, final String code) {
        // These are stored before the request runs, so a failed attempt still leaves them set
        // until the next attempt overwrites them.
        oldMobile = username;
        oldCode = code;
        // Each callback branch calls hideLoading so this progress dialog is closed on both success
        // and error.
        showProgress(BGChangeMobileActivity.this, "加载中");

        VerifyOldMobileRequest verifyOldMobileRequest = new VerifyOldMobileRequest(username, code);
        verifyOldMobileRequest.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                hideLoading();
                // Verification errors appear as a toast, while bind errors are shown inside the
                // new-number fragment.
                ToastUtils.show(message);
            }

            @Override
            public void onStringMapResult(Map<String, String> map) {
                hideLoading();
                // The flow moves on to the new-number step only after a successful response; the
                // returned map is not read.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, newMobileFragment)
                        .commit();
            }
        });
        ApiRequest.execute(verifyOldMobileRequest, String.valueOf(hashCode()));
    }

    /**
     * 将新手机号与之前验证过的旧手机号绑定
     *
     * @param username 新手机号码
     * @param code     验证码
     */
    @Override
    public void bindNewMobile(String username, String code) {
        showProgress(BGChangeMobileActivity.this, "加载中");

        // The new number and code are sent together with the old pair saved by verifyOldMobile.
        BindNewMobileRequest request = new BindNewMobileRequest(username, code, oldMobile, oldCode);
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                hideLoading();
                newMobileFragment.showError(message);
            }

            @Override
            public void onStringMapResult(Map<String, String> map) {
                hideLoading();
                // This marks the bind as done, so a later back press also reaches the success
                // fragment.
                bound = true;
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, successFragment)
                        .commit();
            }
        });
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    /**
     * 上一步
     */
    @Override
    public void goBack() {
        // With authentication the previous step is verification; without it the new-number step is
        // the first step, so going back leaves the activity.
        if (authenticated) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, verifyFragment)
                    .commit();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and the success fragment's handler is called only
        // after a successful bind.
        super.onBackPressed();
        if (bound) {
            successFragment.handleBackPressed();
        }
    }
}
