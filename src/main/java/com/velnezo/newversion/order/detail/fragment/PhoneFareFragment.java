/*
 * Shows a paged list of phone-fare orders for the query range held in AppConfig, with the order
 * count and money total shown in views owned by the hosting activity. onCreateView registers the
 * fragment with OrderDataDetailUpdateService, builds the list and starts the first fetch. The list
 * view's get-more callback requests page currentPage of pageSize rows, and requestSuccess or
 * requestFail reply to append rows and re-enable the footer. updateOrderList resets to page 1,
 * replaces the list and adapter, and fetches again with the current AppConfig values.
 */
package com.velnezo.newversion.order.detail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.adapter.NewCommunicationOrderDetailAdapter;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.api.GetPhoneFareOrderDetailAPI;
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
 * 话费
 */
public class PhoneFareFragment extends Fragment implements OnItemClickListener, NetWorkListener<List<AccountOrder>> ,UpdateDateCallBack{
	private View view;

	private TextView tvOrderCount;	//总笔数
	private TextView tvOrderMoney;	//总金额

	// 刷新,加载更多
	private PullToGetMoreListView listView;
	private TextView tvOrderTimeShow;	//查询日期
	private NewCommunicationOrderDetailAdapter adapter;
	private List<AccountOrder> fareAccountList;

	private String orderQueryTimeTrim;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Next page to request, starting at 1; advanced after each successful reply and reset to 1 by
	 * updateOrderList.
	 */
	private int currentPage = 1;
	private final int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.viewpager_fragment_listview, container, false);

		OrderDataDetailUpdateService.setUpdateDisplayState(this);
		
		// initListView needs listView from initView, and must install the get-more callback before
		// getMore runs, because PullToGetMoreListView.getMore calls that callback with no null
		// check.
		initView();
		initListView();
		listView.getMore();

		return view;
	}

	private void initView() {
		// The count and money views are looked up in the activity's layout, not in this fragment's
		// inflated view.
		tvOrderCount = (TextView)this.getActivity().findViewById(R.id.tv_order_count);
		tvOrderMoney= (TextView)this.getActivity().findViewById(R.id.tv_order_money);
		listView = (PullToGetMoreListView) view.findViewById(R.id.listiview);
		tvOrderTimeShow = (TextView) view.findViewById(R.id.tv_order_time_show);
		orderQueryTimeTrim=Util.orderQueryTimeTrim(AppConfig.ORDER_START_TIME,AppConfig.ORDER_END_TIME);
		tvOrderTimeShow.setText(orderQueryTimeTrim);
	}
	
	private void initListView() {
		if (fareAccountList != null) {
			fareAccountList.clear();
			fareAccountList = null;
		}
		// A new list object on each call, so isCurrent in requests made against the old list turns
		// false.
		fareAccountList = new ArrayList<AccountOrder>();
		adapter = new NewCommunicationOrderDetailAdapter(getActivity(), fareAccountList, R.layout.listview_phonefare_order_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setGetMoreCallBack(new PullToGetMoreListView.GetMoreCallBack() {
			@Override
			public void getMore() {
				// Captures the list this request belongs to; isCurrent compares by identity
				// against whatever list the field holds when the reply arrives.
				final List<AccountOrder> requestedList = fareAccountList;
				new GetPhoneFareOrderDetailAPI(new CurrentListListener<List<AccountOrder>>(PhoneFareFragment.this) {
					@Override
					protected boolean isCurrent() {
						return requestedList == fareAccountList;
					}
				}, currentPage, pageSize, AppConfig.ORDER_START_TIME, 
						AppConfig.ORDER_END_TIME, AppConfig.ORDER_PHONE_NUMBER, AppConfig.ORDER_STATUS).request();
			}
		});
	}

	@Override
	public void requestSuccess(List<AccountOrder> result) {
		// A full page means more may exist: with pageSize 10, 10 rows keep loading enabled, while
		// 7 rows or null mark the end. currentPage advances even when the page is empty.
		if (result != null && result.size() >= pageSize) {
			listView.getComplete(true);
			listView.setTipText("下拉可以加载更多~");
		} else {
			listView.getComplete(false);
			listView.setTipText("没有更多数据了...");
		}
		if (result != null) {
			for (AccountOrder account : result) {
				fareAccountList.add(account);
			}
		}
		adapter.notifyDataSetChanged();
		currentPage++;
	}

	@Override
	public void requestFail(String result) {
		// Loading is re-enabled so the user can retry, and the error text becomes the footer's
		// tip.
		listView.getComplete(true);

		LogUtil.e("【话费查询Fail===】"+result);
		listView.setTipText(result);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AccountOrder orderItem=fareAccountList.get(position);
		Intent intent = new Intent(getActivity(), ItemCommunicationOrderDetailActivity.class);  
		intent.putExtra("orderDetail",orderItem); 
		intent.putExtra("businessType","1"); 
		startActivity(intent);
	}  

	@Override
	public void requestCount(String result) {
		LogUtil.e("【手机话费返回数据】"+result);
		// Expects count and money joined by '-': "12-300.00" shows 12 and 300.00.
		String[] splits=result.split("-");
		tvOrderCount.setText("总笔数："+splits[0]);
		tvOrderMoney.setText("总金额："+splits[1]);
	}

	@Override
	public void updateOrderList() {
		LogUtil.e("话费订单接口  回调");
		orderQueryTimeTrim=Util.orderQueryTimeTrim(AppConfig.ORDER_START_TIME,AppConfig.ORDER_END_TIME);
		tvOrderTimeShow.setText(orderQueryTimeTrim);
		// 初始化 参数
		currentPage = 1;
		// Resetting before initListView makes the next request ask for page 1 of the new range.
		initListView();
		listView.getMore();
	}
}
