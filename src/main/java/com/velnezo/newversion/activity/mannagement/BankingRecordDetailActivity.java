/*
 * Lists deposit records page by page, for a date range and status held in shared static AppConfig
 * fields, and shows their total count and amount in a header. onCreate registers this activity
 * with OrderDataDetailUpdateService as its update callback, snapshots the running services, sets
 * today's range, builds the list and asks for the first page. Each pull calls
 * GetBankingRecordDetailAPI with currentPage, pageSize and the filters; rows come back through
 * requestSuccess and the totals through requestCount. updateOrderList restarts from page 1 on a
 * fresh list.
 */
package com.velnezo.newversion.activity.mannagement;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.account.entity.Deposit;
import com.velnezo.newversion.adapter.NewBankingDetailAdapter;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.api.GetBankingRecordDetailAPI;
import com.velnezo.newversion.api.CurrentListListener;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.interfaces.NetWorkListener;
import com.velnezo.newversion.interfaces.UpdateDateCallBack;
import com.velnezo.newversion.order.detail.activity.ItemBankingRecordDetailActivity;
import com.velnezo.newversion.order.detail.activity.OrderDetailFilterActivity;
import com.velnezo.newversion.order.detail.service.OrderDataDetailUpdateService;
import com.velnezo.newversion.refresh.PullToGetMoreListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 存款记录
 */
public class BankingRecordDetailActivity extends Activity implements AdapterView.OnItemClickListener,NetWorkListener<List<Deposit>>,UpdateDateCallBack {
    private RelativeLayout layoutHeader;
    private NewBankingDetailAdapter adapter;
    private PullToGetMoreListView listView;
    private List<Deposit> depositList;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private int currentPage = 1;
    /**
     * Page size sent to the server and also the threshold that decides whether paging stays open.
     */
    private final int pageSize = 10;
    private TextView tvLoading;
    /**
     * Holds the parts of the last totals string, count first and amount second.
     */
    private String[] splits;
    private TextView tvOrderCount;
    private TextView tvOrderMoney;
    /**
     * Taken once in onCreate, holding at most 30 running services; getServiceClassName reads this
     * snapshot, not a fresh query.
     */
    private List<ActivityManager.RunningServiceInfo> mServiceList;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banking_record_detail);
        Util.BackMenu(this, R.id.layout_titlebar_left, true);
        ExitApplication.getInstance().addActivity(this);
        //--激活接口回调 用于给列表刷新数据
        OrderDataDetailUpdateService.setUpdateDisplayState(this);
        // getRunningServices returns at most the number asked for, here 30 entries.
        mServiceList = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(30);
        initView();
        initListView();
        listView.getMore();
    }

    private void initView() {
        initTime();
        TextView OrderCheckTitle = (TextView) findViewById(R.id.tvTitle);
        OrderCheckTitle.setText("存款记录");
        TextView OrderFilterTitle = (TextView) findViewById(R.id.titleRightText);
        OrderFilterTitle.setText("筛选");
        OrderFilterTitle.setVisibility(View.VISIBLE);
        layoutHeader = (RelativeLayout) findViewById(R.id.layout_header);
        tvOrderCount = (TextView) findViewById(R.id.tv_order_count);
        tvOrderMoney = (TextView) findViewById(R.id.tv_order_money);
        OrderFilterTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BankingRecordDetailActivity.this, OrderDetailFilterActivity.class);
                // The "type" extra "3" tells the shared filter screen it is filtering deposits;
                // the account-change screen passes "2".
                intent.putExtra("type", "3");
                startActivity(intent);
            }
        });
        listView = (PullToGetMoreListView) findViewById(R.id.listiview);
    }

    private void initTime() {
        Date nowData = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowData);
        // For the current day formatted as yyyy-MM-dd, the range runs from that date plus "
        // 00:00:00" to that date plus " 23:59:59".
        AppConfig.ORDER_START_TIME = sdf.format(nowData) + " 00:00:00";
        AppConfig.ORDER_END_TIME = sdf.format(nowData) + " 23:59:59";
    }

    private void initListView() {
        // Empties the old list before dropping it, so anything still holding that list sees no
        // rows.
        if (depositList != null) {
            depositList.clear();
            depositList = null;
        }
        depositList = new ArrayList<>();
        // A new adapter is needed because the old adapter still points at the replaced list.
        adapter = new NewBankingDetailAdapter(this, depositList, R.layout.listview_banking_detail_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setGetMoreCallBack(new PullToGetMoreListView.GetMoreCallBack() {
            @Override
            public void getMore() {
                // Captures the list this request belongs to; once updateOrderList replaces
                // depositList, isCurrent returns false for this request.
                final List<Deposit> requestedList = depositList;
                new GetBankingRecordDetailAPI(new CurrentListListener<List<Deposit>>(BankingRecordDetailActivity.this) {
                    @Override
                    protected boolean isCurrent() {
                        return requestedList == depositList;
                    }
                }, currentPage, pageSize, AppConfig.ORDER_START_TIME, AppConfig.ORDER_END_TIME, AppConfig.ORDER_STATUS).request();
            }
        });
    }

    @Override
    public void requestSuccess(List<Deposit> data) {
        // A full page of pageSize rows keeps paging open. Anything shorter, or null, ends it.
        if (data != null && data.size() >= pageSize) {
            listView.getComplete(true);
            listView.setTipText("下拉可以加载更多~");
        } else {
            listView.getComplete(false);
            listView.setTipText("没有更多数据了...");
        }
        // Rows are appended, so pages build up in the order they arrive.
        if (data != null) {
            for (Deposit deposit : data) {
                depositList.add(deposit);
            }
        }
        adapter.notifyDataSetChanged();
        // Advanced even on a short page, so a first page of 10 rows leads the next pull to ask for
        // page 2.
        currentPage++;
    }

    @Override
    public void requestFail(String msg) {
        // Passes true as a full page does, keeping paging open for another pull; currentPage is
        // not advanced, so the retry asks for the same page.
        listView.getComplete(true);
        LogUtil.e("【存款记录查询Fail===】" + msg);
        listView.setTipText(msg);
    }

    @Override
    public void requestCount(String msg) {
        LogUtil.e("【存款记录返回数据】" + msg);
        // Expects "count-amount", and the second part must parse as a number. For "5-123.4", the
        // header shows 总笔数：5 and 总金额：123.40, because %.2f rounds the amount to two decimals.
        splits = msg.split("-");
        if(splits[1]!=null){
            double v = Double.valueOf(splits[1]);
            splits[1] = String.format("%.2f",v);
        }
        tvOrderCount.setText("总笔数：" + splits[0]);
        tvOrderMoney.setText("总金额：" + splits[1]);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes depositList directly. The Deposit goes into the intent as a
        // Serializable or Parcelable extra under "bankingDetail".
        Deposit bankingItem = depositList.get(position);
        Intent intent = new Intent(this, ItemBankingRecordDetailActivity.class);
        intent.putExtra("bankingDetail", bankingItem);
        startActivity(intent);
    }

    @Override
    public void updateOrderList() {
        LogUtil.e("接口回调 ---存款记录");
        // Page must be reset before the list is rebuilt, or the reload would continue from the old
        // page number.
        currentPage = 1;
        initListView();
        listView.getMore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blanks the three shared filter fields this screen uses, so another screen reading
        // AppConfig does not inherit this screen's range or status.
        AppConfig.ORDER_START_TIME = "";
        AppConfig.ORDER_END_TIME = "";
        AppConfig.ORDER_STATUS = "";
    }

    //--关闭后台--
    private void stopUpdateService() {
        // Logs the onCreate service snapshot, calls stopService, and logs the snapshot again only
        // when stopService reports that a running service was stopped.
        String resultString = getServiceClassName(mServiceList);
        LogUtil.e("已经开启的--服务-" + resultString);
        LogUtil.e("关闭存款记录服务-");
        Intent intent = new Intent(this,
                OrderDataDetailUpdateService.class);
        boolean flagStill = stopService(intent);
        if (flagStill) {
            LogUtil.e("存款记录--服务已经关闭-");
            String resultString1 = getServiceClassName(mServiceList);
            LogUtil.e("服务列表-" + resultString1);
        }
    }

    //--测试服务--
    private String getServiceClassName(
            List<ActivityManager.RunningServiceInfo> mServiceList) {
        // Joins the service class names, one per line; an empty list gives an empty string.
        String result = "";
        for (int i = 0; i < mServiceList.size(); i++) {
            result += mServiceList.get(i).service.getClassName() + "\n";
        }
        return result;
    }
}
