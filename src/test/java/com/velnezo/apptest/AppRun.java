/*
 * Starts SplashActivity, opens the activity it starts next and prints that activity's class name.
 * It then measures, lays out and draws the window's decor view at 480x800 into a bitmap, saved as
 * target/screen.png. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.velnezo.apptest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velnezo.android.commons.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: starts the app's launcher activity against the stand-in backend and follows it to the screen it
 * reaches, then prints that activity and draws it to target/screen.png. Run with `mvn -B test -Dtest=AppRun`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        Support.backend();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Support.started(activity);
        // Follows only one hop: the class named by the started intent is loaded and opened with
        // that same intent.
        activity = Support.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        System.out.println("reached " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs fix the size at 480x800 whatever the emulated screen is; measure and
        // layout must run before draw, or the views have no size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen drawn to " + png.getAbsolutePath());
    }
}
