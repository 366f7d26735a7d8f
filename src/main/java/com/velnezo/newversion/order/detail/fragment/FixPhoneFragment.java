/*
 * Lists fixed-phone orders (business type "2") page by page, ten rows per request, with a header
 * showing the query range and totals shown in the host activity. On creation, and again whenever
 * updateOrderList is called, initListView installs a new list, a new adapter and a get-more
 * callback, and getMore then sends the request for currentPage. Each successful reply appends its
 * rows and moves to the next page. A short reply ends paging, a failure leaves the page number
 * unchanged, and requestCount writes the count and amount it receives.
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
import com.velnezo.newversion.adapter.NewCommunicationOrderDetailAdapter;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.api.GetFixPhoneOrderDetailAPI;
import com.velnezo.newversion.api.CurrentListListener;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.entity.AccountOrder;
import com.velnezo.newversion.interfaces.NetWorkListener;
import com.velnezo.newversion.interfaces.UpdateDateCallBack;
import com.velnezo.newversion.order.detail.activity.ItemCommunicationOrderDetailActivity;
import com.velnezo.newversion.order.detail.service.OrderDataDetailUpdateService;
import com.velnezo.newversion.refresh.PullToGetMoreListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FixPhoneFragment extends Fragment implements AdapterView.OnItemClickListener,
		NetWorkListener<List<AccountOrder>>, UpdateDateCallBack {
	private View view;
	private TextView tvOrderCount;
	private TextView tvOrderMoney;
	private PullToGetMoreListView listView;
	private List<AccountOrder> fixPhoneOrderList;
	private NewCommunicationOrderDetailAdapter adapter;
	private Context context;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private String startTime;
	private String endTime;
	/**
	 * Next page to request. It goes from 1 upward, rising once per successful reply, including an
	 * empty one.
	 */
	private int currentPage = 1;
	/**
	 * Request size, and the threshold that requestSuccess uses to decide whether more pages exist.
	 */
	private final int pageSize = 10;
	private TextView tvOrderTimeShow;
	private String orderQueryTimeTrim;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.viewpager_fragment_listview, container,
				false);
		OrderDataDetailUpdateService.setUpdateDisplayState(this);
		initView();
		initListView();
		listView.getMore();
		return view;
	}

	private void initView() {
		// Looked up through getActivity(), so the activity's layout must contain these ids; the
		// list and time views come from this fragment's own layout.
		tvOrderCount = (TextView) getActivity().findViewById(
				R.id.tv_order_count);
		tvOrderMoney = (TextView) getActivity().findViewById(
				R.id.tv_order_money);
		listView = (PullToGetMoreListView) view.findViewById(R.id.listiview);
		tvOrderTimeShow = (TextView) view
				.findViewById(R.id.tv_order_time_show);
		orderQueryTimeTrim = Util.orderQueryTimeTrim(AppConfig.ORDER_START_TIME, AppConfig.ORDER_END_TIME);
		tvOrderTimeShow.setText(orderQueryTimeTrim);
	}

	private void initListView() {
		if (fixPhoneOrderList != null) {
			fixPhoneOrderList.clear();
			fixPhoneOrderList = null;
		}
		// A fresh instance lets the getMore callback tell old replies from new: isCurrent compares
		// the captured list with this field by identity.
		fixPhoneOrderList = new ArrayList<AccountOrder>();
		adapter = new NewCommunicationOrderDetailAdapter(getActivity(), fixPhoneOrderList,
				R.layout.listview_phonefare_order_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setGetMoreCallBack(new PullToGetMoreListView.GetMoreCallBack() {
			@Override
			public void getMore() {
				// Captured per request. After initListView swaps the list, requestedList still
				// points at the old one, so isCurrent reports false for that request.
				final List<AccountOrder> requestedList = fixPhoneOrderList;
				new GetFixPhoneOrderDetailAPI(new CurrentListListener<List<AccountOrder>>(FixPhoneFragment.this) {
					@Override
					protected boolean isCurrent() {
						return requestedList == fixPhoneOrderList;
					}
				}, currentPage,
						pageSize, AppConfig.ORDER_START_TIME, AppConfig.ORDER_END_TIME, AppConfig.ORDER_PHONE_NUMBER, "2",AppConfig.ORDER_FIX_PHONE_CARRIER, AppConfig.ORDER_STATUS)
						.request();
				LogUtil.e("开始时间:"+AppConfig.ORDER_START_TIME+"\n"
						+ "结束时间:" + AppConfig.ORDER_END_TIME +"\n"
						+"号码：" + AppConfig.ORDER_PHONE_NUMBER +"\n"
						+ "业务类型：2\n"
						+ "运营商类型:" + AppConfig.ORDER_FIX_PHONE_CARRIER
						);
			}
		});
	}

	/**
	 * Builds a whole-day range for the current date: the sdf date followed by " 00:00:00" for the
	 * start and " 23:59:59" for the end. The request itself reads its range from AppConfig, not
	 * from these fields.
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
	public void requestSuccess(List<AccountOrder> orderList) {
		// Reaching the limit means another page may follow. For example, 10 rows keeps
		// getComplete(true), while 4 rows or a null reply calls getComplete(false) with the
		// no-more tip.
		if (orderList == null || orderList.size() < pageSize) {
			listView.getComplete(false);
			listView.setTipText("没有更多数据了...");
		} else {
			listView.getComplete(true);
			listView.setTipText("下拉可以加载更多~");
		}
		// A null reply adds nothing but still refreshes the adapter and raises currentPage.
		if (orderList != null) {
			for (AccountOrder account : orderList) {
				fixPhoneOrderList.add(account);
			}
		}
		adapter.notifyDataSetChanged();
		currentPage++;
	}

	@Override
	public void requestFail(String msg) {
		// getComplete(true) keeps pulling possible after an error; the failure message is logged
		// and shown as the tip.
		listView.getComplete(true);
		LogUtil.e("【固话查询Fail===】" + msg);
		listView.setTipText(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes fixPhoneOrderList directly, so list rows and adapter items must stay in
		// the same order.
		AccountOrder orderItem = fixPhoneOrderList.get(position);
		Intent intent = new Intent(getActivity(),
				ItemCommunicationOrderDetailActivity.class);
		intent.putExtra("orderDetail", orderItem);
		// The detail screen receives business type "2", matching the type sent with the request.
		intent.putExtra("businessType", "2");
		startActivity(intent);
	}

	@Override
	public void requestCount(String msg) {
		LogUtil.e("固话话费返回数据" + msg);
		// Splits on '-'. For example, "12-300.50" puts "12" in the count view and "300.50" in the
		// amount view. A message without '-' yields a single element, so splits[1] would not
		// exist.
		String[] splits = msg.split("-");

		tvOrderCount.setText("总笔数：" + splits[0]); // 总笔数
		tvOrderMoney.setText("总金额：" + splits[1]); // 总金额

	}

	/**
	 * 回调函数
	 */
	@Override
	public void updateOrderList() {
		System.out.println("固话接口 回调");
		orderQueryTimeTrim = Util.orderQueryTimeTrim(AppConfig.ORDER_START_TIME, AppConfig.ORDER_END_TIME);
		tvOrderTimeShow.setText(orderQueryTimeTrim);
		// Reset first, because initListView only replaces the list and the getMore callback reads
		// currentPage when it runs.
		currentPage = 1;
		initListView();
		listView.getMore();
	}
}
