/*
 * Tests the two feedback forms: the general one opened from the main screen's drawer, and the
 * lock-problem report started for a bike number and a ride id. Each test starts the harness and
 * signs in beforehand. Each child screen (type dialog, scanner, amount dialog) is launched from
 * its captured intent, driven, and has its result handed back with receiveResult, as the system
 * does; the gallery pick's result is built by the test. What reached the server is then read back
 * from the Store by user, or by user and ride id.
 */
package com.jallelor.bluegogo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.BGUserFeedbackActivity;
import com.jallelor.bluegogo.activity.BGUserFeedbackDetailActivity;
import com.jallelor.bluegogo.activity.BGUserFeedbackLockExceptionActivity;
import com.jallelor.bluegogo.activity.BGUserFeedbackScanActivity;
import com.jallelor.bluegogo.activity.dialog.BGUserFeedbackAmountDialogActivity;
import com.jallelor.bluegogo.activity.dialog.BGUserFeedbackTypeDialogActivity;
import com.jallelor.bluegogo.fragment.ScanFragment;
import com.jallelor.bluegogo.stubserver.Store;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FeedbackTest {

    private Store store;
    /**
     * The signed-in user of the running test; the feedback the app sends is read back under this
     * user.
     */
    private Store.User user;

    @Before
    public void signIn() throws Exception {
        store = AppHarness.start().getStore();
        user = AppHarness.signIn();
    }

    /** Opens the feedback screen from the main screen's drawer and waits for the types. */
    private BGUserFeedbackActivity openFeedback(BGMainActivity main) throws Exception {
        main.findViewById(R.id.ll_feedback).performClick();
        // The drawer click only records the started intent, so the feedback screen is launched
        // from it.
        BGUserFeedbackActivity feedback = AppHarness.launch(shadowOf(main).getNextStartedActivity());
        // The chips are filled from types the server sends, so this waits until the first one is
        // visible.
        AppHarness.await(() -> feedback.findViewById(R.id.tv_type_1).getVisibility() == View.VISIBLE);
        return feedback;
    }

    /** The intent of the next activity the app started. */
    private static Intent nextStarted(Activity activity) {
        // Returns null when nothing new has started; the last test relies on this to check that no
        // detail screen opened.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void feedbackWithATypeFromTheDialogAScannedBikeAndAPhotoIsSent() throws Exception {
        BGUserFeedbackActivity feedback = openFeedback(AppHarness.launchApp());
        assertEquals("Can't unlock", ((TextView) feedback.findViewById(R.id.tv_type_1)).getText().toString());

        // the sixth chip opens the dialog with the types beyond the fifth
        feedback.findViewById(R.id.tv_type_6).performClick();
        Intent typesIntent = nextStarted(feedback);
        BGUserFeedbackTypeDialogActivity types = AppHarness.launch(typesIntent);
        ListView typeList = (ListView) types.findViewById(R.id.lv_type);
        // The dialog lists three types; picking position 2 makes the submitted type "Other".
        assertEquals(3, typeList.getAdapter().getCount());
        typeList.performItemClick(null, 2, 2);
        types.findViewById(R.id.tv_confirm).performClick();
        // Only the result code is handed back; the type dialog's own result intent is not passed
        // on.
        shadowOf(feedback).receiveResult(typesIntent, shadowOf(types).getResultCode(), null);
        // Once the dialog returns, the sixth chip is drawn selected, with white text.
        assertEquals(Color.WHITE, ((TextView) feedback.findViewById(R.id.tv_type_6)).getCurrentTextColor());

        // the bike number comes from the scanner, and its state is looked up
        feedback.findViewById(R.id.iv_scan).performClick();
        Intent scanIntent = nextStarted(feedback);
        BGUserFeedbackScanActivity scan = AppHarness.launch(scanIntent);
        ScanFragment scanner = (ScanFragment) scan.getFragmentManager().findFragmentById(R.id.scan_fragment_container);
        // The scanner reads the bike number from the URL's no parameter and returns it in its
        // result intent, which fills the number field.
        scanner.barcodeResult(new BarcodeResult(new Result("https://www.rideshare.example/app?no=755000102", null, null, BarcodeFormat.QR_CODE), null));
        shadowOf(feedback).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("755000102", ((EditText) feedback.findViewById(R.id.et_no)).getText().toString());
        // Entering the number starts a lookup of the bike's state, which arrives later, so the
        // test waits for it.
        AppHarness.await(() -> ((TextView) feedback.findViewById(R.id.tv_status)).getText().toString().equals("This bike is free."));

        // a photo picked from the gallery
        feedback.findViewById(R.id.iv_upload_1).performClick();
        // The upload slot opens a popup window rather than a screen, so its view is taken from the
        // latest popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_picture).performClick();
        Intent pick = nextStarted(feedback);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back a file Uri of the PNG that picture() wrote. The second image view of the
        // first slot becomes visible once the photo is accepted.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.iv_upload_d_1).getVisibility());

        ((EditText) feedback.findViewById(R.id.et_content)).setText("The bell is missing");
        feedback.findViewById(R.id.tv_submit).performClick();
        AppHarness.await(feedback::isFinishing);
        List<Store.Feedback> sent = store.getFeedbacks(user);
        // Exactly one feedback is stored, carrying the dialog's type, the scanned number, the
        // typed text and one photo with a non-empty body.
        assertEquals(1, sent.size());
        assertEquals("Other", sent.get(0).type.typeDes);
        assertEquals("755000102", sent.get(0).no);
        assertEquals("The bell is missing", sent.get(0).content);
        assertEquals(1, sent.get(0).photos.size());
        assertTrue(sent.get(0).photos.get(0).length > 0);
    }

    /** A picture file as a gallery would hand it over. */
    private static File picture() throws Exception {
        // A 40 by 30 plain blue PNG in the cache directory. Its content does not matter; the test
        // only checks that the uploaded bytes are non-empty.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void feedbackWithoutTypeOrWithoutTheRequiredBikeIsRefused() throws Exception {
        BGUserFeedbackActivity feedback = openFeedback(AppHarness.launchApp());
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("", ShadowToast.getTextOfLatestToast());

        feedback.findViewById(R.id.tv_type_1).performClick();
        ((EditText) feedback.findViewById(R.id.et_no)).setText("7550");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("单车编号不能为空", ShadowToast.getTextOfLatestToast());
        // Runs the main looper for a second, so anything posted by the submit would reach the
        // store before the check that nothing was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(store.getFeedbacks(user).isEmpty());
    }

    @Test
    public void lockProblemWithAnOtherAmountIsFollowedUntilHandled() throws Exception {
        BGMainActivity main = AppHarness.launchApp();
        // start builds the report for bike 755000103 and ride 4242 from the main screen; the test
        // launches the intent it started.
        BGUserFeedbackLockExceptionActivity.start(main, "755000103", 4242L);
        BGUserFeedbackLockExceptionActivity report = AppHarness.launch(nextStarted(main));
        RecyclerView amounts = (RecyclerView) report.findViewById(R.id.rv_feedback_amount_select);
        // The form offers three amounts, and its third item opens the dialog listing all six.
        AppHarness.await(() -> amounts.getChildCount() == 3);
        amounts.getChildAt(2).performClick();
        Intent amountIntent = nextStarted(report);
        BGUserFeedbackAmountDialogActivity dialog = AppHarness.launch(amountIntent);
        RecyclerView all = (RecyclerView) dialog.findViewById(R.id.rv_feedback_amount_select);
        AppHarness.await(() -> all.getChildCount() == 6);
        all.getChildAt(2).findViewById(R.id.tv_amount).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // With the chosen amount handed back, the submit button is enabled.
        shadowOf(report).receiveResult(amountIntent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertTrue(report.findViewById(R.id.tv_feedback_submit).isEnabled());

        ((EditText) report.findViewById(R.id.et_content)).setText("The lock won't close");
        report.findViewById(R.id.tv_feedback_submit).performClick();
        Intent[] next = new Intent[1];
        AppHarness.await(() -> (next[0] = nextStarted(report)) != null);
        // The store keeps the price under ride id "4242" as 300, and the detail shows 3 yuan, so
        // the amount is counted in hundredths of a yuan.
        assertEquals(300, store.getFeedback(user, "4242").userPrice);
        BGUserFeedbackDetailActivity detail = AppHarness.launch(next[0]);
        assertEquals("3 yuan", ((TextView) detail.findViewById(R.id.tv_feedback_use_bike_cost)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.cv_handle_result).getVisibility());

        // the screen asks again every 15 s; the stand-in handles the report after a minute
        store.advanceClock(61000);
        // After the store's clock moves 61 s ahead, this waits up to 25000 ms for the next poll to
        // bring the result.
        AppHarness.await(() -> detail.findViewById(R.id.cv_handle_result).getVisibility() == View.VISIBLE, 25000);
        assertEquals("Can't lock the bike: settled at 3.0 yuan.", ((TextView) detail.findViewById(R.id.tv_handle_result)).getText().toString());
    }

    @Test
    public void aSecondLockReportOnTheSameRideClosesTheForm() throws Exception {
        // Seeds an existing report of type "22" for ride "77", the same ride that the form below
        // reports on.
        store.addFeedback(user, "755000103", store.getFeedbackType("22"), "", "77", 100, new ArrayList<byte[]>());
        BGMainActivity main = AppHarness.launchApp();
        BGUserFeedbackLockExceptionActivity.start(main, "755000103", 77L);
        BGUserFeedbackLockExceptionActivity report = AppHarness.launch(nextStarted(main));
        RecyclerView amounts = (RecyclerView) report.findViewById(R.id.rv_feedback_amount_select);
        AppHarness.await(() -> amounts.getChildCount() == 3);
        amounts.getChildAt(1).performClick();
        // Submitting a second report on that ride closes the form. No detail screen opens, and the
        // store still holds only the first feedback.
        report.findViewById(R.id.tv_feedback_submit).performClick();
        AppHarness.await(report::isFinishing);
        assertNull(nextStarted(report));
        assertEquals(1, store.getFeedbacks(user).size());
    }
}
