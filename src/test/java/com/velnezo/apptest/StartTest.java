/*
 * JUnit tests under Robolectric for app start on the splash screen against the backend that
 * Support runs. Start runs the update check, then a key exchange, then opens the login-or-register
 * chooser. The tests change the backend's data to make the update check fail, offer a newer
 * version, report maintenance, or, with the backend stopped, meet a network failure, and they
 * check where the splash leads in each case. Every test calls Support.backend() first so the data
 * of earlier tests is reloaded from the data file.
 */
package com.velnezo.apptest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import com.velnezo.android.commons.activity.SplashActivity;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.LoginActivity;
import com.velnezo.newversion.activity.LoginAndRegisterActivity;
import com.velnezo.newversion.activity.NewUserRegisterActivity;
import com.velnezo.newversion.android.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests run in one process and share Support's single backend, so a test that stops it must
 * restart it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startExchangesKeysAndOpensTheLoginChooser() throws Exception {
        // Only the reset of the backend data matters here.
        Support.backend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The version label is set as soon as the activity is set up, before any reply arrives.
        assertEquals("版本：1.2.0-12", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());

        // Waits for the chooser intent, which is sent only after the key exchange finished.
        Intent next = Support.started(splash);
        assertEquals(LoginAndRegisterActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences keys = RuntimeEnvironment.getApplication()
                .getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
        assertNotNull(keys.getString(AppConfig.KEY_LOGIN_ID, null));
        // The "" default makes a missing value fail on its length rather than with a null pointer
        // exception.
        assertEquals(16, keys.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, "").length());
        assertEquals(32, keys.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, "").length());
        assertNotNull(AppConfig.COOKIE_STORE);

        LoginAndRegisterActivity chooser = Support.open(LoginAndRegisterActivity.class, next);
        Support.click(chooser, R.id.submit_login);
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // register button's intent.
        assertEquals(LoginActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        Support.click(chooser, R.id.submit_register);
        assertEquals(NewUserRegisterActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUpdateCheckThatFailsEntersTheAppAfterTheSplashTime() throws Exception {
        Backend backend = Support.backend();
        backend.data.remove("update"); // the update call answers 500
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the update call failing, the splash still goes on to the chooser and shows no
        // dialog.
        assertEquals(LoginAndRegisterActivity.class.getName(), Support.started(splash).getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Support.backend() reloads the data file and so brings back the removed update entry
        // before it is changed.
        Support.backend().data.getJSONObject("update").put("versionCode", "x"); // a reply that does not parse
        // Real time is measured, since Support.until sleeps between polls while the splash waits.
        long start = System.currentTimeMillis();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginAndRegisterActivity.class.getName(), Support.started(splash).getComponent().getClassName());
        // Even a reply that cannot be parsed does not let the splash leave before 2500 ms.
        assertTrue("entered before the splash time", System.currentTimeMillis() - start >= 2500);
    }

    @Test
    public void aNewerVersionIsOfferedAndAForeignPackageIsDeleted() throws Exception {
        Backend backend = Support.backend();
        // The backend now offers versionCode 13 with the name 1.3.0, which the splash treats as an
        // update to offer.
        backend.data.getJSONObject("update").put("versionCode", 13);
        backend.data.getJSONObject("update").put("versionName", "1.3.0");
        // Mounted external storage lets the download go ahead after the update is accepted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The update check answers through the main looper, so the test polls for the dialog.
        Support.until("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title carries the offered versionName; the message is the text in the backend's
        // update entry.
        assertEquals("最新版本：1.3.0", shadowOf(dialog).getTitle().toString());
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The downloaded package fails its check, the file is deleted from the root of external
        // storage, and the progress label stays shown.
        Support.toast("安装包校验失败");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "update.apk").exists());
        assertEquals(android.view.View.VISIBLE, splash.findViewById(R.id.tv_progress).getVisibility());
    }

    @Test
    public void decliningTheUpdateGoesOnToTheKeyExchange() throws Exception {
        Support.backend().data.getJSONObject("update").put("versionCode", 13);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Support.until("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // The negative button declines the update and lets start go on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(), Support.started(splash).getComponent().getClassName());
    }

    @Test
    public void failuresStayOnTheSplashWithTheirMessage() throws Exception {
        Backend backend = Support.backend();
        // A maintenance entry in the backend data makes start stop with that message as a toast
        // and open no screen.
        backend.data.put("maintenance", "系统维护中，请稍后再试");
        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Support.toast("系统维护中，请稍后再试");
        assertEquals(null, shadowOf(refused).getNextStartedActivity());

        // With the backend stopped, the splash meets a network failure and shows its error tip
        // instead of moving on.
        backend.stop();
        try {
            final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            final String tip = splash.getString(R.string.network_error_tip);
            Support.until("the network error tip", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return tip.equals(((TextView) splash.findViewById(R.id.textview_welcome_loading_tip)).getText().toString());
                }
            });
        } finally {
            // Restarts the backend on the same port even if the wait failed, since
            // Support.backend() only starts it on its first call.
            backend.start(Backend.configuredPort());
        }
    }
}
