/*
 * JUnit tests under Robolectric for the forgotten-password flow against the backend that Support
 * runs. The flow starts on the login screen and goes to the recovery form, which checks account,
 * operator name and phone. It then opens the SMS check screen and, after a matched code, the
 * new-password screen, which returns to the splash. Each screen is opened from the intent the
 * previous one started. The SMS code is read from the backend's session for the app's login id, so
 * tests type the code that was really issued.
 */
package com.velnezo.apptest;

import android.content.Intent;
import android.widget.TextView;

import com.velnezo.android.commons.activity.SplashActivity;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.ForgetPassWdAndChangeActivity;
import com.velnezo.newversion.activity.IndexActivity;
import com.velnezo.newversion.activity.LoginActivity;
import com.velnezo.newversion.activity.RetrievePasswordActivity;
import com.velnezo.newversion.activity.virtual.CommonSMSValidateActivity;
import com.velnezo.newversion.android.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test first calls Support.backend(), which reloads the backend data and so undoes the
 * password changes earlier tests made.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

    /** From the login screen to the recovery form. */
    private static RetrievePasswordActivity recoveryScreen() throws Exception {
        LoginActivity login = Support.loginScreen();
        Support.click(login, R.id.tv_forget_password);
        // Reads the started intent without waiting, since the click idled the main looper and the
        // start is already queued.
        return Support.open(RetrievePasswordActivity.class, shadowOf(login).getNextStartedActivity());
    }

    /** The form filled for agent01 with this phone, submitted. */
    private static void submit(RetrievePasswordActivity form, String phone) {
        // Account and operator name are always the same, so only the phone decides whether the
        // details match the backend's operator.
        Support.type(form, R.id.et_account, "agent01");
        Support.type(form, R.id.et_operated_name, "张三");
        Support.type(form, R.id.et_phone_number, phone);
        Support.click(form, R.id.submit);
    }

    /** The code the backend "sent" in this app's session. */
    private static String sentCode(Backend backend) {
        // The login id was stored by the app during the key exchange on the splash; the backend
        // keys its sessions by that id.
        String id = RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", 0)
                .getString(AppConfig.KEY_LOGIN_ID, null);
        // Meant to be read after the code was requested on the SMS screen.
        return backend.session(id).smsCode;
    }

    private static void setPassword(ForgetPassWdAndChangeActivity screen, String password, String confirm) {
        Support.type(screen, R.id.et_new_password, password);
        Support.type(screen, R.id.et_new_password_confirm, confirm);
        // Both fields are set before the one click, so each call tests one pair of values.
        Support.click(screen, R.id.confrim);
    }

    @Test
    public void aForgottenPasswordIsResetThroughTheSecurityPhone() throws Exception {
        Backend backend = Support.backend();
        RetrievePasswordActivity form = recoveryScreen();
        // This phone matches the account and operator, so the form moves on to the SMS screen.
        submit(form, "13800138000");

        CommonSMSValidateActivity sms = Support.open(CommonSMSValidateActivity.class, Support.started(form));
        assertEquals("找回密码短信验证", ((TextView) sms.findViewById(R.id.tvTitle)).getText().toString());
        // The screen shows the phone with its middle four digits masked, so 13800138000 becomes
        // 138****8000.
        assertEquals("138****8000", ((TextView) sms.findViewById(R.id.tv_safe_phone)).getText().toString());
        Support.click(sms, R.id.btn_receive_validate_code);
        Support.toast("验证码已发送至138****8000");
        // Types the code the backend issued for this session, so the check passes.
        Support.type(sms, R.id.et_receive_validate_code, sentCode(backend));
        Support.click(sms, R.id.submit);

        ForgetPassWdAndChangeActivity change = Support.open(ForgetPassWdAndChangeActivity.class, Support.started(sms));
        setPassword(change, "abc12345", "abc12345");
        Support.toast("登录密码已修改，请重新登录");
        // After a successful change, the screen sends the app back to the splash.
        assertEquals(SplashActivity.class.getName(), Support.started(change).getComponent().getClassName());

        // Support.login starts the app again from the splash, so the new password is checked on a
        // fresh login.
        assertEquals(IndexActivity.class.getName(), Support.login("agent01", "abc12345").getComponent().getClassName());
        LoginActivity login = Support.loginScreen();
        Support.type(login, R.id.et_account, "agent01");
        Support.type(login, R.id.et_password, "123456");
        Support.click(login, R.id.submit_login);
        // The old password is now refused.
        Support.toast("账号或密码错误");
    }

    @Test
    public void recoveryChecksItsInputTheOperatorAndTheCode() throws Exception {
        Backend backend = Support.backend();
        RetrievePasswordActivity form = recoveryScreen();
        // Each submit fills one more field, showing the checks run in order: account, then
        // operator name, then phone.
        Support.click(form, R.id.submit);
        Support.toast("帐户名不能为空");
        Support.type(form, R.id.et_account, "agent01");
        Support.click(form, R.id.submit);
        Support.toast("操作员姓名不能为空");
        Support.type(form, R.id.et_operated_name, "张三");
        Support.click(form, R.id.submit);
        Support.toast("手机号码不能为空");
        submit(form, "13900139000");
        // A phone that does not belong to this account and operator is refused with the mismatch
        // message.
        Support.toast("帐户名、操作员姓名与手机号码不匹配");

        submit(form, "13800138000");
        Intent toSms = Support.started(form);
        CommonSMSValidateActivity sms = Support.open(CommonSMSValidateActivity.class, toSms);
        Support.click(sms, R.id.submit);
        Support.toast("短信验证码不能为空");

        // The new password is refused until a code was matched for the phone.
        Intent toChange = new Intent(sms, ForgetPassWdAndChangeActivity.class);
        // Opens the password screen directly with the same extras the SMS screen got, without a
        // matched code.
        toChange.putExtras(toSms.getExtras());
        ForgetPassWdAndChangeActivity change = Support.open(ForgetPassWdAndChangeActivity.class, toChange);
        // Checks run in order: empty password, empty confirmation, length under 6 (5 characters),
        // length over 16 (17 characters), a mismatch, then the missing SMS check.
        setPassword(change, "", "");
        Support.toast("新密码不能为空");
        setPassword(change, "abc12345", "");
        Support.toast("密码确认不能为空");
        setPassword(change, "abc12", "abc12");
        Support.toast("新登录密码长度不能小于6位");
        setPassword(change, "abcdefghij1234567", "abcdefghij1234567");
        Support.toast("新登录密码长度不能大于16位");
        setPassword(change, "abc12345", "abc12346");
        Support.toast("密码需保持一样");
        setPassword(change, "abc12345", "abc12345");
        Support.toast("请先完成短信验证");

        Support.click(sms, R.id.btn_receive_validate_code);
        Support.toast("验证码已发送至138****8000");
        String code = sentCode(backend);
        // Picks a code that cannot equal the issued one: 111111 if the issued one is 000000,
        // otherwise 000000.
        Support.type(sms, R.id.et_receive_validate_code, code.equals("000000") ? "111111" : "000000");
        Support.click(sms, R.id.submit);
        Support.toast("短信验证码错误");
        // After a wrong code, the SMS screen sends the app back to the splash.
        assertEquals(SplashActivity.class.getName(), Support.started(sms).getComponent().getClassName());
        // The operator's stored password still equals the fixed value asserted here, so the
        // refused steps changed nothing.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", backend.operatorByLoginName("agent01").getString("password"));
    }
}
