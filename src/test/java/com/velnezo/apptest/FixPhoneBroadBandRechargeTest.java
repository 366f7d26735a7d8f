/*
 * Drives the fixed-line and broadband recharge screen under Robolectric against the Backend. Each
 * test logs in, opens the screen with a type extra and works its tab fragment, then goes through
 * the order detail, password and success screens. It checks texts, toasts, the operator's balance
 * and the last order row. Type "3" opens the fixed-line tab and "4" the broadband one, as the
 * recharge type on the success screens shows. The helpers chain screens through Support.started,
 * so each step opens the activity the previous screen launched; tab and choose idle the main
 * looper so pending fragment and dialog work has run before views are read.
 */
package com.velnezo.apptest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.dealpassword.CommonInputDealPassword;
import com.velnezo.newversion.activity.virtual.OrderRechargeTelephoneDetailActivity;
import com.velnezo.newversion.activity.virtual.PhoneFareRechargeAfterBalance;
import com.velnezo.newversion.activity.virtual.RechargeFixPhoneBroadBandActivity;
import com.velnezo.newversion.activity.virtual.rechargeresult.OrderPhoneRechargeSuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Backend;

import static com.velnezo.apptest.Support.shows;
import static com.velnezo.apptest.Support.text;
import static com.velnezo.apptest.PhoneRechargeTest.last;
import static com.velnezo.apptest.PhoneRechargeTest.pick;
import static com.velnezo.apptest.PhoneRechargeTest.tap;
import static com.velnezo.apptest.PhoneRechargeTest.waitItem;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FixPhoneBroadBandRechargeTest {

    @Test
    public void aUnicomFixedLineIsPaid() throws Exception {
        Backend backend = Support.backend();
        Support.login("agent01", "123456");
        RechargeFixPhoneBroadBandActivity screen = Support.open(RechargeFixPhoneBroadBandActivity.class, home("3"));
        View tab = tab(screen);
        // Item 1 of the carrier dialog is 联通, as the next assert shows.
        choose(tab, R.id.layout_carrier_choose, 1);
        assertEquals("联通", ((TextView) tab.findViewById(R.id.tv_carrier)).getText().toString());
        ((TextView) tab.findViewById(R.id.et_fix_phonenumber)).setText("075566668888");
        // Typing the number sets off the area lookup whose result is awaited here.
        shows(tab, R.id.tv_phone_address, "广东 深圳");
        tap(tab.findViewById(R.id.tv_phone_balance_check));
        shows(tab, R.id.tv_phone_number_balance, "赵**：20.00元");
        pick((GridView) tab.findViewById(R.id.grid_par_value_view), "50");
        tap(tab.findViewById(R.id.submit_recharge));

        // The order screen is opened with the intent the recharge screen started on submit.
        OrderRechargeTelephoneDetailActivity order = Support.open(OrderRechargeTelephoneDetailActivity.class, Support.started(screen));
        // The typed 075566668888 is shown split after its three-digit area code, followed by the
        // address and par value.
        assertEquals("075-566668888 广东 深圳 50元话费充值", text(order, R.id.tv_recharge_content));
        OrderPhoneRechargeSuccessActivity success = paid(order);
        assertEquals("固话充值", text(success, R.id.tv_phone_recharge_type));
        assertEquals("50.00", text(success, R.id.tv_recharge_money));
        // The operator's balance as the Backend booked it after the 50 yuan payment.
        assertEquals(new BigDecimal("950.75"), backend.operatorByLoginName("agent01").getBigDecimal("balance"));
        JSONObject row = last(backend.data.getJSONArray("orders"));
        // Joining the two carrier codes and the number lets one assert check all three fields of
        // the stored order.
        assertEquals("2 3 075566668888", row.getString("carrierProductCode") + " " + row.getString("productCarrierCode")
                + " " + row.getString("customerNumber"));
    }

    @Test
    public void broadbandPackageAndCarrierChoicesReachTheBackend() throws Exception {
        Backend backend = Support.backend();
        Support.login("agent01", "123456");
        RechargeFixPhoneBroadBandActivity screen = Support.open(RechargeFixPhoneBroadBandActivity.class, home("4"));
        View tab = tab(screen);
        TextView number = (TextView) tab.findViewById(R.id.et_broad_band_number);
        final GridView grid = (GridView) tab.findViewById(R.id.grid_par_value_view);
        // Combo item 1 is 包年, and with it the grid offers a 1000 value; back on item 0 it offers
        // 100, so the par values follow the combo.
        choose(tab, R.id.layout_combo_choose, 1);
        assertEquals("包年", ((TextView) tab.findViewById(R.id.tv_combo)).getText().toString());
        number.setText("075588886666");
        waitItem(grid, "1000");
        choose(tab, R.id.layout_combo_choose, 0);
        waitItem(grid, "100");

        // Changing the carrier puts the combo back to 包月, and the number is typed again before the
        // grid is awaited.
        choose(tab, R.id.layout_carrier_choose, 1);
        assertEquals("包月", ((TextView) tab.findViewById(R.id.tv_combo)).getText().toString());
        number.setText("075588886666");
        // The unicom monthly list is recognized by the item at position 8 having itemStatus false.
        Support.until("the unicom monthly par values", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Boolean.FALSE.equals(((Map) grid.getItemAtPosition(8)).get("itemStatus"));
            }
        });
        pick(grid, "200");
        tap(tab.findViewById(R.id.submit_recharge));

        OrderRechargeTelephoneDetailActivity order = Support.open(OrderRechargeTelephoneDetailActivity.class, Support.started(screen));
        OrderPhoneRechargeSuccessActivity success = paid(order);
        assertEquals("宽带充值", text(success, R.id.tv_phone_recharge_type));
        assertEquals(new BigDecimal("805.00"), backend.operatorByLoginName("agent01").getBigDecimal("balance"));
        JSONObject row = last(backend.data.getJSONArray("orders"));
        // Codes 3 and 3 with money 200 mark a broadband order for the picked value.
        assertEquals("3 3 200", row.getString("carrierProductCode") + " " + row.getString("productCarrierCode") + " " + row.getString("money"));

        // The success screen's balance check opens the balance screen, which shows the masked name
        // and 200.00.
        Support.click(success, R.id.check_balance);
        PhoneFareRechargeAfterBalance balance = Support.open(PhoneFareRechargeAfterBalance.class, Support.started(success));
        shows(balance.getWindow().getDecorView(), R.id.tv_phone_balance, "周**：200.00元");
    }

    @Test
    public void inputChecksAndRefusedPaymentsGiveTheirMessages() throws Exception {
        Backend backend = Support.backend();
        Support.login("agent01", "123456");
        RechargeFixPhoneBroadBandActivity screen = Support.open(RechargeFixPhoneBroadBandActivity.class, home("3"));
        View tab = tab(screen);
        TextView number = (TextView) tab.findViewById(R.id.et_fix_phonenumber);
        // Submitting with no number gives the first message.
        tap(tab.findViewById(R.id.submit_recharge));
        Support.toast("请输入充值号码");
        // A number whose area lookup fails.
        number.setText("09991234567");
        Support.toast("归属地获取失败");
        number.setText("075566668888");
        shows(tab, R.id.tv_phone_address, "广东 深圳");
        // This number's area resolves, but the balance check refuses it for the chosen carrier.
        tap(tab.findViewById(R.id.tv_phone_balance_check));
        Support.toast("该号码不属于所选运营商");
        number.setText("075512345678");
        waitItem((GridView) tab.findViewById(R.id.grid_par_value_view), "100");
        // The grid is loaded but nothing is picked, so submit asks for a par value.
        tap(tab.findViewById(R.id.submit_recharge));
        Support.toast("请选择充值面额");

        pick((GridView) tab.findViewById(R.id.grid_par_value_view), "100");
        tap(tab.findViewById(R.id.submit_recharge));
        // The same order intent serves both payment tries, each on a fresh order screen.
        Intent orderIntent = Support.started(screen);
        // 111111 is refused as a wrong password; paid uses 654321.
        pay(Support.open(OrderRechargeTelephoneDetailActivity.class, orderIntent), "111111");
        Support.toast("支付密码错误");
        // With the balance lowered to 98.00, the right password is refused for low funds and the
        // balance is left as it was.
        backend.operatorByLoginName("agent01").put("balance", new BigDecimal("98.00"));
        pay(Support.open(OrderRechargeTelephoneDetailActivity.class, orderIntent), "654321");
        Support.toast("账户余额不足");
        assertEquals(new BigDecimal("98.00"), backend.operatorByLoginName("agent01").getBigDecimal("balance"));
    }

    @Test
    public void failedPriceQueriesOfferNoStaleOrMissingProduct() throws Exception {
        Support.backend();
        Support.login("agent01", "123456");
        // replace returns the handler it displaced, which is kept here so the price query can be
        // put back later.
        Backend.Api prices = Support.replace("process_query_phone_product_price", Support.DOWN);
        RechargeFixPhoneBroadBandActivity screen = Support.open(RechargeFixPhoneBroadBandActivity.class, home("3"));
        View tab = tab(screen);
        TextView number = (TextView) tab.findViewById(R.id.et_fix_phonenumber);
        number.setText("075512345678");
        Support.toast("网络连接不稳定，请检查!");
        // Shortening the number and typing it in full again makes the screen look it up anew.
        number.setText("0755");
        number.setText("075512345678");
        shows(tab, R.id.tv_phone_address, "广东 深圳");
        ((GridView) tab.findViewById(R.id.grid_par_value_view)).performItemClick(null, 3, 3);
        // Clicking position 3 with no price loaded gives a message naming the 50 value instead of
        // starting an order.
        Support.toast("50元面额暂停销售");

        Support.replace("process_query_phone_product_price", prices);
        screen = Support.open(RechargeFixPhoneBroadBandActivity.class, home("4"));
        tab = tab(screen);
        number = (TextView) tab.findViewById(R.id.et_broad_band_number);
        GridView grid = (GridView) tab.findViewById(R.id.grid_par_value_view);
        number.setText("075588886666");
        pick(grid, "100");
        // After a good pick of 100, the price query is made to fail for the re-entered number.
        Support.replace("process_query_phone_product_price", Support.DOWN);
        number.setText("0755");
        number.setText("075588886666");
        Support.toast("网络连接不稳定，请重试!");
        // Position 4 is the 100 value, and it is now refused as not for sale.
        grid.performItemClick(null, 4, 4);
        Support.toast("100元面额暂停销售");
        // The 100 picked earlier must not survive the failed reload, so submit asks for a par
        // value again.
        tap(tab.findViewById(R.id.submit_recharge));
        Support.toast("请选择充值面额");
    }

    /** The intent the home tab's buttons build. */
    private static Intent home(String type) {
        return new Intent(RuntimeEnvironment.getApplication(), RechargeFixPhoneBroadBandActivity.class).putExtra("type", type);
    }

    /**
     * Idles the main looper first so the fragment in R.id.content is attached and has a view.
     */
    private static View tab(RechargeFixPhoneBroadBandActivity screen) {
        ShadowLooper.idleMainLooper();
        return screen.getSupportFragmentManager().findFragmentById(R.id.content).getView();
    }

    /** Opens the choice dialog of the row, picks the item and confirms. */
    private static void choose(View tab, int row, int item) {
        // Tapping the row opens the dialog, which is then taken as the latest AlertDialog.
        tap(tab.findViewById(row));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's list is found by searching its decor view.
        ListView list = list(dialog.getWindow().getDecorView());
        // Clicking only selects the item. The positive button applies it, and the looper is idled
        // so the tab is updated before the caller reads it.
        list.performItemClick(null, item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for the first ListView in the view tree; returns null when there is none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Submits the order and pays it with the password; returns the password screen. */
    private static CommonInputDealPassword pay(OrderRechargeTelephoneDetailActivity order, String password) throws Exception {
        // Submitting the order starts the password screen, which is opened here from that intent.
        Support.click(order, R.id.submit_order_pay);
        CommonInputDealPassword pay = Support.open(CommonInputDealPassword.class, Support.started(order));
        Support.type(pay, R.id.et_inputdealpassword, password);
        Support.click(pay, R.id.finish_pay);
        return pay;
    }

    private static OrderPhoneRechargeSuccessActivity paid(OrderRechargeTelephoneDetailActivity order) throws Exception {
        // Pays with 654321, the password these tests treat as correct, and opens the success
        // screen the password screen started.
        return Support.open(OrderPhoneRechargeSuccessActivity.class, Support.started(pay(order, "654321")));
    }
}
