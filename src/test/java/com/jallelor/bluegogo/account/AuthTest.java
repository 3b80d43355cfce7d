/*
 * Drives the authentication screen that the main screen's scan button opens. It checks which step
 * fragment the screen shows for each deposit and auth status the store gives the user, and it
 * follows the name and ID number flows and the passport flow that change that status. setUp starts
 * the server, signs a user in and launches the main screen, in that order, so every scan reads the
 * signed-in user's state. Tests change that user's fields in the store directly between scans.
 * Dialogs and the passport screen are opened for a result, so the tests launch them and pass their
 * result back to the calling screen themselves.
 */
package com.jallelor.bluegogo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.businessservice.authenticate.internal.BGAuthActivity;
import com.jallelor.bluegogo.businessservice.authenticate.internal.BGUploadPassportActivity;
import com.jallelor.bluegogo.businessservice.authenticate.internal.DepositFragment;
import com.jallelor.bluegogo.businessservice.authenticate.internal.FinishFragment;
import com.jallelor.bluegogo.businessservice.authenticate.internal.NameAuthFragment;
import com.jallelor.bluegogo.businessservice.authenticate.internal.RephotographFragment;
import com.jallelor.bluegogo.businessservice.authenticate.internal.ReviewingFragment;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AuthTest {

    private Store store;
    private Store.User user;
    private BGMainActivity main;

    @Before
    public void setUp() throws Exception {
        store = AppHarness.start().getStore();
        user = AppHarness.signIn();
        main = AppHarness.launchApp();
    }

    /** Presses the main screen's scan button and follows it to the authentication screen. */
    private BGAuthActivity scan() throws Exception {
        // Each call opens a new BGAuthActivity from the main screen, so an earlier one keeps its
        // own step.
        main.findViewById(R.id.ll_scan).performClick();
        return Screens.follow(BGAuthActivity.class);
    }

    static void awaitStep(Activity auth, Class<? extends Fragment> step) throws Exception {
        // Waits until the fragment in fragment_container is an instance of the given class; a
        // subclass also ends the wait.
        AppHarness.await(() -> step.isInstance(auth.getFragmentManager().findFragmentById(R.id.fragment_container)));
    }

    /** Confirms the dialog the screen opened for a result and hands the result back. */
    static BGCommonDialogActivity answerDialog(Activity screen, int button) throws Exception {
        // The same intent the screen started is later passed to receiveResult, so the screen can
        // match the result to its request.
        Intent request = Screens.started(BGCommonDialogActivity.class);
        BGCommonDialogActivity dialog = AppHarness.launch(request);
        dialog.findViewById(button).performClick();
        // Robolectric does not deliver the result by itself, so the dialog's result code is handed
        // to the opening screen, with no data.
        shadowOf(screen).receiveResult(request, shadowOf(dialog).getResultCode(), null);
        return dialog;
    }

    @Test
    public void theScanButtonChecksTheAuthStatusBeforeRenting() throws Exception {
        BGAuthActivity unpaid = scan();
        // Right after sign-in the user has no deposit, so the first step is the deposit one,
        // showing the amount the server sends.
        awaitStep(unpaid, DepositFragment.class);
        assertEquals("299", Screens.text(unpaid, R.id.tv_deposit_number));

        // With the deposit paid in the store, the next scan moves on to name authentication.
        store.payDeposit(user, 0);
        awaitStep(scan(), NameAuthFragment.class);

        // Status 3 leads to the review step and status 4 to the rephotograph step; the store's
        // user object is read by the next scan's request.
        user.authStatus = 3;
        awaitStep(scan(), ReviewingFragment.class);

        user.authStatus = 4;
        BGAuthActivity rejected = scan();
        awaitStep(rejected, RephotographFragment.class);
        // Retaking the photo goes back to the name step inside the same screen.
        rejected.findViewById(R.id.tv_recapture_photo).performClick();
        awaitStep(rejected, NameAuthFragment.class);
    }

    @Test
    public void aPaidUserOfAnotherAuthStatusStaysOnTheMainScreen() throws Exception {
        store.payDeposit(user, 0);
        user.authStatus = 2;
        // Drains the started-activity queue, so the assertion below sees only what the scan click
        // starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.ll_scan).performClick();
        // Waits for the answers the click caused; with status 2 and a paid deposit, no screen may
        // be started.
        AppHarness.awaitAnswers();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void authenticateWithNameAndIdNumber() throws Exception {
        store.payDeposit(user, 0);
        BGAuthActivity auth = scan();
        awaitStep(auth, NameAuthFragment.class);
        Screens.type(auth, R.id.et_name, "Li Lei");
        Screens.type(auth, R.id.et_no, "110101199001011234");
        auth.findViewById(R.id.tv_auth).performClick();
        // The submit click asks for confirmation in a dialog, and its confirm button lets the
        // request go on.
        answerDialog(auth, R.id.tv_confirm);

        awaitStep(auth, FinishFragment.class);
        // The finish step's voucher views appear only after a later answer, so the test waits for
        // the amount view before reading it.
        AppHarness.await(() -> auth.findViewById(R.id.tv_amount) != null);
        assertEquals("Welcome voucher", Screens.text(auth, R.id.tv_title));
        assertEquals("3", Screens.text(auth, R.id.tv_amount));
        AppHarness.recreate(auth);
        // Once the server accepts the details, the store records status 1 and the entered ID
        // number.
        assertEquals(1, user.authStatus);
        assertEquals("110101199001011234", user.idCard);
    }

    @Test
    public void anIdNumberOfAnotherAccountIsRefusedWithTheHotline() throws Exception {
        // Another account already holds the ID number entered below, so the server refuses it.
        Store.User other = store.addUser("13600000099", "secret1");
        other.authStatus = 1;
        other.idCard = "110101199001019999";
        store.payDeposit(user, 0);
        BGAuthActivity auth = scan();
        awaitStep(auth, NameAuthFragment.class);
        Screens.type(auth, R.id.et_name, "Han Meimei");
        Screens.type(auth, R.id.et_no, "110101199001019999");
        auth.findViewById(R.id.tv_auth).performClick();
        answerDialog(auth, R.id.tv_confirm);

        // The refusal is shown in a second dialog, and its cancel button leads to a dial intent
        // for the hotline.
        answerDialog(auth, R.id.tv_cancel);
        Intent dial = shadowOf(auth).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getData().toString());
        // The refused attempt leaves this user's status at 0.
        assertEquals(0, user.authStatus);
    }

    @Test
    public void uploadAPassportPhotoForReview() throws Exception {
        store.payDeposit(user, 0);
        BGAuthActivity auth = scan();
        awaitStep(auth, NameAuthFragment.class);
        auth.findViewById(R.id.tv_auth_oversea).performClick();
        Intent upload = Screens.started(BGUploadPassportActivity.class);
        BGUploadPassportActivity passport = AppHarness.launch(upload);

        passport.findViewById(R.id.sdv_upload).performClick();
        // The upload tap opens a camera for a result. The test then writes a 64 by 48 JPEG as
        // passport.jpg in the screen's pictures folder and reports RESULT_OK with no data.
        ShadowActivity.IntentForResult camera = shadowOf(passport).getNextStartedActivityForResult();
        File photo = new File(passport.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "passport.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(passport).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Screens.type(passport, R.id.et_name, "John Smith");
        Screens.type(passport, R.id.et_passport_no, "E12345678");
        passport.findViewById(R.id.tv_submit).performClick();

        // The passport screen finishes after its submit is answered. Its result code is then
        // handed back to the auth screen, which moves to the review step.
        AppHarness.await(passport::isFinishing);
        shadowOf(auth).receiveResult(upload, shadowOf(passport).getResultCode(), null);
        awaitStep(auth, ReviewingFragment.class);
        // Status 3 and one stored ID photo show the upload reached the server.
        assertEquals(3, user.authStatus);
        assertEquals(1, store.getIdPhotos(user).size());
    }
}
