package com.velnezo.apptest;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in backend, started once per test run, and waiting for answers that arrive on the main looper. */
public final class Support {

    private static Backend backend;

    private Support() {
    }

    /** The running backend, with its state reloaded from the data file. */
    public static synchronized Backend backend() throws Exception {
        Backend fresh = Backend.fromDataFile();
        if (backend == null) {
            backend = fresh;
            backend.start(Backend.configuredPort());
        } else {
            backend.data.clear();
            backend.data.putAll(fresh.data);
        }
        return backend;
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent started(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        until("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits for a toast with exactly this text. */
    public static void toast(final String text) throws Exception {
        until("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Starts the activity of the intent, as the system would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        shadowOf(view).checkedPerformClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
