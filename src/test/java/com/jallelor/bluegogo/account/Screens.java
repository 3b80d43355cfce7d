package com.jallelor.bluegogo.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.jallelor.bluegogo.AppHarness;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Small steps the account tests share: following started screens, typing, reading what shows. */
class Screens {

    /**
     * The next activity started for the given class (skipping others started before it), once
     * something starts it.
     */
    static Intent started(Class<? extends Activity> type) throws Exception {
        Intent[] found = new Intent[1];
        AppHarness.await(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the next activity started for the given class and brings it to the resumed state. */
    static <T extends Activity> T follow(Class<T> type) throws Exception {
        return AppHarness.launch(started(type));
    }

    /** Hands the intent to the running activity, as the system does for a singleTask activity. */
    static void bringToFront(Activity running, Intent intent) {
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(running, intent);
    }

    /** Types the text into the view with the id, as a keyboard would, one character at a time. */
    static void type(Activity activity, int id, String text) {
        TextView view = (TextView) activity.findViewById(id);
        for (char c : text.toCharArray()) {
            view.append(String.valueOf(c));
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Draws the activity's window until the condition holds, so animations that advance as the
     * screen draws (an opening drawer) run on.
     */
    static void awaitDrawn(Activity activity, Callable<Boolean> condition) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        AppHarness.await(() -> {
            decor.draw(new Canvas(bitmap));
            return condition.call();
        });
    }

    /** Waits for a toast with the text. */
    static void awaitToast(String text) throws Exception {
        AppHarness.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
