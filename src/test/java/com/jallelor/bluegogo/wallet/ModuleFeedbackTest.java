/*
 * Drives the feedback module's screens under Robolectric, starting each one through its own static
 * start() from a bare caller Activity and launching the intent that start records. Child screens
 * (the type dialog, scanner, picture picker and amount dialog) are launched the same way, and
 * their result code and data are handed back to the opener with receiveResult. This mirrors the
 * result round-trip the platform would do. Each test then checks what the Store received for the
 * signed-in user, or that it received nothing. The helpers read the store, user and caller fields,
 * so signIn must run first, which @Before ensures for every test.
 */
package com.jallelor.bluegogo.wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.fragment.ScanFragment;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
import com.jallelor.bluegogo.module.user.feedback.activity.BGFeedbackActivity;
import com.jallelor.bluegogo.module.user.feedback.activity.BGFeedbackAmountDialogActivity;
import com.jallelor.bluegogo.module.user.feedback.activity.BGFeedbackLockActivity;
import com.jallelor.bluegogo.module.user.feedback.activity.BGFeedbackLockDetailActivity;
import com.jallelor.bluegogo.module.user.feedback.activity.BGFeedbackScanActivity;
import com.jallelor.bluegogo.module.user.feedback.activity.BGFeedbackTypeDialogActivity;
import com.jallelor.bluegogo.stubserver.Store;
import com.jallelor.bluegogo.widget.PhotoPickerView;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/** The module's feedback screens, started by their own start() from a screen, as their module callers do. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ModuleFeedbackTest {

    /**
     * Replaced for every test by signIn, so feedbacks recorded by one test are not seen by the
     * next.
     */
    private Store store;
    private Store.User user;
    private Activity caller;

    @Before
    public void signIn() throws Exception {
        store = AppHarness.start().getStore();
        user = AppHarness.signIn();
        // A plain Activity, built and set up so that the screens' start() calls can use it as a
        // context and leave their intents on its shadow.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Robolectric removes the intent from the activity's queue as it returns it, so each started
     * screen can be read only once, and null means nothing more was started.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private BGFeedbackActivity openFeedback(String bikeNo, String entrance) throws Exception {
        // The third argument is always null here; only the bike number and the entrance vary
        // between tests.
        BGFeedbackActivity.start(caller, bikeNo, null, entrance);
        BGFeedbackActivity feedback = AppHarness.launch(nextStarted(caller));
        // Returns only after the first type chip is visible, that is, once the types are loaded;
        // the chip and submit clicks in the tests depend on that.
        AppHarness.await(() -> feedback.findViewById(R.id.tv_type_1).getVisibility() == View.VISIBLE);
        return feedback;
    }

    private BGFeedbackLockActivity openLockReport(long orderId) throws Exception {
        // The bike number is fixed; only the order id varies, and the detail and second-report
        // tests look the report up by it.
        BGFeedbackLockActivity.start(caller, "755000103", orderId);
        BGFeedbackLockActivity report = AppHarness.launch(nextStarted(caller));
        RecyclerView amounts = (RecyclerView) report.findViewById(R.id.rv_feedback_amount_select);
        // The screen is ready once its three amount tiles are bound; index 1 and the last tile,
        // index 2, are the ones the tests press.
        AppHarness.await(() -> amounts.getChildCount() == 3);
        return report;
    }

    /** A picture file as a gallery hands it over. */
    private static File picture(int color) throws Exception {
        // Naming the file after the colour keeps picks of different colours in separate files; a
        // second pick of the same colour would overwrite the first.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + color + ".png");
        // A single flat colour gives a small image whose bytes differ for each colour, which the
        // two-photo test relies on.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100 for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void feedbackWithATypeFromTheDialogAScannedBikeAndAPhotoIsKeptWithItsEntrance() throws Exception {
        // With no bike number the number field stays editable and the scan icon is shown, which
        // the scan step below needs.
        BGFeedbackActivity feedback = openFeedback(null, "7");
        // eight types: the sixth chip opens the dialog with the types beyond the fifth
        feedback.findViewById(R.id.tv_type_6).performClick();
        // The dialog was started by the feedback screen, so its intent is read from that screen's
        // shadow and not from the caller's.
        Intent typesIntent = nextStarted(feedback);
        BGFeedbackTypeDialogActivity types = AppHarness.launch(typesIntent);
        ListView typeList = (ListView) types.findViewById(R.id.lv_type);
        // Index 2 of the dialog is the third type after the fifth chip, which is the eighth type.
        assertEquals("Other", typeList.getAdapter().getItem(2));
        typeList.performItemClick(null, 2, 2);
        types.findViewById(R.id.tv_confirm).performClick();
        // Only the result code is passed back, with no data intent.
        shadowOf(feedback).receiveResult(typesIntent, shadowOf(types).getResultCode(), null);

        feedback.findViewById(R.id.iv_scan).performClick();
        Intent scanIntent = nextStarted(feedback);
        BGFeedbackScanActivity scan = AppHarness.launch(scanIntent);
        ScanFragment scanner = (ScanFragment) scan.getFragmentManager().findFragmentById(R.id.scan_fragment_container);
        // The decoded QR text goes straight to the fragment's barcode callback, so no camera is
        // involved, and the bike number comes from the "no" query parameter.
        scanner.barcodeResult(new BarcodeResult(new Result("https://www.rideshare.example/app?no=755000102", null, null, BarcodeFormat.QR_CODE), null));
        shadowOf(feedback).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("755000102", ((EditText) feedback.findViewById(R.id.et_no)).getText().toString());

        feedback.findViewById(R.id.iv_upload_1).performClick();
        // The upload icon opens a popup window, and its picture entry starts the picker whose
        // result the next line supplies.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_picture).performClick();
        // The picked image is handed back as a file URI, as a gallery app would return it.
        shadowOf(feedback).receiveResult(nextStarted(feedback), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Color.BLUE))));

        feedback.findViewById(R.id.tv_submit).performClick();
        // The screen finishes only after a successful submit, so the store can be read right after
        // this wait.
        AppHarness.await(feedback::isFinishing);
        // The store held no feedback before this test, so index 0 is the one just sent.
        Store.Feedback sent = store.getFeedbacks(user).get(0);
        assertEquals("Other", sent.type.typeDes);
        assertEquals("755000102", sent.no);
        assertEquals("7", sent.entrance);
        assertEquals(1, sent.photos.size());
    }

    @Test
    public void aPassedBikeNumberIsLockedAndATypeNeedingADescriptionAndAPhotoRefusesNone() throws Exception {
        // Passing a bike number disables the number field and hides the scan icon, as the next
        // three assertions check.
        BGFeedbackActivity feedback = openFeedback("755000102", "1");
        EditText no = (EditText) feedback.findViewById(R.id.et_no);
        assertEquals("755000102", no.getText().toString());
        assertFalse(no.isEnabled());
        assertEquals(View.GONE, feedback.findViewById(R.id.iv_scan).getVisibility());

        // The second type needs both a description and a photo. The description is checked first:
        // the first toast comes with neither filled in, and the second only after text is added.
        feedback.findViewById(R.id.tv_type_2).performClick();
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请添加问题描述", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("The chain is off");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请添加问题照片", ShadowToast.getTextOfLatestToast());
        // Neither refused submit reached the server.
        assertTrue(store.getFeedbacks(user).isEmpty());
    }

    @Test
    public void theAmountDialogReturnsTheChosenAmount() throws Exception {
        BGFeedbackLockActivity report = openLockReport(4242L);
        // the last tile is "other amount"
        ((RecyclerView) report.findViewById(R.id.rv_feedback_amount_select)).getChildAt(2).performClick();
        Intent amountIntent = nextStarted(report);
        BGFeedbackAmountDialogActivity dialog = AppHarness.launch(amountIntent);
        RecyclerView all = (RecyclerView) dialog.findViewById(R.id.rv_feedback_amount_select);
        // The dialog lists six amounts once loaded; the tile at index 3 returns 400 in the
        // "current_amount" extra.
        AppHarness.await(() -> all.getChildCount() == 6);
        all.getChildAt(3).findViewById(R.id.tv_amount).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(400, shadowOf(dialog).getResultIntent().getIntExtra("current_amount", 0));
        shadowOf(report).receiveResult(amountIntent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // The submit button is enabled once an amount has come back from the dialog.
        assertTrue(report.findViewById(R.id.tv_feedback_submit).isEnabled());
    }

    @Test
    public void aLockProblemIsSentWithItsPhotoAndFollowedUntilHandled() throws Exception {
        BGFeedbackLockActivity report = openLockReport(4242L);
        ((RecyclerView) report.findViewById(R.id.rv_feedback_amount_select)).getChildAt(1).performClick();
        // a photo from the gallery, which the picker keeps as a file on the device's storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The picker stores its copy in the public pictures directory, so external storage is
        // marked mounted and the directory created before picking.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // The first PhotoPickerView in the window; each of its first row's children is one photo
        // slot.
        PhotoPickerView photos = AppHarness.findViews(report.getWindow().getDecorView(), PhotoPickerView.class).get(0);
        ((ViewGroup) photos.getChildAt(0)).getChildAt(0).performClick();
        // Item 1 of the picker's choice dialog starts the picture-picking screen answered on the
        // next line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(report).receiveResult(nextStarted(report), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Color.BLUE))));
        // The bytes of the picker's stored copy are kept, so they can be compared with what the
        // server received.
        byte[] photo = Files.readAllBytes(Paths.get(photos.getSelectedFiles().get(0)));
        // a second pick, which the media store doesn't know either, is kept as its own photo
        ((ViewGroup) photos.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(report).receiveResult(nextStarted(report), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Color.RED))));
        byte[] second = Files.readAllBytes(Paths.get(photos.getSelectedFiles().get(1)));
        // The two picks differ in colour, so equal bytes here would mean the second photo replaced
        // or repeated the first.
        assertFalse(Arrays.equals(photo, second));

        report.findViewById(R.id.tv_feedback_submit).performClick();
        // A one-element array lets the lambda below keep the intent it polls for.
        Intent[] next = new Intent[1];
        // After a successful submit the report screen starts its detail screen; await keeps
        // polling until that intent appears.
        AppHarness.await(() -> (next[0] = nextStarted(report)) != null);
        // The feedback is stored under the order id, passed as 4242L and looked up as the string
        // "4242".
        Store.Feedback sent = store.getFeedback(user, "4242");
        // 200 is the amount of the tile at index 1, chosen above.
        assertEquals(200, sent.userPrice);
        // The entrance "3" comes from the lock report screen itself, since its start() takes none.
        assertEquals("3", sent.entrance);
        // The photos reach the server in the order they were picked.
        assertArrayEquals(photo, sent.photos.get(0));
        assertArrayEquals(second, sent.photos.get(1));

        BGFeedbackLockDetailActivity detail = AppHarness.launch(next[0]);
        // The handling result stays hidden until the server has handled the report.
        assertEquals(View.GONE, detail.findViewById(R.id.cv_handle_result).getVisibility());
        // the screen asks again every 15 s on its own timer; the stand-in handles the report after a minute
        store.advanceClock(61000);
        // 25000 ms leaves room for one 15 s polling round and the answer that follows.
        AppHarness.await(() -> detail.findViewById(R.id.cv_handle_result).getVisibility() == View.VISIBLE, 25000);
        assertEquals("Can't lock the bike: settled at 2.0 yuan.", ((TextView) detail.findViewById(R.id.tv_handle_result)).getText().toString());
    }

    @Test
    public void aSecondLockReportOnTheRideEndsTheScreenWithTheRideStateRefreshed() throws Exception {
        // An earlier report for order "77" with type "22", price 100, no description and no
        // photos, made during a ride on the same bike.
        store.addFeedback(user, "755000103", store.getFeedbackType("22"), "", "77", 100, new ArrayList<byte[]>());
        store.startRide(user, store.getBike("755000103"));
        BGFeedbackLockActivity report = openLockReport(77L);
        ((RecyclerView) report.findViewById(R.id.rv_feedback_amount_select)).getChildAt(1).performClick();
        report.findViewById(R.id.tv_feedback_submit).performClick();
        // Here the screen finishes without starting the detail screen, as the null check below
        // confirms.
        AppHarness.await(report::isFinishing);
        // Waits until the shared UseStateReceiver instance reports state 3 after the refresh.
        AppHarness.await(() -> UseStateReceiver.getInstance().getState() == 3);
        assertNull(nextStarted(report));
        // Still one feedback: the second report added none.
        assertEquals(1, store.getFeedbacks(user).size());
    }
}
