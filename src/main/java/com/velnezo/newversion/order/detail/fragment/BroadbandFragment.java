/*
 * Shows broadband orders as a paged list that loads ten rows per request. onCreateView builds the
 * views and adapter, then calls listView.getMore, which runs the callback set in initListView.
 * That callback sends a request for currentPage using the query filters read from AppConfig at
 * that moment. Replies arrive through requestSuccess, requestFail and requestCount, which add
 * rows, set the list's loading state and fill in the totals. updateOrderList restarts from page 1
 * with a fresh list, so rows from the previous query are dropped.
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
import com.velnezo.newversion.api.GetBroadBandOrderDetailAPI;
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
import java.util.List;

/**
 * 宽带
 */
public class BroadbandFragment extends Fragment implements
		AdapterView.OnItemClickListener, NetWorkListener<List<AccountOrder>>,
		UpdateDateCallBack {
	private View view;
	private TextView tvOrderCount;
	private TextView tvOrderMoney;
	private PullToGetMoreListView listView;
	private List<AccountOrder> broadbandOrderList;
	private NewCommunicationOrderDetailAdapter adapter;
	private Context context;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private String startTime;
	private String endTime;
	/**
	 * Page number sent with the next request. It starts at 1 and goes up by one only after a
	 * successful reply, so a failed page is asked for again.
	 */
	private int currentPage = 1;
	/**
	 * Rows asked for per request, and also the last-page test: a reply with fewer rows than this
	 * stops further loading.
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
		// These two views belong to the host activity, not to this fragment's view, so whichever
		// fragment's requestCount runs last sets their text.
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
		if (broadbandOrderList != null) {
			broadbandOrderList.clear();
			broadbandOrderList = null;
		}
		// The list is replaced with a new instance, not just cleared, so isCurrent in any pending
		// request compares false. The adapter is rebuilt because the old one still holds the
		// previous list.
		broadbandOrderList = new ArrayList<AccountOrder>();
		adapter = new NewCommunicationOrderDetailAdapter(getActivity(), broadbandOrderList,
				R.layout.listview_phonefare_order_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setGetMoreCallBack(new PullToGetMoreListView.GetMoreCallBack() {
			@Override
			public void getMore() {
				// Keeps the list this request was sent for, so a later reply can be checked
				// against the list in use when it arrives.
				final List<AccountOrder> requestedList = broadbandOrderList;
				new GetBroadBandOrderDetailAPI(new CurrentListListener<List<AccountOrder>>(BroadbandFragment.this) {
					@Override
					protected boolean isCurrent() {
						return requestedList == broadbandOrderList;
					}
				}, currentPage,
						pageSize, AppConfig.ORDER_START_TIME, AppConfig.ORDER_END_TIME, AppConfig.ORDER_PHONE_NUMBER, "3",AppConfig.ORDER_FIX_PHONE_CARRIER, AppConfig.ORDER_STATUS)
						.request();
				LogUtil.e("开始时间:"+AppConfig.ORDER_START_TIME+"\n"
						+ "结束时间:" + AppConfig.ORDER_END_TIME +"\n"
						+"号码：" + AppConfig.ORDER_PHONE_NUMBER +"\n"
						+ "业务类型：3\n"
						+ "运营商类型:" + AppConfig.ORDER_FIX_PHONE_CARRIER
						);
			}
		});
	}

	@Override
	public void requestSuccess(List<AccountOrder> orderList) {
		// A reply of 7 rows is below 10, so loading stops and the no-more tip is shown. A reply of
		// exactly 10 rows leaves loading on, even if the next page turns out empty. A null reply
		// counts as the last page.
		if (orderList == null || orderList.size() < pageSize) {
			listView.getComplete(false);
			listView.setTipText("没有更多数据了...");
		} else {
			listView.getComplete(true);
			listView.setTipText("下拉可以加载更多~");
		}
		if (orderList != null) {
			for (AccountOrder account : orderList) {
				broadbandOrderList.add(account);
			}
		}
		adapter.notifyDataSetChanged();
		currentPage++;
	}

	@Override
	public void requestFail(String msg) {
		// Loading stays enabled and the error text becomes the tip. Because currentPage is
		// unchanged, the next pull asks for the same page again.
		listView.getComplete(true);
		LogUtil.e("【宽带查询Fail===】" + msg);
		listView.setTipText(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AccountOrder orderItem = broadbandOrderList.get(position);
		Intent intent = new Intent(getActivity(),
				ItemCommunicationOrderDetailActivity.class);
		intent.putExtra("orderDetail", orderItem);
		// Sends business type "3", the same type used in the request.
		intent.putExtra("businessType", "3");
		startActivity(intent);
	}

	@Override
	public void requestCount(String msg) {
		LogUtil.e("宽带话费返回数据" + msg);
		// The message is expected as count and amount joined by '-'. For example, "5-120.00" gives
		// "5" and "120.00". It needs at least one '-' so that splits[1] exists.
		String[] splits = msg.split("-");
		
		tvOrderCount.setText("总笔数：" + splits[0]); // 总笔数
		tvOrderMoney.setText("总金额：" + splits[1]); // 总金额
		
	}

	/**
	 * 回调函数
	 */
	@Override
	public void updateOrderList() {
		System.out.println("宽带接口 回调");
		orderQueryTimeTrim = Util.orderQueryTimeTrim(AppConfig.ORDER_START_TIME, AppConfig.ORDER_END_TIME);
		tvOrderTimeShow.setText(orderQueryTimeTrim);
		// currentPage must be reset before getMore runs, because the callback reads it when it
		// builds the request.
		currentPage = 1;
		initListView();
		listView.getMore();

	}
}
