/*
 * Lists account-change records page by page, for filters held in shared static AppConfig fields.
 * onCreate registers this activity with OrderDataDetailUpdateService as its update callback, sets
 * today's time range, builds the list and asks for the first page. Each pull calls
 * GetAccountChangeDetailAPI with currentPage, pageSize and the AppConfig filters; results come
 * back through requestSuccess or requestFail. updateOrderList restarts from page 1 on a fresh
 * list, and onDestroy blanks the shared filters and stops the service.
 */
package com.velnezo.newversion.activity.mannagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.adapter.NewAccountChangeDetailAdapter;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.api.GetAccountChangeDetailAPI;
import com.velnezo.newversion.api.CurrentListListener;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.entity.AccountChangeItem;
import com.velnezo.newversion.interfaces.NetWorkListener;
import com.velnezo.newversion.interfaces.UpdateDateCallBack;
import com.velnezo.newversion.order.detail.activity.ItemAccountChangeRecordDetailActivity;
import com.velnezo.newversion.order.detail.activity.OrderDetailFilterActivity;
import com.velnezo.newversion.order.detail.service.OrderDataDetailUpdateService;
import com.velnezo.newversion.refresh.PullToGetMoreListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 账户变动
 */
public class AccountChangeDetailActivity extends Activity implements AdapterView.OnItemClickListener,NetWorkListener<List<AccountChangeItem>>,UpdateDateCallBack {
    private TextView OrderCheckTitle;
    private TextView OrderFilterTitle;
    private PullToGetMoreListView listView;
    private NewAccountChangeDetailAdapter adapter;
    private List<AccountChangeItem> accountList;
    /**
     * Gives only the day part; initTime appends the clock times to it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * One-based page number for the next request, raised after each successful page and reset to 1
     * by updateOrderList.
     */
    private int currentPage = 1;
    /**
     * Page size sent to the server and also the test for whether more rows may follow.
     */
    private final int pageSize = 10;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_change_detail);
        Util.BackMenu(this,R.id.layout_titlebar_left,true);
        ExitApplication.getInstance().addActivity(this);
        //--激活接口回调 用于给列表刷新数据
        OrderDataDetailUpdateService.setUpdateDisplayState(this);
        mContext = this;
        initView();
        initListView();
        listView.getMore();
    }

    private void initView() {
        // Runs before the views are looked up, so the AppConfig time range is set before the first
        // getMore in onCreate reads it.
        initTime();
        OrderCheckTitle = (TextView) findViewById(R.id.tvTitle);
        OrderCheckTitle.setText("账户变动明细");
        OrderFilterTitle = (TextView) findViewById(R.id.titleRightText);
        OrderFilterTitle.setText("筛选");
        OrderFilterTitle.setVisibility(View.VISIBLE);
        OrderFilterTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "type" extra "2" tells the shared filter screen which list it is filtering;
                // the banking screen passes "3".
                Intent intent = new Intent(AccountChangeDetailActivity.this, OrderDetailFilterActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }
        });
        listView = (PullToGetMoreListView) findViewById(R.id.listiview);
    }

    private void initListView() {
        // Empties the old list before dropping it, so anything still holding that list sees no
        // rows.
        if(accountList != null){
            accountList.clear();
            accountList = null;
        }
        accountList = new ArrayList<>();
        // A new adapter is built on the new list, since the old adapter still points at the
        // replaced list object.
        adapter = new NewAccountChangeDetailAdapter(this,accountList,R.layout.item_listiview_account_change_detail);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setGetMoreCallBack(new PullToGetMoreListView.GetMoreCallBack() {
            @Override
            public void getMore() {
                // Captures the list this request belongs to; after updateOrderList swaps in a new
                // list, isCurrent returns false for this request, letting the listener tell a
                // stale response from a current one.
                final List<AccountChangeItem> requestedList = accountList;
                new GetAccountChangeDetailAPI(new CurrentListListener<List<AccountChangeItem>>(AccountChangeDetailActivity.this) {
                    @Override
                    protected boolean isCurrent() {
                        return requestedList == accountList;
                    }
                }, currentPage,pageSize,AppConfig.ORDER_START_TIME,AppConfig.ORDER_END_TIME,AppConfig.ORDER_PHONE_NUMBER,AppConfig.ORDER_STATUS).request();
            }
        });
    }

    private void initTime() {
        Date nowData = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowData);
        // For the current day formatted as yyyy-MM-dd, the range runs from that date plus "
        // 00:00:00" to that date plus " 23:59:59". Only the two times are reset here; phone number
        // and status keep whatever value they already had.
        AppConfig.ORDER_START_TIME = sdf.format(nowData) + " 00:00:00";
        AppConfig.ORDER_END_TIME = sdf.format(nowData) + " 23:59:59";
    }

    @Override
    public void requestSuccess(List<AccountChangeItem> data) {
        // A full page (pageSize rows) means more rows may follow. A shorter or null page
        // ends paging.
        if(data != null && data.size() >= pageSize){
            listView.getComplete(true);
            listView.setTipText("下拉可以加载更多~");
        } else {
            listView.getComplete(false);
            listView.setTipText("没有更多数据了...");
        }
        // Rows are appended, not replaced, so the list grows by one page per successful pull.
        if(data != null){
            for(AccountChangeItem item : data){
                accountList.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        // Advanced even on a short page, so after a first page of 10 rows the next pull asks for
        // page 2.
        currentPage ++;
    }

    @Override
    public void requestFail(String msg) {
        // Passes true as a full page does, keeping paging open so the user can pull again;
        // currentPage is not advanced, so the retry asks for the same page.
        listView.getComplete(true);
        LogUtil.e("【账户变动明细查询Fail===】" + msg);
        listView.setTipText(msg);
    }

    @Override
    public void requestCount(String msg) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes accountList directly. The item goes into the intent as a
        // Serializable or Parcelable extra under "orderDetail".
        AccountChangeItem accountChangeItem = accountList.get(position);
        Intent intent = new Intent(this,ItemAccountChangeRecordDetailActivity.class);
        intent.putExtra("orderDetail",accountChangeItem);
        startActivity(intent);
    }

    @Override
    public void updateOrderList() {
        LogUtil.e("接口回调 ---账户变动记录");
        // Page must go back to 1 before the list is rebuilt, or the reload would continue from the
        // old page number.
        currentPage = 1;
        initListView();
        listView.getMore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All four shared filter fields are blanked, so another screen reading AppConfig does not
        // inherit this screen's range, phone number or status.
        AppConfig.ORDER_START_TIME = "";
        AppConfig.ORDER_END_TIME = "";
        AppConfig.ORDER_PHONE_NUMBER = "";
        AppConfig.ORDER_STATUS = "";
        stopUpdateService();
    }

    //--关闭后台--
    private void stopUpdateService() {
        Intent intent = new Intent(mContext,
                OrderDataDetailUpdateService.class);
        // stopService returns true only when a running service was actually stopped, so the log
        // line appears only in that case.
        boolean flagStill = stopService(intent);
        if(flagStill) {
            LogUtil.e("账户变动记录--服务已经关闭-");
        }
    }
}
