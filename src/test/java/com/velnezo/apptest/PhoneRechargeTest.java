/*
 * Robolectric tests for phone-fare and data-pack recharge, from entering a number to paying. Each
 * test gets a fresh stub backend and logs agent01 in. It then opens the recharge screen with
 * home(), reaches the fragment's view through fragment(), and picks a par value through pick().
 * pick() waits, through waitItem(), until the grid offers that value for sale. Results are checked
 * both on the result screens and in the backend's orders, accountChanges and operator records.
 * Support.replace swaps a backend API for Support.DOWN and back, so a single test can cover failed
 * queries.
 */
package com.velnezo.apptest;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.IndexActivity;
import com.velnezo.newversion.activity.dealpassword.CommonInputDealPassword;
import com.velnezo.newversion.activity.virtual.OrderRechargeTelephoneDetailActivity;
import com.velnezo.newversion.activity.virtual.PhoneFareRechargeAfterBalance;
import com.velnezo.newversion.activity.virtual.RechargeTelephoneAndPacketFlowActivity;
import com.velnezo.newversion.activity.virtual.rechargeresult.OrderPhoneRechargeSuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Backend;

import static com.velnezo.apptest.Support.shows;
import static com.velnezo.apptest.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneRechargeTest {

    @Test
    public void phoneFareIsPaidAndTheNumbersBalanceShown() throws Exception {
        Backend backend = Support.backend();
        Support.login("agent01", "123456");
        // Type "1" opens the phone-fare tab.
        RechargeTelephoneAndPacketFlowActivity screen = Support.open(RechargeTelephoneAndPacketFlowActivity.class, home("1"));
        View tab = fragment(screen, R.id.fragment_recharge_telephone_fare);
        ((TextView) tab.findViewById(R.id.telephone_et_phonenumber)).setText("13800138001");
        shows(tab, R.id.tv_phone_address, "广东 深圳移动");
        pick((GridView) tab.findViewById(R.id.grid_par_value_view), "50");
        tap(tab.findViewById(R.id.submit_recharge));

        OrderRechargeTelephoneDetailActivity order = Support.open(OrderRechargeTelephoneDetailActivity.class, Support.started(screen));
        // The order screen shows the number grouped 3-4-4, followed by the location and the chosen
        // value.
        assertEquals("138-0013-8001 广东 深圳移动 50元话费充值", text(order, R.id.tv_recharge_content));
        Support.click(order, R.id.layout_account_balance);
        shows(order.getWindow().getDecorView(), R.id.tv_account_balance_usable, "1000.00元");
        Support.click(order, R.id.layout_crash_in);
        // Tapping the balance and cash-in rows shows their details. The toggle then changes the
        // rate from 99.00% to 99.50%.
        shows(order.getWindow().getDecorView(), R.id.tv_crash_in, "99.00%");
        Support.click(order, R.id.togglebutton);
        assertEquals("99.50%", text(order, R.id.tv_crash_in));
        Support.click(order, R.id.submit_order_pay);

        CommonInputDealPassword pay = Support.open(CommonInputDealPassword.class, Support.started(order));
        Support.type(pay, R.id.et_inputdealpassword, "654321");
        Support.click(pay, R.id.finish_pay);
        OrderPhoneRechargeSuccessActivity success = Support.open(OrderPhoneRechargeSuccessActivity.class, Support.started(pay));
        assertEquals("50.00", text(success, R.id.tv_recharge_money));
        JSONObject operator = backend.operatorByLoginName("agent01");
        // Traced: the 50 fare earns 0.25 brokerage, so 49.75 is debited and 1000.00 becomes
        // 950.25. The account change records the same 49.75.
        assertEquals(new BigDecimal("950.25"), operator.getBigDecimal("balance"));
        // The order fields are joined with spaces so that one assertion covers the whole row.
        JSONObject row = last(backend.data.getJSONArray("orders"));
        assertEquals("1 2 2 50 0.25 13800138001 广东深圳", row.getString("carrierProductCode") + " " + row.getString("productCarrierCode")
                + " " + row.getString("status") + " " + row.getString("money") + " " + row.getString("brokerage")
                + " " + row.getString("customerNumber") + " " + row.getString("calls"));
        assertEquals("49.75", last(backend.data.getJSONArray("accountChanges")).getString("flowBalance"));

        // The balance check screen gets the recharged number from the success screen.
        Support.click(success, R.id.check_balance);
        PhoneFareRechargeAfterBalance balance = Support.open(PhoneFareRechargeAfterBalance.class, Support.started(success));
        assertEquals("13800138001", text(balance, R.id.tv_phone_number));
        shows(balance.getWindow().getDecorView(), R.id.tv_phone_balance, "王**：62.50元");
    }

    @Test
    public void aNationalDataPackIsPaid() throws Exception {
        Backend backend = Support.backend();
        Support.login("agent01", "123456");
        // Type "2" opens the data-pack tab.
        RechargeTelephoneAndPacketFlowActivity screen = Support.open(RechargeTelephoneAndPacketFlowActivity.class, home("2"));
        View tab = fragment(screen, R.id.fragment_recharge_flow_packet);
        ((TextView) tab.findViewById(R.id.data_et_phonenumber)).setText("13800138001");
        GridView grid = (GridView) tab.findViewById(R.id.grid_par_value_view);
        // The test first waits for the local list to load. Only then does it switch to the
        // national list, so the 200 pick is made from the national list's items.
        waitItem(grid, "500");
        tap(tab.findViewById(R.id.rb_country_checked));
        pick(grid, "200");
        assertEquals("全国通用当月有效", ((TextView) tab.findViewById(R.id.tv_remark_desc)).getText().toString());
        tap(tab.findViewById(R.id.submit_recharge));

        OrderRechargeTelephoneDetailActivity order = Support.open(OrderRechargeTelephoneDetailActivity.class, Support.started(screen));
        assertEquals("138-0013-8001 国内200M流量套餐", text(order, R.id.tv_recharge_content));
        assertEquals("25.00元", text(order, R.id.tv_order_pay_money));
        Support.click(order, R.id.submit_order_pay);
        CommonInputDealPassword pay = Support.open(CommonInputDealPassword.class, Support.started(order));
        Support.type(pay, R.id.et_inputdealpassword, "654321");
        Support.click(pay, R.id.finish_pay);

        OrderPhoneRechargeSuccessActivity success = Support.open(OrderPhoneRechargeSuccessActivity.class, Support.started(pay));
        assertEquals("200M国内流量", text(success, R.id.tv_recharge_money));
        assertEquals("25.00", text(success, R.id.tv_phone_recharge_value));
        // The balance drops by 24.50, which is 0.50 below the 25.00 price.
        assertEquals(new BigDecimal("975.50"), backend.operatorByLoginName("agent01").getBigDecimal("balance"));
        JSONObject row = last(backend.data.getJSONArray("orders"));
        assertEquals("4 200M国内流量 广东 深圳", row.getString("carrierProductCode") + " " + row.getString("productName")
                + " " + row.getString("dartName") + " " + row.getString("cityName"));

        Support.click(success, R.id.layout_titlebar_left);
        Intent back = Support.started(success);
        assertEquals(IndexActivity.class.getName(), back.getComponent().getClassName());
        // The back intent must carry turnFlag 0. The default of 100 makes a missing extra fail.
        assertEquals(0, back.getIntExtra("turnFlag", 100));
    }

    @Test
    public void inputChecksAndRefusedPaymentsGiveTheirMessages() throws Exception {
        Backend backend = Support.backend();
        Support.login("agent01", "123456");
        RechargeTelephoneAndPacketFlowActivity screen = Support.open(RechargeTelephoneAndPacketFlowActivity.class, home("1"));
        View tab = fragment(screen, R.id.fragment_recharge_telephone_fare);
        TextView number = (TextView) tab.findViewById(R.id.telephone_et_phonenumber);
        // With no number, submitting says "please enter the recharge number". A number the backend
        // doesn't know says "location lookup failed".
        tap(tab.findViewById(R.id.submit_recharge));
        Support.toast("请输入充值号码");
        number.setText("17000000000");
        Support.toast("归属地获取失败");

        number.setText("13800138001");
        GridView grid = (GridView) tab.findViewById(R.id.grid_par_value_view);
        // Waiting for the 30 item ensures the price list has loaded. Submitting with nothing
        // picked then gives "please choose a par value".
        waitItem(grid, "30");
        tap(tab.findViewById(R.id.submit_recharge));
        Support.toast("请选择充值面额");
        pick(grid, "100");
        tap(tab.findViewById(R.id.submit_recharge));
        // The order intent is kept so that a fresh order and pay screen can be opened for each
        // payment attempt.
        Intent orderIntent = Support.started(screen);

        CommonInputDealPassword pay = payScreen(orderIntent);
        Support.click(pay, R.id.finish_pay);
        // An empty password is refused locally. 111111 is refused by the backend as the wrong
        // payment password.
        Support.toast("密码不能为空");
        Support.type(pay, R.id.et_inputdealpassword, "111111");
        Support.click(pay, R.id.finish_pay);
        Support.toast("支付密码错误");

        // A 90.00 balance is below the 100 picked, so the payment is refused as "insufficient
        // balance". The balance and the order count must stay unchanged.
        backend.operatorByLoginName("agent01").put("balance", new BigDecimal("90.00"));
        int orders = backend.data.getJSONArray("orders").size();
        pay = payScreen(orderIntent);
        Support.type(pay, R.id.et_inputdealpassword, "654321");
        Support.click(pay, R.id.finish_pay);
        Support.toast("账户余额不足");
        assertEquals(new BigDecimal("90.00"), backend.operatorByLoginName("agent01").getBigDecimal("balance"));
        assertEquals(orders, backend.data.getJSONArray("orders").size());
    }

    @Test
    public void failedQueriesLeaveNoStaleChoiceAndSayWhy() throws Exception {
        Support.backend();
        Support.login("agent01", "123456");
        RechargeTelephoneAndPacketFlowActivity screen = Support.open(RechargeTelephoneAndPacketFlowActivity.class, home("1"));
        View tab = fragment(screen, R.id.fragment_recharge_telephone_fare);
        EditText number = (EditText) tab.findViewById(R.id.telephone_et_phonenumber);
        GridView grid = (GridView) tab.findViewById(R.id.grid_par_value_view);
        number.setText("1381");
        // The field inserts its own grouping space, so the appended space is not doubled and
        // "1381" plus a space reads "138 1".
        number.append(" ");
        assertEquals("138 1", number.getText().toString());
        number.setText("13800138001");
        pick(grid, "50");
        // replace returns the handler it swapped out, which is kept so that the working price
        // query can be restored later.
        Backend.Api prices = Support.replace("process_query_phone_product_price", Support.DOWN);
        // A shorter number followed by the full one makes the screen query again, this time
        // against the failing API.
        number.setText("1380013800");
        number.setText("13800138001");
        Support.toast("网络连接不稳定，请检查!");
        // The 50 picked before the failure no longer counts, so submitting asks for a par value.
        tap(tab.findViewById(R.id.submit_recharge));
        Support.toast("请选择充值面额");

        Support.replace("process_query_phone_product_price", prices);
        number.setText("1380013800");
        number.setText("13800138001");
        pick(grid, "50");
        // another number pasted over the picked one, whose price query fails
        Support.replace("process_query_phone_product_price", Support.DOWN);
        // Resetting ensures the network toast checked below comes from the new number's failed
        // price query.
        ShadowToast.reset();
        number.setText("18907550000");
        shows(tab, R.id.tv_phone_address, "广东 深圳电信");
        Support.toast("网络连接不稳定，请检查!");
        tap(tab.findViewById(R.id.submit_recharge));
        Support.toast("请选择充值面额");
        // Nothing may be started while no par value is picked.
        assertNull(shadowOf(screen).getNextStartedActivity());
        Support.replace("process_query_phone_product_price", prices);
        number.setText("13800138001");
        pick(grid, "50");
        tap(tab.findViewById(R.id.submit_recharge));
        OrderRechargeTelephoneDetailActivity order = Support.open(OrderRechargeTelephoneDetailActivity.class, Support.started(screen));
        Support.replace("process_telephone_recharge_token_for_app", Support.DOWN);
        Support.click(order, R.id.submit_order_pay);
        Support.toast("网络连接不稳定，请重试!");
        // The token request fails and the network toast shows, and the dialog shown for the
        // request must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        screen = Support.open(RechargeTelephoneAndPacketFlowActivity.class, home("2"));
        tab = fragment(screen, R.id.fragment_recharge_flow_packet);
        number = (EditText) tab.findViewById(R.id.data_et_phonenumber);
        number.setText("1381");
        number.append(" ");
        assertEquals("138 1", number.getText().toString());
        number.setText("13800138001");
        pick((GridView) tab.findViewById(R.id.grid_par_value_view), "500");
        // a number the backend does not know, pasted over the picked one
        number.setText("17000000000");
        // The unknown number clears the 500 pick, so submitting starts nothing.
        Support.toast("归属地获取失败");
        tap(tab.findViewById(R.id.submit_recharge));
        assertNull(shadowOf(screen).getNextStartedActivity());
        number.setText("13800138001");
        pick((GridView) tab.findViewById(R.id.grid_par_value_view), "500");
        Support.replace("process_query_phone_flow_list", Support.DOWN);
        ShadowToast.reset();
        // The flow-list API is down when the national tab is chosen, so the earlier local pick
        // must not carry over to an order.
        tap(tab.findViewById(R.id.rb_country_checked));
        Support.toast("网络连接不稳定，请检查!");
        tap(tab.findViewById(R.id.submit_recharge));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The intent the home tab's buttons build. */
    static Intent home(String type) {
        // "1" opens the phone-fare tab and "2" the data-pack tab.
        return new Intent(RuntimeEnvironment.getApplication(), RechargeTelephoneAndPacketFlowActivity.class).putExtra("type", type);
    }

    /**
     * Each call opens a new order screen from the same intent, so every payment attempt starts
     * fresh.
     */
    private static CommonInputDealPassword payScreen(Intent orderIntent) throws Exception {
        OrderRechargeTelephoneDetailActivity order = Support.open(OrderRechargeTelephoneDetailActivity.class, orderIntent);
        Support.click(order, R.id.submit_order_pay);
        return Support.open(CommonInputDealPassword.class, Support.started(order));
    }

    static View fragment(FragmentActivity activity, int id) {
        // The lookup uses the fragment's container id. A missing fragment throws a
        // NullPointerException here.
        return activity.getSupportFragmentManager().findFragmentById(id).getView();
    }

    static void tap(View view) {
        // checkedPerformClick fails unless the view can really be clicked. Idling the main looper
        // then runs any work the click posted.
        shadowOf(view).checkedPerformClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the grid offers the value for sale and returns its position. */
    static int waitItem(final GridView grid, final String value) throws Exception {
        // A one-element array lets the anonymous Callable record the position it found.
        final int[] at = {-1};
        Support.until("par value " + value, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    Map item = (Map) grid.getAdapter().getItem(i);
                    // An item is ready only when its itemValue matches the wanted value and its
                    // itemStatus is TRUE. A listed value that is not for sale keeps the wait
                    // going.
                    if (value.equals(String.valueOf(item.get("itemValue"))) && Boolean.TRUE.equals(item.get("itemStatus"))) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        return at[0];
    }

    static void pick(GridView grid, String value) throws Exception {
        int at = waitItem(grid, value);
        // The position is passed as both position and id, as the grid's click listener receives
        // them.
        grid.performItemClick(null, at, at);
    }

    static JSONObject last(JSONArray rows) {
        // An empty array fails here, because index -1 is out of range.
        return rows.getJSONObject(rows.size() - 1);
    }
}
