/*
 * Shows data-traffic orders as a list that grows ten rows at a time, using a different row type
 * and adapter from the call-order fragments. onCreateView takes the host activity, builds the
 * views, then calls getMore to run the callback set in initListView. That callback requests
 * currentPage with the range, phone number and status from AppConfig, with no business type or
 * carrier. The listener methods append rows, switch the loading state and fill the shared totals.
 * updateOrderList repeats the setup from page 1 after the query range changes.
 */
package com.velnezo.newversion.order.detail.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.adapter.NewFlowOrderDetailAdapter;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.api.GetFlowOrderDetailAPI;
import com.velnezo.newversion.api.CurrentListListener;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.entity.FlowOrderBean;
import com.velnezo.newversion.interfaces.NetWorkListener;
import com.velnezo.newversion.interfaces.UpdateDateCallBack;
import com.velnezo.newversion.order.detail.activity.CommunicationOrderDetailActivity;
import com.velnezo.newversion.order.detail.activity.ItemFlowOrderDetailActivity;
import com.velnezo.newversion.order.detail.service.OrderDataDetailUpdateService;
import com.velnezo.newversion.refresh.PullToGetMoreListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FlowPacketFragment extends Fragment implements
		AdapterView.OnItemClickListener, NetWorkListener<List<FlowOrderBean>>,
		UpdateDateCallBack {
	/**
	 * Fragment root view, also used in initView to find the list and the time label.
	 */
	private View view;
	private TextView tvOrderCount;
	private TextView tvOrderMoney;
	private PullToGetMoreListView listView;
	private List<FlowOrderBean> flowOrderList;
	private NewFlowOrderDetailAdapter adapter;
	private Context context;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private String startTime;
	private String endTime;
	/**
	 * Page to ask for next. It starts at 1 and advances only in requestSuccess.
	 */
	private int currentPage = 1;
	private final int pageSize = 10;
	private CommunicationOrderDetailActivity homeActivity;
	private TextView tvOrderTimeShow;
	private String orderQueryTimeTrim;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.viewpager_fragment_listview, container,
				false);
		// The cast requires the host to be CommunicationOrderDetailActivity; any other host
		// activity throws ClassCastException here.
		homeActivity = (CommunicationOrderDetailActivity) getActivity();
		OrderDataDetailUpdateService.setUpdateDisplayState(this);
		initView();
		initListView();
		listView.getMore();
		return view;
	}

	private void initView() {
		// Totals views come from the activity layout, so they show whatever the latest
		// requestCount from any fragment wrote.
		tvOrderCount = (TextView) getActivity().findViewById(
				R.id.tv_order_count);
		tvOrderMoney = (TextView) getActivity().findViewById(
				R.id.tv_order_money);
		listView = (PullToGetMoreListView) view.findViewById(R.id.listiview);
		tvOrderTimeShow = (TextView) view
				.findViewById(R.id.tv_order_time_show);
		// The header text is derived from AppConfig's start and end times through
		// Util.orderQueryTimeTrim.
		orderQueryTimeTrim = Util.orderQueryTimeTrim(AppConfig.ORDER_START_TIME, AppConfig.ORDER_END_TIME);
		tvOrderTimeShow.setText(orderQueryTimeTrim);
	}

	private void initListView() {
		if (flowOrderList != null) {
			flowOrderList.clear();
			flowOrderList = null;
		}
		// A new list object, together with a new adapter, so a reply tied to the previous list
		// fails its isCurrent check.
		flowOrderList = new ArrayList<FlowOrderBean>();
		adapter = new NewFlowOrderDetailAdapter(getActivity(),
				flowOrderList, R.layout.listview_phonefare_order_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setGetMoreCallBack(new PullToGetMoreListView.GetMoreCallBack() {
			@Override
			public void getMore() {
				// Identity captured at send time. isCurrent is true only while flowOrderList is
				// still this same object.
				final List<FlowOrderBean> requestedList = flowOrderList;
				new GetFlowOrderDetailAPI(new CurrentListListener<List<FlowOrderBean>>(FlowPacketFragment.this) {
					@Override
					protected boolean isCurrent() {
						return requestedList == flowOrderList;
					}
				}, currentPage,
						pageSize, AppConfig.ORDER_START_TIME, AppConfig.ORDER_END_TIME, AppConfig.ORDER_PHONE_NUMBER, AppConfig.ORDER_STATUS)
						.request();
			}
		});
	}

	/**
	 * Sets startTime and endTime to the first and last second of today, formatted as "yyyy-MM-dd
	 * HH:mm:ss". The request reads its range from AppConfig instead.
	 */
	private void initTime() {
		// 获得当前的时间
		Date today = new Date();
		// 创建日历对象
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		// 设置开始时间
		startTime = sdf.format(today) + " 00:00:00";
		// 设置结束时间
		endTime = sdf.format(today) + " 23:59:59";
	}

	@Override
	public void requestSuccess(List<FlowOrderBean> orderList) {
		// Fewer than 10 rows, or null, is taken as the end: a reply of 3 disables further loading,
		// while a reply of 10 keeps it on.
		if (orderList == null || orderList.size() < pageSize) {
			listView.getComplete(false);
			listView.setTipText("没有更多数据了...");
		} else {
			listView.getComplete(true);
			listView.setTipText("下拉可以加载更多~");
		}
		if (orderList != null) {
			for (FlowOrderBean account : orderList) {
				flowOrderList.add(account);
			}
		}
		adapter.notifyDataSetChanged();
		// Moves to the next page after every success, so page 2 follows page 1 even when page 1
		// was empty.
		currentPage++;
	}

	@Override
	public void requestFail(String msg) {
		// Leaves loading enabled and shows the error as the tip; currentPage stays put, so the
		// same page is requested again.
		listView.getComplete(true);
		LogUtil.e("【流量查询Fail===】" + msg);
		listView.setTipText(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used as a direct index into flowOrderList.
		FlowOrderBean orderItem = flowOrderList.get(position);
		Intent intent = new Intent(getActivity(),
				ItemFlowOrderDetailActivity.class);
		// This screen uses the key "flowOrderDetail" and sends no business type, unlike the
		// call-order fragments.
		intent.putExtra("flowOrderDetail", orderItem);
		startActivity(intent);
	}

	@Override
	public void requestCount(String msg) {
		LogUtil.e("流量订单返回数据" + msg);
		// Expects "count-amount". For example, "8-64.00" shows count 8 and amount 64.00, and at
		// least one '-' is needed for splits[1].
		String[] splits = msg.split("-");
		
		tvOrderCount.setText("总笔数：" + splits[0]); // 总笔数
		tvOrderMoney.setText("总金额：" + splits[1]); // 总金额
		
	}

	/**
	 * 回调函数
	 */
	@Override
	public void updateOrderList() {
		LogUtil.e("流量订单接口  回调");
		orderQueryTimeTrim = Util.orderQueryTimeTrim(AppConfig.ORDER_START_TIME, AppConfig.ORDER_END_TIME);
		System.out.println("orderQueryTimeTrim==" + orderQueryTimeTrim);
		tvOrderTimeShow.setText(orderQueryTimeTrim);
		// currentPage is reset before initListView and getMore, since the callback sends whatever
		// value it holds when it runs.
		currentPage = 1;
		initListView();
		listView.getMore();
	}
}
