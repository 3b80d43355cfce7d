package com.jallelor.bluegogo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.jallelor.bluegogo.activity.BGMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric against the stand-in back end from its launcher to the
 * main screen, prints the texts and bike markers the screen shows and saves it as
 * target/main-screen.png. Not part of the test run: `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in back end at " + AppHarness.start().getBaseUrl());
        BGMainActivity main = AppHarness.launchApp();
        AppHarness.await(() -> !AppStartTest.markerIds(main).isEmpty());
        View screen = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getClass().getName());
        for (TextView text : AppHarness.findViews(screen, TextView.class)) {
            if (text.isShown() && text.getText().length() > 0) {
                System.out.println("  text: " + text.getText());
            }
        }
        System.out.println("  bike markers: " + AppStartTest.markerIds(main));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }
}
