/*
 * Scans QR codes with a decorated barcode view and hands a bike number back to the hosting
 * activity. onCreateView starts the laser animation and continuous decoding, with this fragment as
 * the callback. Each decode pauses scanning and schedules a resume 3 s later. It then either
 * finishes the activity with the number or shows a dialog. Torch state arrives through the
 * TorchListener callbacks, and onPause and onResume pause and resume the camera with the
 * fragment's lifecycle.
 */
package com.jallelor.bluegogo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

public class ScanFragment extends BaseFragment implements DecoratedBarcodeView.TorchListener, BarcodeCallback{

    private ImageView laserView;
    private DecoratedBarcodeView barcodeView;
    private ImageView flashButton;

    /**
     * Changed only by onTorchOn and onTorchOff, so it follows what the barcode view reports rather
     * than button taps.
     */
    private Boolean flashOn = false;

    /**
     * The button image changes at once, while flashOn flips only when the torch callback arrives.
     */
    public void toggleFlash() {
        if(!flashOn) {
            barcodeView.setTorchOn();
            flashButton.setImageResource(R.mipmap.common_scan_flash_on);
        } else {
            barcodeView.setTorchOff();
            flashButton.setImageResource(R.mipmap.common_scan_flash_off);
        }
    }

    @Override
    public synchronized void barcodeResult(BarcodeResult result) {
        // Stops further decodes while this result is handled. The posted task restarts continuous
        // decoding after 3000 ms, whatever the outcome below.
        barcodeView.getBarcodeView().stopDecoding();
        // resume scanning after a short pause
        barcodeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                barcodeView.decodeContinuous(ScanFragment.this);
            }
        }, 3000);
        // Accepts only text that starts with the http or https form of one site prefix and
        // contains "no=".
        if((result.getText().startsWith("https://www.rideshare.example/") || result.getText().startsWith("http://www.rideshare.example/")) && result.getText().contains("no=")){
            try {
                // Takes exactly nine characters after the first "no=": "...no=123456789&x" yields
                // 123456789. With fewer than nine characters left, substring throws
                // StringIndexOutOfBoundsException, and the catch shows the same dialog as a
                // rejected code.
                String no = result.getText().substring(result.getText().indexOf("no=") + 3, result.getText().indexOf("no=") + 12);
                Intent intent = new Intent();
                intent.putExtra("no", no);
                // Result code 1 with the extra "no" goes back to the caller of the activity, which
                // then closes.
                getActivity().setResult(1, intent);
                getActivity().finish();
            } catch (Exception e){
                BGCommonDialogActivity.startDialog(getActivity(), null, "请扫描快骑二维码", "知道了", null, null,0);
            }
        } else {
            BGCommonDialogActivity.startDialog(getActivity(), null, "请扫描快骑二维码", "知道了", null, null,0);
        }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }

    @Override
    public void onTorchOn() {
        flashOn = true;
    }

    @Override
    public void onTorchOff() {
        flashOn = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_scan, null);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.map_scan_laser_anim);
        laserView = (ImageView) view.findViewById(R.id.iv_laser);
        laserView.startAnimation(animation);
        barcodeView = (DecoratedBarcodeView)view.findViewById(R.id.zxing_barcode_scanner);
        barcodeView.setTorchListener(this);
        // Starts decoding with this fragment as the BarcodeCallback; barcodeResult is the only
        // place that stops and restarts it.
        barcodeView.decodeContinuous(this);
        flashButton = (ImageView) view.findViewById(R.id.iv_flash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }
}
