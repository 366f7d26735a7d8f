/*
 * Robolectric tests of the account-change and deposit list screens. They cover login, the filter
 * screen, paging, row details, cancellation and failing replies. Each test logs in as agent01,
 * opens a list and waits with RecordLists.await for a row count and end tip. It then opens
 * OrderDetailFilterActivity from the intent the list started and reads views by id. Tests that
 * swap an api with Support.replace put the returned original back before going on.
 */
package com.velnezo.apptest;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.mannagement.AccountChangeDetailActivity;
import com.velnezo.newversion.activity.mannagement.BankingRecordDetailActivity;
import com.velnezo.newversion.order.detail.activity.ItemAccountChangeRecordDetailActivity;
import com.velnezo.newversion.order.detail.activity.ItemBankingRecordDetailActivity;
import com.velnezo.newversion.order.detail.activity.OrderDetailFilterActivity;
import com.velnezo.newversion.refresh.PullToGetMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import stubserver.Backend;

import static com.velnezo.apptest.Support.shows;
import static com.velnezo.apptest.Support.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Account-change records and deposit records (the management tab's 资金明细 and 存款记录). */
@RunWith(RobolectricTestRunner.class)
public class AccountRecordsTest {

    /**
     * Tip the lists show once every page is loaded; awaited after each load that should finish the
     * list.
     */
    private static final String NO_MORE = "没有更多数据了...";

    /**
     * Opens the screen with a plain intent that carries no extras.
     */
    private static <T extends android.app.Activity> T openList(Class<T> type) {
        return Support.open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    @Test
    public void accountChangesArePagedFilteredAndShown() throws Exception {
        Support.backend();
        Support.login("agent01", "123456");
        AccountChangeDetailActivity changes = openList(AccountChangeDetailActivity.class);
        PullToGetMoreListView list = (PullToGetMoreListView) changes.findViewById(R.id.listiview);
        // The first load shows no rows in this data; the seeded records appear only after
        // filtering to 2024-06-03.
        RecordLists.await(list, 0, NO_MORE);

        Support.click(changes, R.id.titleRightText);
        RecordLists.filter(Support.open(OrderDetailFilterActivity.class, Support.started(changes)), 2024, 6, 3);
        // Ten rows with the load-more tip means a first page of ten; RecordLists.more then fetches
        // the last two, and the no-more tip returns at twelve.
        RecordLists.await(list, 10, "下拉可以加载更多~");
        View first = RecordLists.row(list, 0);
        assertEquals("06-03 13:30 +0.50 话费充值佣金", text(first, R.id.tv_account_change_date) + " "
                + text(first, R.id.tv_account_change_time) + " " + text(first, R.id.tv_account_change_money) + " "
                + text(first, R.id.tv_account_change_detail));
        RecordLists.more(list);
        RecordLists.await(list, 12, NO_MORE);

        // Clicking the second row opens its detail screen; joining the eight fields with | checks
        // their order and values in one assertion.
        shadowOf(list).performItemClick(1);
        ItemAccountChangeRecordDetailActivity detail = Support.open(ItemAccountChangeRecordDetailActivity.class, Support.started(changes));
        String shown = "";
        for (int id : new int[]{R.id.tv_detail_item_0, R.id.tv_detail_item_1, R.id.tv_detail_item_2, R.id.tv_detail_item_3,
                R.id.tv_detail_item_4, R.id.tv_detail_item_5, R.id.tv_detail_item_6, R.id.tv_detail_item_7}) {
            shown += text(detail, id) + "|";
        }
        assertEquals("D202406030010|余额账户|支付业务|手机话费充值|993.00|-40.00|953.00|2024-06-03 13:00:00|", shown);
    }

    @Test
    public void accountChangeFiltersPaymentsOfTheRunAndRefusals() throws Exception {
        Backend backend = Support.backend();
        Support.login("agent01", "123456");
        // A balance change added in the backend for agent01 is the only row before any filter, its
        // amount shown with two decimals.
        backend.changeBalance(backend.operatorByLoginName("agent01"), new BigDecimal("-20"), "手机话费充值", 0, "D1");
        AccountChangeDetailActivity changes = openList(AccountChangeDetailActivity.class);
        PullToGetMoreListView list = (PullToGetMoreListView) changes.findViewById(R.id.listiview);
        RecordLists.await(list, 1, NO_MORE);
        assertEquals("-20.00", text(RecordLists.row(list, 0), R.id.tv_account_change_money));

        Support.click(changes, R.id.titleRightText);
        OrderDetailFilterActivity filter = Support.open(OrderDetailFilterActivity.class, Support.started(changes));
        // With only a start date picked, submit is refused with the seven-day interval toast; an
        // end date before the start is then refused with the start-after-end toast.
        RecordLists.pickDate(filter, R.id.layout_start_time_choose, 2024, 6, 3);
        Support.click(filter, R.id.submit);
        Support.toast("时间间隔必须在7天内");
        RecordLists.pickDate(filter, R.id.layout_end_time_choose, 2024, 6, 2);
        Support.click(filter, R.id.submit);
        Support.toast("开始日期不能大于结束日期!");
        // Adding a flow number and an account choice narrows that day to one row.
        Support.type(filter, R.id.et_order_phone_number, "D202406030010");
        RecordLists.choose(filter, R.id.layout_order_state, "佣金账户");
        RecordLists.filter(filter, 2024, 6, 3);
        RecordLists.await(list, 1, NO_MORE);
        assertEquals("话费充值佣金", text(RecordLists.row(list, 0), R.id.tv_account_change_detail));

        // A reply of null ends the list with the broken-data tip; the returned api is restored
        // right after so the login check below runs against normal answers.
        Backend.Api rows = Support.replace("process_account_changde_detail", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                return null;
            }
        });
        AccountChangeDetailActivity broken = openList(AccountChangeDetailActivity.class);
        RecordLists.await((PullToGetMoreListView) broken.findViewById(R.id.listiview), 0, "系统数据被破坏,请打开应用！");
        Support.replace("process_account_changde_detail", rows);

        // After Support.loginScreen, the next list shows the please-log-in text both as a toast
        // and as its end tip.
        Support.loginScreen();
        AccountChangeDetailActivity refused = openList(AccountChangeDetailActivity.class);
        Support.toast("请先登录");
        RecordLists.await((PullToGetMoreListView) refused.findViewById(R.id.listiview), 0, "请先登录");
    }

    @Test
    public void depositsShowTotalsAndAnOfflineDepositInProcessIsCancelled() throws Exception {
        Backend backend = Support.backend();
        Support.login("agent01", "123456");
        BankingRecordDetailActivity deposits = openList(BankingRecordDetailActivity.class);
        PullToGetMoreListView list = (PullToGetMoreListView) deposits.findViewById(R.id.listiview);
        RecordLists.await(list, 0, NO_MORE);
        // Totals read zero count and 0.00 before any filter.
        assertEquals("总笔数：0 总金额：0.00", text(deposits, R.id.tv_order_count) + " "
                + text(deposits, R.id.tv_order_money));

        Support.click(deposits, R.id.titleRightText);
        RecordLists.filter(Support.open(OrderDetailFilterActivity.class, Support.started(deposits)), 2024, 6, 3);
        // The filtered day holds four deposits summing to 450.00, the first being an offline
        // deposit still in process.
        RecordLists.await(list, 4, NO_MORE);
        assertEquals("总笔数：4 总金额：450.00", text(deposits, R.id.tv_order_count) + " "
                + text(deposits, R.id.tv_order_money));
        assertEquals("线下存款 200.00 处理中", text(RecordLists.row(list, 0), R.id.tv_banking_content) + " "
                + text(RecordLists.row(list, 0), R.id.tv_banking_state));

        shadowOf(list).performItemClick(0);
        ItemBankingRecordDetailActivity detail = Support.open(ItemBankingRecordDetailActivity.class, Support.started(deposits));
        assertEquals("CK202406031500 200.00 线下存款 处理中 2024-06-03 15:00:00",
                text(detail, R.id.tv_detail_item_0) + " " + text(detail, R.id.tv_detail_item_1) + " "
                        + text(detail, R.id.tv_detail_item_2) + " " + text(detail, R.id.tv_detail_item_4) + " "
                        + text(detail, R.id.tv_detail_item_6));
        // Cancelling shows the cancelled toast; after RecordLists.runUpdateService the reloaded
        // list shows the manual-cancel state and the backend's record holds status -2.
        Support.click(detail, R.id.btn_cancle_offline_banking);
        Support.toast("存款单已取消");
        RecordLists.runUpdateService(detail);
        RecordLists.await(list, 4, NO_MORE);
        assertEquals("人工取消存款单", text(RecordLists.row(list, 0), R.id.tv_banking_state));
        assertEquals(-2, Backend.find(backend.data.getJSONArray("deposits"), "depositFlowNo", "CK202406031500").getIntValue("status"));
    }

    @Test
    public void depositsFilterByStatusAndOnlyDepositsInProcessAreCancelled() throws Exception {
        Support.backend();
        Support.login("agent01", "123456");
        BankingRecordDetailActivity deposits = openList(BankingRecordDetailActivity.class);
        PullToGetMoreListView list = (PullToGetMoreListView) deposits.findViewById(R.id.listiview);
        RecordLists.await(list, 0, NO_MORE);
        Support.click(deposits, R.id.titleRightText);
        OrderDetailFilterActivity filter = Support.open(OrderDetailFilterActivity.class, Support.started(deposits));
        // Filtering on the success status leaves two deposits totalling 200.00.
        RecordLists.choose(filter, R.id.layout_order_state, "存款成功");
        RecordLists.filter(filter, 2024, 6, 3);
        RecordLists.await(list, 2, NO_MORE);
        assertEquals("总笔数：2 总金额：200.00", text(deposits, R.id.tv_order_count) + " "
                + text(deposits, R.id.tv_order_money));

        shadowOf(list).performItemClick(0);
        ItemBankingRecordDetailActivity detail = Support.open(ItemBankingRecordDetailActivity.class, Support.started(deposits));
        assertEquals("线下存款 存款成功", text(detail, R.id.tv_detail_item_2) + " "
                + text(detail, R.id.tv_detail_item_4));
        // Cancelling a successful deposit is refused with the toast that only in-process offline
        // deposits can be cancelled.
        Support.click(detail, R.id.btn_cancle_offline_banking);
        Support.toast("只能取消处理中的线下存款单");
    }
}
