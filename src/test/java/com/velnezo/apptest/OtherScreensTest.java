/*
 * Robolectric tests for screens that are checked mainly through their own behaviour, with no
 * backend flow behind them. The first test opens screens that no button reaches, through the
 * Cordova bridge of BrowserActivity's WebView. The second test builds the transfer, coupon, cash
 * collection and cashier-edit screens directly. The third test drives the two six-digit password
 * pads. The private helpers at the end open screens, read titles, fill compound input rows and
 * search view trees depth first.
 */
package com.velnezo.apptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.AccountCollectionDetailActivity;
import com.velnezo.newversion.activity.LoginAndRegisterActivity;
import com.velnezo.newversion.activity.NewUserRegisterActivity;
import com.velnezo.newversion.activity.RegisterFailureActivity;
import com.velnezo.newversion.activity.RegisterSuccessActivity;
import com.velnezo.newversion.activity.RetrieveAndChangePasswordActivity;
import com.velnezo.newversion.activity.RetrieveSMSValidateActivity;
import com.velnezo.newversion.activity.collection.CardCouponsActivity;
import com.velnezo.newversion.activity.collection.CollectionChooseCouponsActivity;
import com.velnezo.newversion.activity.collection.CollectionCrashActivity;
import com.velnezo.newversion.activity.collection.CollectionCrashCouponActivity;
import com.velnezo.newversion.activity.collection.CollectionDealDetailActivity;
import com.velnezo.newversion.activity.collection.CollectionFailureActivity;
import com.velnezo.newversion.activity.collection.CollectionSuccessActivity;
import com.velnezo.newversion.activity.mannagement.CrashManagerEditActivity;
import com.velnezo.newversion.activity.mannagement.RefoundApplicationActivity;
import com.velnezo.newversion.activity.virtual.MoneyForBankInputPasswordActivity;
import com.velnezo.newversion.activity.virtual.OrderPhoneInputDealPasswordActivity;
import com.velnezo.newversion.activity.virtual.TransferAccountActivity;
import com.velnezo.newversion.activity.virtual.rechargeresult.OrderPhoneRechargeFailActivity;
import com.velnezo.newversion.web.activity.BrowserActivity;

import org.apache.cordova.CordovaWebViewImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.velnezo.apptest.Support.shows;
import static com.velnezo.apptest.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * The application context is used to build explicit intents and to read string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPageOpensTheScreensThatNoButtonReaches() throws Exception {
        // The browser page needs a logged-in session and a backend, though nothing on the backend
        // is checked here.
        Support.backend();
        Support.login("agent01", "123456");
        String url = context.getString(R.string.web_server_url) + context.getString(R.string.web_velnezo_conpouns_uri);
        final BrowserActivity browser = Support.open(BrowserActivity.class,
                new Intent(context, BrowserActivity.class).putExtra("web_url", url));
        // BrowserActivity's WebView is taken to be the first child of the content frame. The cast
        // fails if the layout changes.
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Cordova registers its native bridge on the WebView under this name. Calling exec on it
        // reaches plugins just as page script would.
        CordovaWebViewImpl bridge = (CordovaWebViewImpl) shadowOf(web).getJavascriptInterface("_cordovaNative");

        // Each row pairs a screen class with the title it must show.
        Object[][] screens = {
                {CollectionCrashCouponActivity.class, "现金优惠券"}, {CollectionDealDetailActivity.class, "交易详情"},
                {CollectionFailureActivity.class, "收款失败"}, {CollectionSuccessActivity.class, "收款详情"},
                {NewUserRegisterActivity.class, "新用户注册"}, {RegisterFailureActivity.class, "注册失败"},
                {RetrieveAndChangePasswordActivity.class, "设置新密码"}, {RetrieveSMSValidateActivity.class, "短信验证"},
                {AccountCollectionDetailActivity.class, "收款详情"}, {OrderPhoneRechargeFailActivity.class, "手机充值"},
                {RefoundApplicationActivity.class, "退款申请"}, {RegisterSuccessActivity.class, "注册成功"}};
        // screen keeps the last opened screen after the loop. That is RegisterSuccessActivity, so
        // it must stay last for the login button check below.
        Activity screen = null;
        for (Object[] row : screens) {
            // The arguments are the plugin service, the action, a callback id and a JSON array
            // holding the fully qualified class name to open.
            bridge.exec("CallActivity", "openUI", "CallActivity1", "[\"" + ((Class<?>) row[0]).getName() + "\"]");
            Support.until("the screen opened by openUI", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(browser).peekNextStartedActivityForResult() != null;
                }
            });
            // The plugin starts the screen for a result with request code 1, not with a plain
            // start.
            ShadowActivity.IntentForResult opened = shadowOf(browser).getNextStartedActivityForResult();
            assertEquals(1, opened.requestCode);
            screen = Support.open(((Class<?>) row[0]).asSubclass(Activity.class), opened.intent);
            assertEquals(row[1], ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
            // On the refund screen, typing into the focused deal-number field shows the clear
            // icon, and tapping it empties the field.
            if (screen instanceof RefoundApplicationActivity) {
                EditText deal = (EditText) screen.findViewById(R.id.et_deal_number);
                deal.requestFocus();
                deal.setText("T2024001");
                assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_delete_et).getVisibility());
                Support.click(screen, R.id.iv_delete_et);
                assertEquals("", deal.getText().toString());
            }
        }
        // The register-success screen's button starts the login and register screen and finishes
        // itself.
        Support.click(screen, R.id.btn_login_register_activity);
        assertEquals(LoginAndRegisterActivity.class.getName(), Support.started(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void transferCouponsCollectionAndCashierScreensDoWhatTheirCodeDoes() throws Exception {
        // The screen is built through an ActivityController rather than Support.open because the
        // controller is needed to recreate it later.
        ActivityController<TransferAccountActivity> transferRun = Robolectric.buildActivity(TransferAccountActivity.class).setup();
        TransferAccountActivity transfer = transferRun.get();
        assertEquals("转账", title(transfer));
        // The bank-card tab starts selected: its label is red and the account-number row is shown.
        // Tapping the online tab turns that label grey and hides the row.
        assertEquals(Color.RED, ((TextView) transfer.findViewById(R.id.tv_bank_card)).getCurrentTextColor());
        assertTrue(transfer.findViewById(R.id.account_number).isShown());
        Support.click(transfer, R.id.tv_online_number);
        assertEquals(Color.GRAY, ((TextView) transfer.findViewById(R.id.tv_bank_card)).getCurrentTextColor());
        assertFalse(transfer.findViewById(R.id.account_number).isShown());
        input(transfer, R.id.alipay, "pay@example.cn");
        input(transfer, R.id.account_money, "50");
        input(transfer, R.id.contact_phone, "13800000000");
        Support.click(transfer, R.id.submit_transfer);
        Support.toast("pay@example.cn5013800000000");
        // Recreated (e.g. on rotation): the restored tabs are reused, the bank card tab alone is shown.
        transfer = transferRun.recreate().get();
        assertEquals(2, ((ViewGroup) transfer.findViewById(R.id.content)).getChildCount());
        assertFalse(transfer.findViewById(R.id.alipay).isShown());
        Support.click(transfer, R.id.tv_online_number);
        assertTrue(transfer.findViewById(R.id.alipay).isShown());
        Support.click(transfer, R.id.tv_bank_card);
        assertFalse(transfer.findViewById(R.id.alipay).isShown());
        assertTrue(transfer.findViewById(R.id.account_number).isShown());

        CardCouponsActivity coupons = open(CardCouponsActivity.class);
        // The coupon screen has three pages. Tapping the third tab label selects index 2, whose
        // list is empty and shows the "no expired coupons" text.
        assertEquals("青禾券", title(coupons));
        assertTrue(coupons.findViewById(R.id.titleRightText).isShown());
        ViewPager pager = (ViewPager) coupons.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(coupons.findViewById(R.id.tabImageView).isShown());
        Support.click(coupons, R.id.textView3);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(shows(pager, "暂无已过期的券"));

        final CollectionCrashActivity crash = open(CollectionCrashActivity.class);
        assertEquals("现金", title(crash));
        Support.click(crash, R.id.collection_desc);
        // Tapping the collection description opens a list dialog. Choosing position 2 and
        // confirming puts that purpose's text into tv_collection_desc. The wait allows the update
        // to arrive later.
        AlertDialog purposes = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = find(purposes.getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, 2, 2);
        purposes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.until("the chosen purpose", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "餐饮费".equals(text(crash, R.id.tv_collection_desc));
            }
        });
        Support.click(crash, R.id.choose_coupon);
        // The coupon chooser is started for a result with request code 1.
        ShadowActivity.IntentForResult choose = shadowOf(crash).getNextStartedActivityForResult();
        assertEquals(1, choose.requestCode);
        CollectionChooseCouponsActivity chooser = Support.open(CollectionChooseCouponsActivity.class, choose.intent);
        assertEquals("选取优惠券", title(chooser));
        Support.click(chooser, R.id.tv_serial_number);
        AlertDialog serial = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(serial.isShowing());
        ((EditText) serial.findViewById(R.id.et_inputcontent)).setText("SN0001");
        // Submitting the serial-number dialog with a value dismisses it.
        serial.findViewById(R.id.submit).performClick();
        assertFalse(serial.isShowing());

        CrashManagerEditActivity cashier = open(CrashManagerEditActivity.class);
        assertEquals("收银员编辑", title(cashier));
        assertEquals("demo001", ((TextView) cashier.findViewById(R.id.login_account).findViewById(R.id.tv_content)).getText().toString());
        // Each tap flips the toggle and toasts its new state, first "on" and then "off".
        Support.click(cashier, R.id.togglebutton);
        Support.toast("开启");
        Support.click(cashier, R.id.togglebutton);
        Support.toast("关闭");
    }

    @Test
    public void theSixDigitPadsFillTheDotsAndWantAllSix() throws Exception {
        // Both pads are opened with the extras their screens read. The deposit pad gets type "2"
        // and the phone recharge pad type "1".
        Intent deposit = new Intent(context, MoneyForBankInputPasswordActivity.class).putExtra("type", "2")
                .putExtra("bankName", "中国银行").putExtra("customerName", "张三").putExtra("bankCard", "6216610000000001")
                .putExtra("bankId", "1").putExtra("money", "100").putExtra("token", "t").putExtra("remark", "");
        Intent recharge = new Intent(context, OrderPhoneInputDealPasswordActivity.class).putExtra("type", "1")
                .putExtra("recharegeParValue", "50").putExtra("PHONE_NUMBER", "13800000000");
        for (Activity pad : new Activity[]{Support.open(MoneyForBankInputPasswordActivity.class, deposit),
                Support.open(OrderPhoneInputDealPasswordActivity.class, recharge)}) {
            // The toast is reset per pad so the second pad's check can't pass on the first pad's
            // toast.
            ShadowToast.reset();
            GridView keys = (GridView) pad.findViewById(R.id.gv_keybord);
            // The keyboard has twelve cells: positions 0 to 8 are digits 1 to 9, 9 is blank, 10 is
            // 0 and 11 deletes.
            assertEquals(12, keys.getAdapter().getCount());
            // Traced: 1, 2, blank (ignored), 3, 4, 5, 0 fills all six dots as 123450. The 9 is
            // dropped because the pad is full. The delete then removes the 0, leaving 12345.
            int[] presses = {0, 1, 9, 2, 3, 4, 10, 8, 11}; // 1 2 (blank) 3 4 5 0 9 <<-
            for (int position : presses) {
                keys.performItemClick(null, position, position);
            }
            int[] dots = {R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3, R.id.tv_pass4, R.id.tv_pass5, R.id.tv_pass6};
            String typed = "";
            for (int id : dots) {
                TextView dot = (TextView) pad.findViewById(id);
                typed += dot.getText();
                // A filled dot's text is transformed to a single star and an empty dot stays
                // empty, so digits never show.
                assertEquals(dot.getText().length() == 0 ? "" : "*",
                        dot.getTransformationMethod().getTransformation(dot.getText(), dot).toString());
            }
            assertEquals("12345", typed);
            Support.click(pad, R.id.finish_pay);
            // Five digits are refused with "password format incorrect, please re-enter".
            Support.toast("密码格式不正确，请重新输入");
        }
    }

    private <T extends Activity> T open(Class<T> type) {
        // The intent carries no extras, so this suits only screens that need none.
        return Support.open(type, new Intent(context, type));
    }

    private static String title(Activity activity) {
        return text(activity, R.id.tvTitle);
    }

    private static void input(Activity activity, int row, String text) {
        ((EditText) activity.findViewById(row).findViewById(R.id.et_inputcontent)).setText(text);
    }

    /**
     * Depth-first search from the given view for a visible TextView whose text equals the given
     * text. Hidden views, such as pages the pager keeps off screen, never match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
