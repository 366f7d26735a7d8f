/*
 * Shows the transaction-management list with pull-to-refresh and load-more. initData wraps
 * listResult in an AccountMannageAdapter and registers refresh callbacks that both call
 * requestDataFromServer. Each request sleeps 3 s on a worker thread, posts a Runnable that adds
 * one AccountType to the list, and then sends a message whose handler notifies the adapter and
 * ends the refresh. Both items go through the same Handler queue, so the list change always runs
 * before the notify.
 */
package com.velnezo.newversion.home.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.adapter.AccountMannageAdapter;
import com.velnezo.newversion.entity.AccountType;
import com.velnezo.newversion.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 财务管理  对账单 交易管理 收款/退款
 */
public class AccountMannageFragment extends Fragment {
	
	private View view;
	private RefreshListView refreshListView;
	private AccountMannageAdapter adapter;
	private List<AccountType> listResult = new ArrayList<AccountType>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_account_mannage, container, false);
		refreshListView = (RefreshListView) view.findViewById(R.id.refreshListView);
		initData();
		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		View view = View.inflate(getActivity(), R.layout.layout_header, null);
		// The adapter is given this same list instance, so later additions to listResult appear
		// once notifyDataSetChanged is called.
		adapter = new AccountMannageAdapter(getActivity() , listResult);
		refreshListView.setAdapter(adapter);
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
				
				// A 3-second pause stands in for the server delay.
				SystemClock.sleep(3000);
				
				// Load-more appends at the end; pull-refresh inserts at index 0 so the newest item
				// appears at the top. The adapter's list is changed on the main thread, just before
				// the message that notifies the adapter.
				handler.post(new Runnable() {
					public void run() {
						if (isLoadingMore) {
							//加载更多
							//在集合的后面添加一些数据
							listResult.add(new AccountType("永乐线上支付", "2500.00", "178.00"));
							
						}else {
							//下拉刷新
							//在集合的最前面添加一条数据
							listResult.add(0,new AccountType("支付宝支付", "1500.00", "78.00"));
						}
					}
				});
				
				handler.sendEmptyMessage(0);
			};
		}.start();
	}
	
	
	/**
	 * The adapter is notified before the refresh animation is ended, so the new row is in place
	 * when the header or footer closes.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			refreshListView.completeRefresh();
		};
	};
}
