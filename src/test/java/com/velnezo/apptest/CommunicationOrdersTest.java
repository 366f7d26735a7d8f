/*
 * Robolectric tests of the communication-orders screen. The screen has four tabs: phone fare,
 * flow, broadband and fixed line. Orders are seeded through recharge, then each tab's rows, totals
 * and detail screens are checked. The filter screens are checked next, including a filter
 * submitted while an earlier query is still held, and finally refused or empty replies. await
 * pairs the row wait with a poll of the totals text.
 */
package com.velnezo.apptest;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.order.detail.activity.CommunicationOrderDetailActivity;
import com.velnezo.newversion.order.detail.activity.FixPhoneAndBroadBandDetailFilterActivity;
import com.velnezo.newversion.order.detail.activity.ItemCommunicationOrderDetailActivity;
import com.velnezo.newversion.order.detail.activity.ItemFlowOrderDetailActivity;
import com.velnezo.newversion.order.detail.activity.OrderDetailFilterActivity;
import com.velnezo.newversion.refresh.PullToGetMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Backend;

import static com.velnezo.apptest.Support.shows;
import static com.velnezo.apptest.Support.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The order tab's communication orders: the four kinds, their totals, details and filters. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationOrdersTest {

    private static final String NO_MORE = "没有更多数据了...";

    private static CommunicationOrderDetailActivity openOrders() {
        return Support.open(CommunicationOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunicationOrderDetailActivity.class));
    }

    private static PullToGetMoreListView list(Activity orders) {
        return (PullToGetMoreListView) orders.findViewById(R.id.listiview);
    }

    /** Waits for the tab's rows and for the totals under the tabs. */
    private static void await(final Activity orders, int rows, String tip, final String totals) throws Exception {
        RecordLists.await(list(orders), rows, tip);
        // The totals are polled on their own with Support.until after the rows arrive, as a
        // separate check from the row count.
        Support.until("totals " + totals, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return totals.equals(text(orders, R.id.tv_order_count) + " " + text(orders, R.id.tv_order_money));
            }
        });
    }

    /**
     * Appends each view's text followed by |, so three ids give a|b|c| with a trailing bar.
     */
    private static String shown(Activity detail, int... ids) {
        String shown = "";
        for (int id : ids) {
            shown += text(detail, id) + "|";
        }
        return shown;
    }

    /** A recharge of the operator as the recharges record it. */
    private static void recharge(Backend backend, int product, int carrier, String number, int money) {
        JSONObject order = new JSONObject();
        order.put("carrierProductCode", product);
        order.put("productCarrierCode", carrier);
        order.put("money", money);
        order.put("brokerage", String.valueOf(money / 100.0));
        order.put("paymentType", 1);
        order.put("customerNumber", number);
        order.put("calls", "湖北武汉");
        order.put("status", 2);
        order.put("productName", "全国流量500M");
        backend.addOrder(backend.operatorByLoginName("agent01"), order);
    }

    @Test
    public void eachTabListsItsOrdersWithTotalsAndDetails() throws Exception {
        Backend backend = Support.backend();
        Support.login("agent01", "123456");
        // Eleven phone-fare orders of 50, numbers 13800138010 to 13800138020: the tab totals 11
        // and 550.00 while listing only the first page of ten.
        for (int i = 10; i < 21; i++) {
            recharge(backend, 1, 2, "138001380" + i, 50);
        }
        // Product 4 shows on the flow tab (one order, 20.00) and product 3 on the broadband tab
        // (one order, 100.00).
        recharge(backend, 4, 3, "13100131000", 20);
        recharge(backend, 3, 1, "02700002222", 100);
        CommunicationOrderDetailActivity orders = openOrders();
        await(orders, 10, "下拉可以加载更多~", "总笔数：11 总金额：550.00");
        assertEquals("充值50元 充值成功", text(RecordLists.row(list(orders), 0), R.id.tv_order_recharge_money) + " "
                + text(RecordLists.row(list(orders), 0), R.id.tv_order_recharge_state));
        RecordLists.more(list(orders));
        RecordLists.await(list(orders), 11, NO_MORE);
        // The row shows number and area together; removing the area gives the number the detail
        // screen must repeat, whichever order the list uses.
        String number = text(RecordLists.row(list(orders), 0), R.id.tv_order_phone_content).replace("湖北武汉", "");
        shadowOf(list(orders)).performItemClick(0);
        Activity detail = Support.open(ItemCommunicationOrderDetailActivity.class, Support.started(orders));
        assertEquals("话费订单详情|话费充值|50元|50.00|佣金：+0.50|" + number + "|湖北武汉|充值成功|", shown(detail, R.id.tvTitle,
                R.id.tv_recharge_type, R.id.tv_recharge_value, R.id.tv_pay_money, R.id.tv_brokerage, R.id.tv_recharge_number,
                R.id.tv_number_area, R.id.tv_recharge_result));

        Support.click(orders, R.id.tv_flow);
        await(orders, 1, NO_MORE, "总笔数：1 总金额：20.00");
        shadowOf(list(orders)).performItemClick(0);
        detail = Support.open(ItemFlowOrderDetailActivity.class, Support.started(orders));
        assertEquals("流量订单详情|全国流量500M|13100131000|", shown(detail, R.id.tvTitle, R.id.tv_recharge_combo, R.id.tv_recharge_number));

        Support.click(orders, R.id.tv_broadband);
        await(orders, 1, NO_MORE, "总笔数：1 总金额：100.00");
        shadowOf(list(orders)).performItemClick(0);
        detail = Support.open(ItemCommunicationOrderDetailActivity.class, Support.started(orders));
        assertEquals("宽带订单详情|02700002222|", shown(detail, R.id.tvTitle, R.id.tv_recharge_number));

        Support.click(orders, R.id.tv_fix_phone);
        // No fixed-line orders were seeded, so that tab is empty with zero totals.
        await(orders, 0, NO_MORE, "总笔数：0 总金额：0.00");
    }

    @Test
    public void filtersReloadTheOpenTab() throws Exception {
        Backend backend = Support.backend();
        Support.login("agent01", "123456");
        CommunicationOrderDetailActivity orders = openOrders();
        await(orders, 0, NO_MORE, "总笔数：0 总金额：0.00");

        Support.click(orders, R.id.titleRightText);
        OrderDetailFilterActivity filter = Support.open(OrderDetailFilterActivity.class, Support.started(orders));
        Support.type(filter, R.id.et_order_phone_number, "13100131002");
        RecordLists.choose(filter, R.id.layout_order_state, "充值失败");
        RecordLists.filter(filter, 2024, 6, 3);
        // Number plus the failed status leave one order of 32.00 on that day.
        await(orders, 1, NO_MORE, "总笔数：1 总金额：32.00");
        assertEquals("充值失败", text(RecordLists.row(list(orders), 0), R.id.tv_order_recharge_state));

        Support.click(orders, R.id.titleRightText);
        RecordLists.filter(Support.open(OrderDetailFilterActivity.class, Support.started(orders)), 2024, 6, 3);
        // A fresh filter on the same day without number or status gives two orders, 63.00.
        await(orders, 2, NO_MORE, "总笔数：2 总金额：63.00");

        Support.click(orders, R.id.tv_fix_phone);
        // Switching tabs keeps the date range and reloads: two fixed-line orders, 72.00.
        await(orders, 2, NO_MORE, "总笔数：2 总金额：72.00");
        Support.click(orders, R.id.titleRightText);
        Intent next = Support.started(orders);
        // The fixed-line tab opens its own filter screen and passes type "2".
        assertEquals("2", next.getStringExtra("type"));
        FixPhoneAndBroadBandDetailFilterActivity fixFilter = Support.open(FixPhoneAndBroadBandDetailFilterActivity.class, next);
        RecordLists.choose(fixFilter, R.id.layout_carrier_choose, "联通固话");
        RecordLists.filter(fixFilter, 2024, 6, 3);
        await(orders, 1, NO_MORE, "总笔数：1 总金额：37.00");
        assertEquals("02712345678湖北武汉联通", text(RecordLists.row(list(orders), 0), R.id.tv_order_phone_content));

        // a filter submitted while today's first page still loads: today's late answer adds nothing
        recharge(backend, 1, 2, "13800138000", 50);
        // The latch holds every phone-fare query until the filter has been submitted. The first
        // unfiltered load can then only answer after the filtered one was requested, and the list
        // must still end with the filtered result.
        final CountDownLatch submitted = new CountDownLatch(1);
        final Backend.Api detail = backend.api("process_order_phone_fare_detail");
        Support.replace("process_order_phone_fare_detail", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) throws Exception {
                // Waits at most 15 seconds, then answers anyway.
                submitted.await(15, TimeUnit.SECONDS);
                return detail.call(call);
            }
        });
        try {
            orders = openOrders();
            Support.click(orders, R.id.titleRightText);
            OrderDetailFilterActivity late = Support.open(OrderDetailFilterActivity.class, Support.started(orders));
            Support.type(late, R.id.et_order_phone_number, "13100131002");
            RecordLists.filter(late, 2024, 6, 3);
        } finally {
            // Releasing the latch and restoring the api in finally means a failure while opening
            // or filtering does not leave later queries blocked or answered by the wrapper.
            submitted.countDown();
            Support.replace("process_order_phone_fare_detail", detail);
        }
        await(orders, 1, NO_MORE, "总笔数：1 总金额：32.00");
        assertEquals("充值失败", text(RecordLists.row(list(orders), 0), R.id.tv_order_recharge_state));
    }

    @Test
    public void filterDatesAreCheckedAndARefusedQueryOrAReplyWithoutDataEndsTheLoading() throws Exception {
        Support.backend();
        Support.login("agent01", "123456");
        CommunicationOrderDetailActivity orders = openOrders();
        Support.click(orders, R.id.tv_broadband);
        await(orders, 0, NO_MORE, "总笔数：0 总金额：0.00");
        Support.click(orders, R.id.titleRightText);
        FixPhoneAndBroadBandDetailFilterActivity filter = Support.open(FixPhoneAndBroadBandDetailFilterActivity.class, Support.started(orders));
        // Broadband uses the same filter class as fixed line, titled for broadband.
        assertEquals("宽带订单筛选", text(filter, R.id.tvTitle));
        RecordLists.pickDate(filter, R.id.layout_start_time_choose, 2024, 6, 3);
        Support.click(filter, R.id.submit);
        Support.toast("时间间隔必须在7天内");

        // A null reply ends the broadband tab on the query-failed tip with zero totals.
        Backend.Api detail = Support.replace("process_order_phone_fare_detail", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                return null;
            }
        });
        orders = openOrders();
        Support.click(orders, R.id.tv_broadband);
        await(orders, 0, "查询失败，请重试....", "总笔数：0 总金额：0.00");
        Support.replace("process_order_phone_fare_detail", detail);

        Support.loginScreen();
        // Unlike the account list, the orders list shows the query-failed tip, not a login tip,
        // after Support.loginScreen.
        RecordLists.await(list(openOrders()), 0, "查询失败，请重试....");
    }
}
