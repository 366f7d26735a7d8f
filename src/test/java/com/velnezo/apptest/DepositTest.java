/*
 * Robolectric tests drive the deposit screens end to end against an in-process stub backend. Each
 * test gets the backend from Support.backend(), logs in through depositEntry, and goes from the
 * deposit entry into either the universal-bank form or the offline form. Each step follows the
 * Intent the previous screen started, using Support.started and Support.open. When a child screen
 * such as the card chooser or the binder finishes, returnResult hands its result back to the
 * caller by hand. After the UI steps, assertions read the backend's JSON data (deposits,
 * accountChanges, the operator balance) to check what the flow recorded.
 */
package com.velnezo.apptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.IndexActivity;
import com.velnezo.newversion.activity.dealpassword.BankingInputDealPassword;
import com.velnezo.newversion.activity.virtual.BankChooseActivity;
import com.velnezo.newversion.activity.virtual.BankingActivity;
import com.velnezo.newversion.activity.virtual.CommonSMSValidateActivity;
import com.velnezo.newversion.activity.virtual.MoneyForBankInputPasswordActivity;
import com.velnezo.newversion.activity.virtual.MoneyInUniversalBankBindingActivity;
import com.velnezo.newversion.activity.virtual.MoneyInUniversalBankingActivity;
import com.velnezo.newversion.activity.virtual.OfflineBankingActivity;
import com.velnezo.newversion.activity.virtual.rechargeresult.BankingSuccessActivity;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DepositTest {

    /** Logs agent01 in and opens the deposit entry as the management tab does. */
    private static BankingActivity depositEntry() throws Exception {
        Support.login("agent01", "123456");
        // The Intent is built from the application context, so the entry opens with no caller;
        // every later screen is reached by following the Intents it starts.
        return Support.open(BankingActivity.class, new Intent(RuntimeEnvironment.getApplication(), BankingActivity.class));
    }

    /**
     * Taps the public-bank row and opens the Intent the entry just started, typed as the universal
     * deposit form.
     */
    private static MoneyInUniversalBankingActivity universal(BankingActivity entry) throws Exception {
        Support.click(entry, R.id.layout_public_bank);
        return Support.open(MoneyInUniversalBankingActivity.class, Support.started(entry));
    }

    /**
     * Unlike the universal row, the offline row first shows a dialog. The option is found by its
     * label in the latest dialog's view tree and clicked before the started Intent is followed.
     */
    private static OfflineBankingActivity offline(BankingActivity entry) throws Exception {
        Support.click(entry, R.id.layout_Offline);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "线下存款").performClick();
        return Support.open(OfflineBankingActivity.class, Support.started(entry));
    }

    /** Submits the amount on the universal form and opens the password screen it starts. */
    private static BankingInputDealPassword submitUniversal(MoneyInUniversalBankingActivity form, String money) throws Exception {
        // The same form is submitted more than once in a test, so each call types its own amount
        // before tapping submit.
        Support.type(form, R.id.et_input_money, money);
        Support.click(form, R.id.layout_submit);
        return Support.open(BankingInputDealPassword.class, Support.started(form));
    }

    /**
     * Types the password and taps finish, but opens nothing itself. Callers follow whatever the
     * screen starts (the success page or the SMS check) or check the toast it shows.
     */
    private static void pay(BankingInputDealPassword screen, String password) {
        Support.type(screen, R.id.et_inputdealpassword, password);
        Support.click(screen, R.id.finish_pay);
    }

    /**
     * Reads the login id the app stored in its shared preferences (mode 0 is MODE_PRIVATE) and
     * asks the backend for that session's SMS code. Tests call it after pressing the send button,
     * so the code typed is the one the stub issued.
     */
    private static String smsCode(Backend backend) {
        return backend.session(RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", 0)
                .getString(AppConfig.KEY_LOGIN_ID, null)).smsCode;
    }

    /** Hands the result of the finished screen back to the screen that started it for a result. */
    private static void returnResult(Activity caller, Intent started, Activity finished) {
        // The result code and data come from the finished activity's shadow, so this must run
        // after the child has set its result and finished. The started Intent must be the one the
        // caller fired, so the caller's shadow can match the request.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Opens the card chooser from the form and taps the row at the position once the list is loaded. */
    private static void choose(Activity form, final int position) throws Exception {
        // Opens a new chooser each time. An earlier chooser left open in a test is not reused.
        Support.click(form, R.id.layout_bank_choose);
        Intent toChooser = Support.started(form);
        BankChooseActivity chooser = Support.open(BankChooseActivity.class, toChooser);
        final ListView list = (ListView) chooser.findViewById(R.id.lv_listview);
        // The condition is that the list shows more than position rows. For example, position 1
        // needs two laid-out children before the tap can land on a real row.
        Support.until("the card list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > position;
            }
        });
        // Tapping a row picks the card and must finish the chooser; the assertion checks that
        // before the result goes back to the form.
        shadowOf(list).performItemClick(position);
        assertTrue(chooser.isFinishing());
        returnResult(form, toChooser, chooser);
    }

    /** Picks the bank at the position in the bank dialog (once the banks are loaded) and confirms it. */
    private static void pickBank(final MoneyInUniversalBankBindingActivity binder, int position) throws Exception {
        // Resetting drops alert dialogs from earlier steps, so the latest alert dialog can only be
        // one this binder shows.
        ShadowAlertDialog.reset();
        Support.until("the bank list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The bank-name row is clicked on every check. While banks are loading, the latest
                // dialog is a ProgressDialog (itself an AlertDialog subclass), which the second
                // test excludes.
                Support.click(binder, R.id.tv_bank_name);
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The list is found by type in the dialog's view tree; clicking the row marks the bank and
        // the positive button confirms it.
        find(dialog.getWindow().getDecorView(), ListView.class).performItemClick(null, position, position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void bind(MoneyInUniversalBankBindingActivity binder, String holder, String card) {
        Support.type(binder, R.id.et_bank_user, holder);
        Support.type(binder, R.id.et_bank_card_number, card);
        Support.click(binder, R.id.layout_confrim);
    }

    /**
     * Depth-first search in child order that returns the first view of the type, the root
     * included. It returns null when none matches. A view that is not a ViewGroup ends the loop at
     * once through the instanceof check in its condition.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The same depth-first walk as find, matching a TextView (buttons extend it) whose text equals
     * the label exactly; null when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the last row of a backend array, which the tests read as the newest record. An empty
     * array gives index -1, so callers use it only after a row exists.
     */
    private static JSONObject lastRow(Backend backend, String array) {
        JSONArray rows = backend.data.getJSONArray(array);
        return rows.getJSONObject(rows.size() - 1);
    }

    @Test
    public void universalDepositPaysBelowTheLimitAndWithTheSmsCodeAtIt() throws Exception {
        // The seeded operator starts at 1000.00 with one bound card. The 200 deposit raises the
        // balance to 1200.00, and the 5000 one to 6200.00.
        Backend backend = Support.backend();
        MoneyInUniversalBankingActivity form = universal(depositEntry());
        shows(form, R.id.tv_bankcard_endnumber, "6222020200112233445");
        assertEquals("工商银行", ((TextView) form.findViewById(R.id.tv_bank_name)).getText().toString());

        BankingInputDealPassword password = submitUniversal(form, "200");
        pay(password, "654321");
        Support.toast("存款成功");
        BankingSuccessActivity success = Support.open(BankingSuccessActivity.class, Support.started(password));
        assertEquals("通联存款成功", ((TextView) success.findViewById(R.id.tv_banking_result)).getText().toString());
        assertEquals("200.00", ((TextView) success.findViewById(R.id.tv_banking_money_1)).getText().toString());
        Support.click(success, R.id.layout_banking_continue);
        assertTrue(success.isFinishing());
        // Backend.money turns the balance into two-decimal text, so 1000.00 + 200 compares as
        // "1200.00".
        assertEquals("1200.00", Backend.money(backend.operatorByLoginName("agent01").getBigDecimal("balance")));
        JSONObject deposit = lastRow(backend, "deposits");
        // The universal path stores channel 2 with status 1 and credits the balance. The offline
        // test expects channel 1, status 0 and an unchanged balance.
        assertEquals(2, deposit.getIntValue("channelId"));
        assertEquals(1, deposit.getIntValue("status"));
        assertEquals("200.00", deposit.getString("money"));
        assertEquals("6222020200112233445", deposit.getString("bankAccountNo"));
        JSONObject change = lastRow(backend, "accountChanges");
        assertEquals(1, change.getIntValue("businessType"));
        // The account change is tied to the deposit by the deposit's flow number.
        assertEquals(deposit.getString("depositFlowNo"), change.getString("businessFlowNo"));

        // At the limit (5000) the password leads to the SMS check of the security phone.
        password = submitUniversal(form, "5000");
        pay(password, "654321");
        CommonSMSValidateActivity sms = Support.open(CommonSMSValidateActivity.class, Support.started(password));
        assertEquals("138****8000", ((TextView) sms.findViewById(R.id.tv_safe_phone)).getText().toString());
        Support.click(sms, R.id.btn_receive_validate_code);
        Support.toast("验证码已发送至138****8000");
        // The code is read from the backend session only after the send button was pressed, since
        // the stub issues it then.
        Support.type(sms, R.id.et_receive_validate_code, smsCode(backend));
        Support.click(sms, R.id.submit);
        success = Support.open(BankingSuccessActivity.class, Support.started(sms));
        assertEquals("5000.00", ((TextView) success.findViewById(R.id.tv_banking_money_2)).getText().toString());
        assertEquals("6200.00", Backend.money(backend.operatorByLoginName("agent01").getBigDecimal("balance")));
    }

    @Test
    public void aBoundCardIsShownAndPaidWith() throws Exception {
        Backend backend = Support.backend();
        // With the bound cards cleared, the form offers the binding entry instead of a card, and
        // submitting without a card fails with the connection toast.
        backend.data.getJSONObject("banking").getJSONArray("boundCards").clear();
        final MoneyInUniversalBankingActivity form = universal(depositEntry());
        Support.until("the binding entry", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.findViewById(R.id.layout_bank_binding).getVisibility() == View.VISIBLE;
            }
        });
        Support.click(form, R.id.layout_submit);
        Support.toast("连接异常，请重试！");

        Support.click(form, R.id.layout_bank_binding);
        Intent toBinder = Support.started(form);
        MoneyInUniversalBankBindingActivity binder = Support.open(MoneyInUniversalBankBindingActivity.class, toBinder);
        // Position 2 in the bank dialog is the bank the next check names.
        pickBank(binder, 2);
        shows(binder, R.id.tv_bank_name, "建设银行");
        bind(binder, "张三", "6217000011112222333");
        Support.toast("银行卡绑定成功");
        assertTrue(binder.isFinishing());
        // The binder finishes after a successful bind. Its result is handed back so the form shows
        // the new card's bank.
        returnResult(form, toBinder, binder);
        shows(form, R.id.tv_bank_name, "建设银行");

        // A second card, added from the chooser, then chosen there: it is the one shown and paid with.
        Support.click(form, R.id.layout_bank_choose);
        // This chooser stays open. The binder it starts adds a second card, and choose later opens
        // a fresh chooser where that card is row 1.
        BankChooseActivity chooser = Support.open(BankChooseActivity.class, Support.started(form));
        Support.click(chooser, R.id.layout_add_bank_card);
        binder = Support.open(MoneyInUniversalBankBindingActivity.class, Support.started(chooser));
        pickBank(binder, 0);
        // Reset so the check after this bind cannot be met by the first bind's identical toast.
        ShadowToast.reset();
        bind(binder, "张三", "6222000033334444555");
        Support.toast("银行卡绑定成功");
        choose(form, 1);
        shows(form, R.id.tv_bankcard_endnumber, "6222000033334444555");
        assertEquals("工商银行", ((TextView) form.findViewById(R.id.tv_bank_name)).getText().toString());
        pay(submitUniversal(form, "300"), "654321");
        Support.toast("存款成功");
        assertEquals("6222000033334444555", lastRow(backend, "deposits").getString("bankAccountNo"));
    }

    @Test
    public void offlineDepositIsRecordedInProcess() throws Exception {
        Backend backend = Support.backend();
        // The offline form opens with a default bank; choosing row 1 replaces it, and that card's
        // account number is what the deposit records.
        OfflineBankingActivity form = offline(depositEntry());
        shows(form, R.id.tv_bank_name, "建设银行");
        choose(form, 1);
        shows(form, R.id.tv_bank_name, "农业银行");
        Support.type(form, R.id.et_input_money, "88.5");
        Support.type(form, R.id.et_banking_desc, "柜台转账");
        Support.click(form, R.id.layout_submit);
        BankingInputDealPassword password = Support.open(BankingInputDealPassword.class, Support.started(form));
        pay(password, "654321");
        BankingSuccessActivity success = Support.open(BankingSuccessActivity.class, Support.started(password));
        assertEquals("线下存款成功", ((TextView) success.findViewById(R.id.tv_banking_result)).getText().toString());
        assertEquals("88.50", ((TextView) success.findViewById(R.id.tv_banking_money_1)).getText().toString());
        Support.click(success, R.id.layout_cancle);
        // Cancelling on the success page starts the index screen with turnFlag 3. The default of
        // 100 makes a missing extra fail the check.
        Intent home = Support.started(success);
        assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(3, home.getIntExtra("turnFlag", 100));

        JSONObject deposit = lastRow(backend, "deposits");
        assertEquals(1, deposit.getIntValue("channelId"));
        // An offline deposit is only recorded: status 0 with channel 1, and the balance stays at
        // 1000.00.
        assertEquals(0, deposit.getIntValue("status"));
        assertEquals("88.50", deposit.getString("money"));
        assertEquals("柜台转账", deposit.getString("remark"));
        assertEquals("6228480020003000400", deposit.getString("bankAccountNo"));
        assertEquals("1000.00", Backend.money(backend.operatorByLoginName("agent01").getBigDecimal("balance")));
    }

    @Test
    public void depositFormsCheckTheirInput() throws Exception {
        Backend backend = Support.backend();
        // The count is taken first so the last check proves that no rejected input added a deposit
        // row.
        int deposits = backend.data.getJSONArray("deposits").size();
        BankingActivity entry = depositEntry();
        MoneyInUniversalBankingActivity form = universal(entry);
        shows(form, R.id.tv_bank_name, "工商银行");
        Support.click(form, R.id.layout_submit);
        Support.toast("存款金额不能为空!");
        Support.type(form, R.id.et_input_money, "0");
        Support.click(form, R.id.layout_submit);
        Support.toast("存款金额有误");
        // Reset because the next rejection shows the same text as the one before.
        ShadowToast.reset();
        // An eleven-digit amount is refused with the same message as zero.
        Support.type(form, R.id.et_input_money, "99999999999");
        Support.click(form, R.id.layout_submit);
        Support.toast("存款金额有误");

        Support.click(form, R.id.layout_bank_choose);
        BankChooseActivity chooser = Support.open(BankChooseActivity.class, Support.started(form));
        Support.click(chooser, R.id.layout_add_bank_card);
        MoneyInUniversalBankBindingActivity binder = Support.open(MoneyInUniversalBankBindingActivity.class, Support.started(chooser));
        pickBank(binder, 0);
        // Each bind checks one rule in turn: a blank holder, an empty card number, a 16-digit
        // number refused as malformed, and the seeded 19-digit card that is already bound. The
        // binder stays open throughout.
        bind(binder, " ", "");
        Support.toast("请输入持卡人!");
        bind(binder, "张三", "");
        Support.toast("请输入银行卡号!");
        bind(binder, "张三", "6222020200112233");
        Support.toast("请输入正确的银行卡号!");
        bind(binder, "张三", "6222020200112233445");
        Support.toast("该银行卡已绑定");
        assertTrue(!binder.isFinishing());

        OfflineBankingActivity offline = offline(entry);
        shows(offline, R.id.tv_bank_name, "建设银行");
        ShadowToast.reset();
        Support.click(offline, R.id.layout_submit);
        Support.toast("存款金额不能为空!");
        Support.type(offline, R.id.et_input_money, "50");
        Support.click(offline, R.id.layout_submit);
        Support.toast("存款说明不能为空!");
        assertEquals(deposits, backend.data.getJSONArray("deposits").size());

        // With no bank to bind with (none came back), confirming says so.
        backend.data.getJSONObject("banking").getJSONArray("banks").clear();
        // Opened directly, not through the chooser, so no result has to be returned.
        binder = Support.open(MoneyInUniversalBankBindingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoneyInUniversalBankBindingActivity.class));
        // Right after opening, the latest dialog is the loading dialog for the bank list; once it
        // closes, the empty answer has arrived.
        final Dialog loading = ShadowDialog.getLatestDialog();
        Support.until("the empty bank list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        ShadowToast.reset();
        bind(binder, "张三", "6217000011112222333");
        Support.toast("连接失败.");
        assertTrue(!binder.isFinishing());
    }

    @Test
    public void depositCallsThatFailOrAnswerWithoutStatusAreShown() throws Exception {
        Support.backend();
        MoneyInUniversalBankingActivity form = universal(depositEntry());
        shows(form, R.id.tv_bank_name, "工商银行");
        // replace returns the previous handler so it can be restored. With DOWN in place the token
        // call fails, the toast shows, and the loading dialog must be closed.
        Backend.Api token = Support.replace("process_telephone_recharge_token_for_app", Support.DOWN);
        Support.type(form, R.id.et_input_money, "100");
        Support.click(form, R.id.layout_submit);
        Support.toast("网络连接不稳定，请检查!");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Support.replace("process_telephone_recharge_token_for_app", token);

        // An empty JSON answer has no status; the password screen reports it as a failed payment
        // and finishes.
        Support.replace("process_universal_banking_pay", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                return new JSONObject();
            }
        });
        BankingInputDealPassword password = submitUniversal(form, "100");
        pay(password, "654321");
        Support.toast("支付失败");
        assertTrue(password.isFinishing());

        ShadowToast.reset();
        // The keypad password screen is opened directly with the extras it reads, including a
        // ready token. Its pay call therefore reaches the empty-answer handler that is still in
        // place.
        MoneyForBankInputPasswordActivity pad = Support.open(MoneyForBankInputPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoneyForBankInputPasswordActivity.class).putExtra("type", "1")
                        .putExtra("bankName", "工商银行").putExtra("customerName", "张三").putExtra("bankCard", "6222020200112233445")
                        .putExtra("money", "100").putExtra("token", "t").putExtra("turnToFlag", "0"));
        GridView keys = (GridView) pad.findViewById(R.id.gv_keybord);
        for (int position : new int[]{5, 4, 3, 2, 1, 0}) { // 6 5 4 3 2 1
            keys.performItemClick(null, position, position);
        }
        // The six taps above put 654321 on the pad before finish is pressed.
        Support.click(pad, R.id.finish_pay);
        Support.toast("支付失败");
        assertTrue(pad.isFinishing());
    }

    @Test
    public void aWrongPayPasswordOrSmsCodeIsRefused() throws Exception {
        Backend backend = Support.backend();
        int deposits = backend.data.getJSONArray("deposits").size();
        BankingActivity entry = depositEntry();
        MoneyInUniversalBankingActivity form = universal(entry);
        shows(form, R.id.tv_bank_name, "工商银行");
        BankingInputDealPassword password = submitUniversal(form, "100");
        // A wrong password finishes the screen and creates no deposit.
        pay(password, "111111");
        Support.toast("支付密码错误");
        assertTrue(password.isFinishing());

        // 6000 is above the 5000 limit, so the correct password leads to the SMS check.
        password = submitUniversal(form, "6000");
        pay(password, "654321");
        CommonSMSValidateActivity sms = Support.open(CommonSMSValidateActivity.class, Support.started(password));
        Support.click(sms, R.id.btn_receive_validate_code);
        Support.toast("验证码已发送至138****8000");
        // Chooses a surely wrong code: 000000, unless that is the code the stub issued, in which
        // case 111111.
        Support.type(sms, R.id.et_receive_validate_code, smsCode(backend).equals("000000") ? "111111" : "000000");
        Support.click(sms, R.id.submit);
        Support.toast("短信验证码错误");
        assertTrue(sms.isFinishing());

        OfflineBankingActivity offline = offline(entry);
        shows(offline, R.id.tv_bank_name, "建设银行");
        Support.type(offline, R.id.et_input_money, "50");
        Support.type(offline, R.id.et_banking_desc, "柜台转账");
        Support.click(offline, R.id.layout_submit);
        // Reset before paying so the wrong-password toast must come from the offline path, not the
        // earlier universal one.
        ShadowToast.reset();
        pay(Support.open(BankingInputDealPassword.class, Support.started(offline)), "111111");
        Support.toast("支付密码错误");
        // None of the refused payments added a row or moved the balance from 1000.00.
        assertEquals(deposits, backend.data.getJSONArray("deposits").size());
        assertEquals("1000.00", Backend.money(backend.operatorByLoginName("agent01").getBigDecimal("balance")));
    }
}
