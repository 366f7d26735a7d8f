/*
 * Robolectric tests for the personal-management tab that IndexActivity shows after login. Each
 * test first gets a fresh stub backend from Support.backend(), then logs agent01 in through
 * menu(). It taps menu rows through row(), which checks which screen each tap starts. The two
 * password screens are driven through submit(): closesAfterTheConfirmDialog() covers an accepted
 * change and refuses() covers the validation messages. Assertions read both the screens and the
 * backend's stored records, so a change must be visible in both places to pass.
 */
package com.velnezo.apptest;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velnezo.android.commons.activity.SplashActivity;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.IndexActivity;
import com.velnezo.newversion.activity.dealpassword.BankingInputDealPassword;
import com.velnezo.newversion.activity.mannagement.AboutUsActivity;
import com.velnezo.newversion.activity.mannagement.AccountChangeDetailActivity;
import com.velnezo.newversion.activity.mannagement.AppVersionActivity;
import com.velnezo.newversion.activity.mannagement.BankingRecordDetailActivity;
import com.velnezo.newversion.activity.mannagement.LoginPasswordSetttingActivity;
import com.velnezo.newversion.activity.mannagement.MyAccountDeatilActivity;
import com.velnezo.newversion.activity.mannagement.PaySafePasswordSetttingActivity;
import com.velnezo.newversion.activity.virtual.BankingActivity;
import com.velnezo.newversion.activity.virtual.MoneyInUniversalBankingActivity;
import com.velnezo.newversion.android.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.Backend;

import static com.velnezo.apptest.Support.shows;
import static com.velnezo.apptest.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagementTest {

    /** Logs agent01 in and shows the management tab. */
    private static IndexActivity menu(String password) throws Exception {
        // The password is a parameter so that a later login in the same test can use a password
        // changed earlier. Tapping layout_personal switches IndexActivity to the management tab,
        // whose rows the tests then tap.
        IndexActivity index = Support.open(IndexActivity.class, Support.login("agent01", password));
        Support.click(index, R.id.layout_personal);
        return index;
    }

    /** Taps the menu row and returns the intent it started, which must be for the class given. */
    private static Intent row(IndexActivity index, int id, Class<? extends Activity> type) throws Exception {
        // IndexActivity never finishes on these taps, so the same index can be reused for one row
        // after another; each call takes only the intent its own tap started.
        Support.click(index, id);
        Intent intent = Support.started(index);
        // Comparing class names fails fast if a row id is wired to the wrong screen, before any
        // screen is opened from the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Both password screens share these three field ids and the confrim button. The refuses()
     * table columns follow the same order: old, new, confirm.
     */
    private static void submit(Activity screen, String old, String fresh, String confirm) {
        Support.type(screen, R.id.et_previous_password, old);
        Support.type(screen, R.id.et_new_password, fresh);
        Support.type(screen, R.id.et_new_password_confirm, confirm);
        Support.click(screen, R.id.confrim);
    }

    /** The confirm dialog shows, then it and the screen close. */
    private static void closesAfterTheConfirmDialog(final Activity screen) throws Exception {
        // The first wait is for a dialog whose layout has a back view, which tells the confirm
        // dialog apart from any other dialog shown earlier.
        Support.until("the confirm dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.back) != null;
            }
        });
        // The dialog is captured here because a later dialog would change what getLatestDialog
        // returns, and the second wait must watch this one.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        Support.until("the screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold together: the screen finishing while the confirm
                // dialog is still showing would leave a window behind.
                return screen.isFinishing() && !dialog.isShowing();
            }
        });
    }

    /** Each row {old, new, confirm, message}: the message shown and no change stored. */
    private static void refuses(Activity screen, String[][] cases) throws Exception {
        for (final String[] c : cases) {
            submit(screen, c[0], c[1], c[2]);
            // Each case has its own expected message. A case passes only when that message becomes
            // the latest toast.
            Support.until("toast " + c[3], new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return c[3].equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // Resetting keeps an earlier case's toast from satisfying the next wait, so each
            // message must come from its own submission.
            ShadowToast.reset();
        }
        // After every refused case the screen is still open, so no case went through as an
        // accepted change.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void menuRowsOpenTheirScreensAndLogoutRestartsAtTheSplashWithNoDialogShowing() throws Exception {
        // The backend handle is needed at the end to check that logout cleared the session's
        // operator.
        Backend backend = Support.backend();
        IndexActivity index = menu("123456");
        row(index, R.id.layout_banking, BankingActivity.class);
        row(index, R.id.banking_record, BankingRecordDetailActivity.class);
        row(index, R.id.account_change_detail, AccountChangeDetailActivity.class);
        row(index, R.id.my_account, MyAccountDeatilActivity.class);
        row(index, R.id.change_login_password, LoginPasswordSetttingActivity.class);
        row(index, R.id.change_pay_safe_password, PaySafePasswordSetttingActivity.class);

        // Support.open builds the screen from the intent the row started. Tapping the title bar's
        // left control must finish it.
        AboutUsActivity about = Support.open(AboutUsActivity.class, row(index, R.id.about_us, AboutUsActivity.class));
        assertEquals("关于我们", text(about, R.id.tvTitle));
        Support.click(about, R.id.layout_titlebar_left);
        assertTrue(about.isFinishing());
        AppVersionActivity version = Support.open(AppVersionActivity.class, row(index, R.id.version, AppVersionActivity.class));
        assertEquals("版本号", text(version, R.id.tvTitle));
        // The version row shows a fixed version string.
        assertEquals("1.2.0", text(version, R.id.tv_app_version));

        Support.click(index, R.id.contact_service);
        // The service row starts a call rather than a screen, so it is checked through its action
        // and a tel: URI built from the call_line string resource.
        Intent call = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + index.getString(R.string.call_line)), call.getData());

        // The login id is read before logout so that the backend session it keys can be looked up
        // after logout.
        String id = RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", 0)
                .getString(AppConfig.KEY_LOGIN_ID, null);
        Support.click(index, R.id.exit_login);
        assertEquals("您是要退出应用吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the "exit the app?" dialog must start SplashActivity, finish the index and
        // leave the backend session with no operator.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SplashActivity.class.getName(), Support.started(index).getComponent().getClassName());
        assertTrue(index.isFinishing());
        assertNull(backend.session(id).operator);
        // Every dialog shown during the test must be dismissed by now, so none is left attached to
        // the finished activity.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void changedPasswordsAreTheOnesTheNextLoginAndDepositUseAndFundsShowTheDeposit() throws Exception {
        // The login password changes from 123456 to abc12345 and the transaction password from
        // 654321 to 112233. The test then proves both new values work.
        Backend backend = Support.backend();
        IndexActivity index = menu("123456");
        Activity screen = Support.open(LoginPasswordSetttingActivity.class,
                row(index, R.id.change_login_password, LoginPasswordSetttingActivity.class));
        assertEquals("登录密码修改", text(screen, R.id.tvTitle));
        submit(screen, "123456", "abc12345", "abc12345");
        closesAfterTheConfirmDialog(screen);
        screen = Support.open(PaySafePasswordSetttingActivity.class,
                row(index, R.id.change_pay_safe_password, PaySafePasswordSetttingActivity.class));
        assertEquals("交易密码修改", text(screen, R.id.tvTitle));
        submit(screen, "654321", "112233", "112233");
        closesAfterTheConfirmDialog(screen);

        // A second login with abc12345 can succeed only if the change reached the backend.
        index = menu("abc12345");
        BankingActivity entry = Support.open(BankingActivity.class, row(index, R.id.layout_banking, BankingActivity.class));
        // The public-bank entry opens the deposit form, which must show the bank name before an
        // amount is typed.
        Support.click(entry, R.id.layout_public_bank);
        MoneyInUniversalBankingActivity form = Support.open(MoneyInUniversalBankingActivity.class, Support.started(entry));
        shows(form, R.id.tv_bank_name, "工商银行");
        Support.type(form, R.id.et_input_money, "200");
        Support.click(form, R.id.layout_submit);
        BankingInputDealPassword password = Support.open(BankingInputDealPassword.class, Support.started(form));
        // The deposit is authorised with the new transaction password 112233. The "deposit
        // succeeded" toast shows the backend accepted it.
        Support.type(password, R.id.et_inputdealpassword, "112233");
        Support.click(password, R.id.finish_pay);
        Support.toast("存款成功");

        MyAccountDeatilActivity funds = Support.open(MyAccountDeatilActivity.class,
                row(index, R.id.my_account, MyAccountDeatilActivity.class));
        assertEquals("账户资金", text(funds, R.id.tvTitle));
        // The 200 deposit is checked through a 1200.00 balance, both on the funds screen and in
        // the backend's operator record. The other four fund fields are checked as fixed values.
        shows(funds, R.id.tv_account_balance, "1200.00");
        assertEquals("12.50", text(funds, R.id.tv_account_brokerage));
        assertEquals("3.20", text(funds, R.id.tv_account_profit));
        assertEquals("0.00", text(funds, R.id.tv_account_freeze));
        assertEquals("0.00", text(funds, R.id.tv_account_count));
        assertEquals("1200.00", Backend.money(backend.operatorByLoginName("agent01").getBigDecimal("balance")));
    }

    @Test
    public void passwordScreensCheckTheirInputInOrderAndTheOldPassword() throws Exception {
        Backend backend = Support.backend();
        IndexActivity index = menu("123456");
        // Each row fails one more check than the row before, so the table also fixes the order of
        // checks. The fourth row has both a short password and a mismatched confirmation, and the
        // length message wins. The second row's single space counts as empty. The last row passes
        // every local check and is refused only for its wrong old password.
        refuses(Support.open(LoginPasswordSetttingActivity.class,
                row(index, R.id.change_login_password, LoginPasswordSetttingActivity.class)), new String[][]{
                {"", "", "", "原始密码不能为空"},
                {"123456", " ", "", "新密码不能为空"},
                {"123456", "abcdef", "", "密码确认不能为空"},
                {"123456", "abc", "abcdef", "新登录密码长度不能小于6位"},
                {"123456", "abcdefghijklmnopq", "abcdefghijklmnopq", "新登录密码长度不能大于16位"},
                {"123456", "123456", "123456", "新登录密码不能和原登录密码相同"},
                {"123456", "abcdef", "abcdeg", "修改密码需保持一致"},
                {"111111", "abcdef", "abcdef", "原登录密码错误"}});
        // The transaction-password screen keeps the same order with its own wording. Its fifth row
        // pairs a 17-character password with a different confirmation, and the length message
        // still comes first.
        refuses(Support.open(PaySafePasswordSetttingActivity.class,
                row(index, R.id.change_pay_safe_password, PaySafePasswordSetttingActivity.class)), new String[][]{
                {" ", "", "", "原始密码不能为空"},
                {"654321", "", "", "新密码不能为空"},
                {"654321", "abcdef", " ", "密码确认不能为空"},
                {"654321", "abcdef", "abc", "交易密码长度不能小于6位"},
                {"654321", "abcdefghijklmnopq", "abcdef", "交易密码长度不能大于16位"},
                {"654321", "654321", "654321", "新密码不能和旧密码相同"},
                {"654321", "abcdef", "abcdeg", "修改密码需保持一致"},
                {"111111", "abcdef", "abcdef", "支付密码错误"}});
        // Both stored password fields still hold the values asserted here, so none of the sixteen
        // refused submissions changed them.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", backend.operatorByLoginName("agent01").getString("password"));
        assertEquals("c33367701511b4f6020ec61ded352059",
                backend.operatorByLoginName("agent01").getString("transactionPassword"));

        // A logout the backend refuses (the session already ended there) still restarts, with no dialog left showing.
        backend.session(RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", 0)
                .getString(AppConfig.KEY_LOGIN_ID, null)).operator = null;
        Support.click(index, R.id.exit_login);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "Please log in first" comes from the refused logout, yet SplashActivity is still
        // started.
        Support.toast("请先登录");
        assertEquals(SplashActivity.class.getName(), Support.started(index).getComponent().getClassName());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
