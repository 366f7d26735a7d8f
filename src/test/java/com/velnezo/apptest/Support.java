/*
 * Shared helpers for the app tests: one backend for the whole test run and polling waits that idle
 * Robolectric's main looper. backend() reloads the backend's data and puts back the apis that
 * replace() swapped in. Most checks go through until(), which idles the main looper, tests a
 * condition and sleeps 20 ms between rounds for up to 15 s, so replies from the backend can
 * arrive. loginScreen() and login() walk from the splash through the chooser, and type() and
 * click() act on views by id.
 */
package com.velnezo.apptest;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velnezo.android.commons.activity.SplashActivity;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.LoginActivity;
import com.velnezo.newversion.activity.LoginAndRegisterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in backend, started once per test run, and waiting for answers that arrive on the main looper. */
public final class Support {

    /**
     * Started on the first call to backend() and kept for the rest of the run; replace() needs
     * that call to have happened first.
     */
    private static Backend backend;
    /** The backend's own apis that a test has replaced, put back by the next backend(). */
    private static final Map<String, Backend.Api> replaced = new HashMap<String, Backend.Api>();

    /** An api that the backend answers with HTTP 500, which reaches the client's onFailure. */
    public static final Backend.Api DOWN = new Backend.Api() {
        @Override
        public JSONObject call(Backend.Call call) {
            // Every call that reaches this api throws.
            throw new IllegalStateException("down");
        }
    };

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Support() {
    }

    /** The running backend, with its state reloaded from the data file. */
    public static synchronized Backend backend() throws Exception {
        // The data file is read on every call, so each test starts from the same data.
        Backend fresh = Backend.fromDataFile();
        if (backend == null) {
            backend = fresh;
            backend.start(Backend.configuredPort());
        } else {
            // The existing data object is refilled in place instead of being swapped, so it stays
            // the same object the running backend already has.
            backend.data.clear();
            backend.data.putAll(fresh.data);
        }
        // Puts back the apis a previous test replaced, then forgets them.
        for (Map.Entry<String, Backend.Api> e : replaced.entrySet()) {
            backend.register(e.getKey(), e.getValue());
        }
        replaced.clear();
        return backend;
    }

    /** Answers the call with the api until the next test; returns the api it replaces. */
    public static Backend.Api replace(String name, Backend.Api api) {
        // Throws a null pointer exception if backend() has not run yet.
        Backend.Api before = backend.api(name);
        backend.register(name, api);
        // Only the first original is kept: replacing A with B and then B with C records A, while
        // the second call returns B.
        if (!replaced.containsKey(name)) {
            replaced.put(name, before);
        }
        return before;
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 15 s of real time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs the work queued on the main looper, such as reply callbacks, before each check.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            // The short sleep lets work on other threads, such as the backend's replies, move on
            // between rounds.
            Thread.sleep(20);
        }
        // Fails the test with the description of what never happened.
        fail("timed out waiting for " + what);
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent started(final Activity activity) throws Exception {
        // An array carries the intent out of the anonymous Callable.
        final Intent[] next = new Intent[1];
        until("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call removes the intent it returns, so the same start is never returned
                // twice.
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
                // Matches any toast shown in the test so far with exactly this text, not only the
                // latest one.
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Starts the activity of the intent, as the system would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the app (with the update check off) and logs in on the login screen; returns the intent that the
     * login screen started (the home screen, or the SMS check for operators with loginType 1).
     */
    public static Intent login(String loginName, String password) throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.et_account, loginName);
        type(login, R.id.et_password, password);
        click(login, R.id.submit_login);
        return started(login);
    }

    /** Starts the app (with the update check off) and goes on to the login screen. */
    public static LoginActivity loginScreen() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("auto_update", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper's clock 2500 ms forward, so the splash's delayed step runs without
        // a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        LoginAndRegisterActivity chooser = open(LoginAndRegisterActivity.class, started(splash));
        click(chooser, R.id.submit_login);
        // The chooser starts the login screen during the click, so no wait is needed.
        return open(LoginActivity.class, shadowOf(chooser).getNextStartedActivity());
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Throws if the id is missing or the view is not a TextView.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the view's text is the one given. */
    public static void shows(Activity activity, int id, String expected) throws Exception {
        shows(activity.getWindow().getDecorView(), id, expected);
    }

    public static void shows(final View root, final int id, final String expected) throws Exception {
        until(expected + " shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls through until, so text set by a later reply is still seen.
                return expected.equals(text(root, id));
            }
        });
    }

    /**
     * Sets the text directly, without key events and without idling the main looper.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // checkedPerformClick fails if the view or an ancestor is not visible or the view is
        // disabled.
        shadowOf(view).checkedPerformClick();
        // Runs what the click posted, so its effects are in place when the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
