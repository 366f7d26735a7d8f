/*
 * Shows the account-detail list, which has pull-to-refresh and an order-query dialog. onCreateView
 * binds the query button and the list, then calls initData. initData starts a worker thread that
 * fetches a JSON document over HTTP, parses each item of its "order" array into an AccountOrder
 * and appends it to listResult, and then registers the refresh listeners. Pull-refresh and
 * load-more each sleep on their own worker thread and then send message 0 to handler, which ends
 * the refresh animation on the main thread.
 */
package com.velnezo.newversion.home.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.entity.AccountOrder;
import com.velnezo.newversion.view.RefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 财务管理  对账单 账单明细
 */
public class AccountDetailFragment extends Fragment implements View.OnClickListener{
	
	private View view;
	private View viewNullData;
	private RelativeLayout order_check;
	private RefreshListView refreshListView;
	/**
	 * Filled from the download thread in initData.
	 */
	private List<AccountOrder> listResult = new ArrayList<AccountOrder>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_account_detail, container, false);
		order_check = (RelativeLayout) view.findViewById(R.id.order_check);
		order_check.setOnClickListener(this);
		refreshListView = (RefreshListView) view.findViewById(R.id.refreshListView);
		initData();
		return view;
	}

	private void initData() {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL("http://192.168.1.72:8080/order.json");
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					// The connect and read steps each give up after 5 seconds, raising an
					// IOException that the catch below prints.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.connect();
					System.out.println(conn.getResponseCode());
					// Only an HTTP 200 response is parsed; any other code leaves listResult
					// unchanged, with no message to the user.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						String result = Util.readFromStream(in);
						System.out.println(result);
						/*
						 * data:交易时间 time:交易时间 type:交易类型 money：交易金额 state:交易状态 orderNumber:订单号
						 */
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Expects a top-level "order" array; a missing key or a non-numeric
							// "type" or "state" throws JSONException, which drops the remaining items but
							// keeps those already added.
							JSONArray jsonArray = jsonObject.getJSONArray("order");
							for (int i = 0; i < jsonArray.length(); i++) {
								AccountOrder order = new AccountOrder();
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								String order_data = jsonObject2.getString("data");
								String order_time = jsonObject2.getString("time");
								int order_type = jsonObject2.getInt("type");
								String order_money = jsonObject2.getString("money");
								int order_state = jsonObject2.getInt("state");
								String order_number = jsonObject2.getString("orderNumber");

								order.setData(order_data);
								order.setTime(order_time);
								order.setType(order_type);
								order.setMoney(order_money);
								order.setState(order_state);
								order.setOrderNumber(order_number);
								
								// Items are appended on the worker thread in the order they appear
								// in the JSON array.
								listResult.add(order);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Disconnects on every path, including after any caught exception.
					if (conn != null)
						conn.disconnect();
				}

			}

		};
		// The download runs while initData goes on to register the refresh listener, so no order
		// between the two is guaranteed.
		t.start();
		
		View view = View.inflate(getActivity(), R.layout.layout_header, null);
		// Both callbacks use the same delayed path and differ only in the flag passed.
		refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onPullRefresh() {
				requestDataFromServer(false);
			}
			
			@Override
			public void onLoadingMore() {
				requestDataFromServer(true);
			}
		});
		
	}
	
	/**
	 * 模拟从服务器请求数据
	 */
	private void requestDataFromServer(final boolean isLoadingMore){
		new Thread(){
			public void run() {
				
				// Sleeping for 1.5 s stands in for a server round trip, so the refresh indicator
				// stays visible during it.
				SystemClock.sleep(1500);
				
				if (isLoadingMore) {
				}
				
				// handleMessage does not read the message code, so any message ends the refresh.
				handler.sendEmptyMessage(0);
			};
		}.start();
	}
	
	
	/**
	 * Created on the thread that builds the fragment, so completeRefresh runs on that thread's
	 * looper rather than on the worker thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			refreshListView.completeRefresh();
		};
	};
	
	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.order_check:
				showOrderDialog();
				break;
	
			default:
				break;
		}
		
	}
	
	/**
	 * 订单查询对话框
	 */
	private void showOrderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog is created first so that setView can attach the custom layout with zero
		// spacing on each side.
		final AlertDialog dialog = builder.create();
		View view = View.inflate(getActivity(), R.layout.dialog_crasher_search, null);
		dialog.setView(view, 0, 0, 0, 0);
		RelativeLayout submit = (RelativeLayout) view.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit only closes the dialog; no query is run here.
				dialog.dismiss();
			}
		});
		// Touching outside the dialog does not dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
}
