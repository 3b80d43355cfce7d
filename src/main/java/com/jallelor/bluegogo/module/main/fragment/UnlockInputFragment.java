/*
 * Lets the user type a bike number, and enables confirm only at the required length. On confirm it
 * records the number as the unlock target in BGMapUnlockActivity and opens BGUnlockDialogActivity.
 * setBikeNo can push a number in from outside, before or after the view exists. The flash icon is
 * kept in step with the scan fragment through the listener callback. Switching to scanning casts
 * the host to BGMapUnlockActivity, so the fragment only works inside that activity.
 */
package com.jallelor.bluegogo.module.main.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.dialog.BGUnlockDialogActivity;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.libcommon.utils.TextUtil;
import com.jallelor.bluegogo.module.main.activity.BGMapUnlockActivity;

/**
 * Input half of the unlock screen: the bike number is typed (9 characters) and its unlock is
 * started (method 1); the result comes back to BGMapUnlockActivity under request code 1.
 */
public class UnlockInputFragment extends BaseFragment {

    /**
     * The host implements this to hear actions from this fragment. The only tag sent here is
     * AC_FLASH.
     */
    public interface UnlockInputListener {
        void onInputAction(String tag);
    }

    private UnlockInputListener listener;

    private EditText bikeNoEdit;
    private TextView errorView;
    private TextView confirmView;
    private ImageView flashButton;

    /**
     * This is icon state only. It is kept even while there is no view, so onCreateView can draw
     * the matching icon.
     */
    private boolean flashOn = false;
    private String bikeNo;
    /**
     * Third-party channel the screen was opened with; the unlock dialog takes none.
     */
    private String channel;

    public void setListener(UnlockInputListener listener) {
        this.listener = listener;
    }

    /**
     * May be called before the view exists; the number is then filled in by onCreateView.
     */
    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
        if (bikeNoEdit != null) {
            bikeNoEdit.setText(bikeNo);
            // Puts the cursor after the last character, so further typing appends.
            bikeNoEdit.setSelection(bikeNoEdit.getText().length());
        }
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Needs the view, because errorView is null before onCreateView. The error stays visible until
     * the text next changes.
     */
    public void showError(String error) {
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the flash icon; the torch itself belongs to the scan half.
     */
    public void switchFlash() {
        flashOn = !flashOn;
        if (flashButton != null) {
            flashButton.setImageResource(flashOn ? R.mipmap.common_scan_flash_on : R.mipmap.common_scan_flash_off);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unlock_input, null);
        bikeNoEdit = (EditText) view.findViewById(R.id.et_no);
        errorView = (TextView) view.findViewById(R.id.tv_error);
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        flashButton = (ImageView) view.findViewById(R.id.iv_flash);
        // Draws the icon from flashOn, which switchFlash may have flipped while no view existed.
        flashButton.setImageResource(flashOn ? R.mipmap.common_scan_flash_on : R.mipmap.common_scan_flash_off);

        // The 9 passed here matches the length the confirm button waits for below.
        TextUtil.addInputFilter(bikeNoEdit, 9, true, true);
        bikeNoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides a shown error. Confirm is enabled only at exactly nine
                // characters, so 8 or 10 both leave it disabled.
                errorView.setVisibility(View.GONE);
                confirmView.setEnabled(s.length() == 9);
            }
        });
        // Confirm is disabled before the stored number is filled in. The watcher is already
        // attached, so setText fires afterTextChanged, which enables confirm again if that number
        // has nine characters.
        confirmView.setEnabled(false);
        if (!TextUtils.isEmpty(bikeNo)) {
            bikeNoEdit.setText(bikeNo);
            bikeNoEdit.setSelection(bikeNoEdit.getText().length());
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String no = bikeNoEdit.getText().toString();
                BGMapUnlockActivity.setUnlockTarget(no, 1);
                // disableDistance is true only when the typed number equals the last bike number
                // BGMapUnlockActivity keeps. It reaches the dialog as its last argument, 1 or 0.
                boolean disableDistance = !TextUtils.isEmpty(BGMapUnlockActivity.lastBikeNo) && no.equals(BGMapUnlockActivity.lastBikeNo);
                BGUnlockDialogActivity.start(getActivity(), no, 1, 1, 1, disableDistance ? 1 : 0);
            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFlash();
                // the scan half switches the torch
                if (listener != null) {
                    listener.onInputAction("AC_FLASH");
                }
            }
        });
        // Switching to the scan half goes through the host's showFragment, using the scan
        // fragment's tag.
        view.findViewById(R.id.tv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BGMapUnlockActivity) getActivity()).showFragment(BGMapUnlockActivity.scanFragmentTag, true);
            }
        });
        return view;
    }
}
