/*
 * Runs a camera barcode view that decodes one code at a time. Each result stops decoding and
 * schedules the next single decode three seconds later. It then either opens the unlock dialog for
 * the bike number cut from the scanned link, or shows a dialog asking for the right code. The
 * torch is switched through the barcode view, whose on and off callbacks keep flashOn up to date.
 * The flash button also tells the host, so the input fragment's icon can follow. Camera work
 * follows the fragment's pause and resume, and the switch to typed input casts the host to
 * BGMapUnlockActivity.
 */
package com.jallelor.bluegogo.module.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.dialog.BGUnlockDialogActivity;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.module.main.activity.BGMapUnlockActivity;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * Scan half of the unlock screen: reads a bike QR code with the camera and starts the unlock of
 * that bike (method 0); the result comes back to BGMapUnlockActivity under request code 1.
 */
public class UnlockScanFragment extends BaseFragment implements DecoratedBarcodeView.TorchListener, BarcodeCallback {

    public interface UnlockScanListener {
        void onScanAction(String tag);
    }

    private UnlockScanListener listener;

    private ImageView laserView;
    private DecoratedBarcodeView barcodeView;
    private ImageView flashButton;

    private Boolean flashOn = false;

    public void setListener(UnlockScanListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the torch on or off. flashOn follows the torch callbacks, the icon is swapped at once.
     */
    public void switchFlash() {
        // Needs the view, because barcodeView and flashButton are null before onCreateView. The
        // choice depends on the state last reported by the torch callbacks, not on the previous
        // tap.
        if (!flashOn) {
            barcodeView.setTorchOn();
            flashButton.setImageResource(R.mipmap.common_scan_flash_on);
        } else {
            barcodeView.setTorchOff();
            flashButton.setImageResource(R.mipmap.common_scan_flash_off);
        }
    }

    @Override
    public synchronized void barcodeResult(BarcodeResult result) {
        // Decoding is stopped here and restarted only by the delayed decodeSingle below, 3000 ms
        // later, whatever this scan's outcome.
        barcodeView.getBarcodeView().stopDecoding();
        // resume scanning after a short pause
        barcodeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                barcodeView.decodeSingle(UnlockScanFragment.this);
            }
        }, 3000);
        // Only text that starts with the expected site prefix, over http or https, and also
        // contains no= is accepted. Anything else gets the same hint dialog as a failed cut.
        if ((result.getText().startsWith("https://www.rideshare.example/") || result.getText().startsWith("http://www.rideshare.example/")) && result.getText().contains("no=")) {
            // The try catches the substring failure when fewer than nine characters follow the
            // first no=. For example, text ending in no=12345 throws and falls through to the hint
            // dialog.
            try {
                // The 9 characters after the first "no=" are the bike number.
                String no = result.getText().substring(result.getText().indexOf("no=") + 3, result.getText().indexOf("no=") + 12);
                // Records the target with method 0. The number is then compared with the last bike
                // number to set the dialog's distance flag, as the typed path does with method 1.
                BGMapUnlockActivity.setUnlockTarget(no, 0);
                boolean disableDistance = !TextUtils.isEmpty(BGMapUnlockActivity.lastBikeNo) && no.equals(BGMapUnlockActivity.lastBikeNo);
                BGUnlockDialogActivity.start(getActivity(), no, 0, 1, 1, disableDistance ? 1 : 0);
            } catch (Exception e) {
                BGCommonDialogActivity.startDialog(getActivity(), null, "请扫描快骑二维码", "知道了", null, null, 0);
            }
        } else {
            BGCommonDialogActivity.startDialog(getActivity(), null, "请扫描快骑二维码", "知道了", null, null, 0);
        }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }

    @Override
    public void onTorchOn() {
        // Written only by the barcode view's callbacks, so switchFlash reads the torch state the
        // view reported.
        flashOn = true;
    }

    @Override
    public void onTorchOff() {
        flashOn = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unlock_scan, null);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.map_scan_laser_anim);
        laserView = (ImageView) view.findViewById(R.id.iv_laser);
        laserView.startAnimation(animation);
        barcodeView = (DecoratedBarcodeView) view.findViewById(R.id.zxing_barcode_scanner);
        // Registers this fragment for the torch callbacks that keep flashOn current.
        barcodeView.setTorchListener(this);
        // Starts the first single decode. Later ones are started only from barcodeResult.
        barcodeView.decodeSingle(this);
        flashButton = (ImageView) view.findViewById(R.id.iv_flash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFlash();
                // the input half shows the same flash state
                if (listener != null) {
                    listener.onScanAction("AC_FLASH");
                }
            }
        });
        // Switching to typed input goes through the host's showFragment, using the input
        // fragment's tag.
        view.findViewById(R.id.tv_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BGMapUnlockActivity) getActivity()).showFragment(BGMapUnlockActivity.inputFragmentTag, true);
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The barcode view's camera and decoding pause while the fragment is paused and start
        // again in onResume.
        barcodeView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }
}
