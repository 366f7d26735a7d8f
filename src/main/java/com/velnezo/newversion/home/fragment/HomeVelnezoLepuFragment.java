/*
 * Home-tab screen that binds tiles for coupons, a payment code and four kinds of recharge, and
 * loads a banner web page into an embedded browser view. onCreateView inflates the layout and
 * calls initView, which finds the tiles, registers this fragment as the click listener on six of
 * them and starts the banner load. onClick sends each tap through one switch: the coupon tile
 * opens a browser activity with a URL built from string resources, the payment-code tile shows a
 * notice, and the recharge tiles open one of two activities with a "type" extra from "1" to "4".
 */
package com.velnezo.newversion.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.virtual.RechargeFixPhoneBroadBandActivity;
import com.velnezo.newversion.activity.virtual.RechargeTelephoneAndPacketFlowActivity;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.web.activity.CBrowserActivity;
import com.velnezo.newversion.web.view.Browser;
import com.velnezo.newversion.web.view.BrowserView;

/**
 * HomeActivity中Fragment 永乐乐普
 */
public class HomeVelnezoLepuFragment extends Fragment implements View.OnClickListener{
	
	private View view;
	private Intent intent;
	private LinearLayout collectionMoney;
	private LinearLayout mobileRecharge;
	private LinearLayout bankTransform;
	private LinearLayout lifePay;
	private LinearLayout layoutStockMoney;
	private LinearLayout layoutCardCoupons;
	private LinearLayout layoutCollectionMoneyCode;
	private LinearLayout layoutPhoneRecharge;//手机充值
	private LinearLayout layoutFolwRecharge;//流量充值
	private LinearLayout layoutQQonlineRecharge;//QQ在线充值
	private LinearLayout layoutOnlineGameRecharge;//网络游戏充值
	private LinearLayout layoutFixPhoneRecharge;//固定电话充值
	private LinearLayout layoutBroadBandRecharge;//宽带充值
	
	private String web_server_url;
	/**
	 * 在fragment中添加布局，需要重写的方法 和activity中的不一样
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_lepu, container, false);
		
		initView();
		
		return view;
	}
	/**
	 * Set in initView, where it wraps the banner view.
	 */
	private Browser broswer;
	/**
	 * 初始化控件
	 */
	private void initView() {
		
		layoutCardCoupons = (LinearLayout) view.findViewById(R.id.layout_card_coupons);
		layoutCollectionMoneyCode = (LinearLayout) view.findViewById(R.id.layout_collection_money_code);
		layoutPhoneRecharge = (LinearLayout) view.findViewById(R.id.layout_phone_recharge);
		layoutFolwRecharge = (LinearLayout) view.findViewById(R.id.layout_flow_recharge);
		layoutQQonlineRecharge = (LinearLayout) view.findViewById(R.id.layout_qq_online_recharge);
		layoutOnlineGameRecharge = (LinearLayout) view.findViewById(R.id.layout_online_game_recharge);
		layoutFixPhoneRecharge = (LinearLayout) view.findViewById(R.id.layout_fix_phone_recharge);
		layoutBroadBandRecharge = (LinearLayout) view.findViewById(R.id.layout_broad_band_recharge);
		
		// Only these six tiles get this listener; the QQ and online-game layouts are found but do
		// not send taps to onClick.
		layoutCardCoupons.setOnClickListener(this);
		layoutCollectionMoneyCode.setOnClickListener(this);
		layoutPhoneRecharge.setOnClickListener(this);
		layoutFolwRecharge.setOnClickListener(this);
		layoutFixPhoneRecharge.setOnClickListener(this);
		layoutBroadBandRecharge.setOnClickListener(this);
		
		/**
		 * 网页宣传画
		 */
		BrowserView browserView = (BrowserView) view.findViewById(R.id.common_browser_view);
		broswer = new Browser(getActivity(), browserView);
		// The web view is set up before any URL is loaded into it.
		broswer.initWebView();
		try {
			// The banner address is the server-base string resource followed by the banner path
			// resource; any exception is printed, so the rest of the screen still shows.
			broswer.loadWebUrl(getString(R.string.web_server_url)+getString(R.string.web_top_banner_uri));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// A new Intent is built on each click, so extras from an earlier tap are never carried
		// over.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.layout_card_coupons://永乐券
				intent.setClass(getActivity(), CBrowserActivity.class);
				intent.putExtra("web_url_title", "永乐券");
				intent.putExtra("web_url_title_bar_show_flag", true);
				// The URL is built from the same server-base resource as the banner, followed by
				// the coupon path.
				intent.putExtra("web_url", getString(R.string.web_server_url) + getString(R.string.web_velnezo_conpouns_uri));
				startActivity(intent);
				break;
			
			case R.id.layout_collection_money_code:
				// Shows a notice instead of opening a screen.
				Util.showMsg(getActivity(), "功能暂未开放，敬请等待!");
				break;
			
			case R.id.layout_phone_recharge:
				// The type is passed as a String, not an int: "1" for phone credit and "2" for
				// data, both sent to the same activity.
				intent.putExtra("type", "1");
				intent.setClass(getActivity(), RechargeTelephoneAndPacketFlowActivity.class);
				startActivity(intent);
				break;
			
			case R.id.layout_flow_recharge:
				intent.putExtra("type", "2");
				intent.setClass(getActivity(), RechargeTelephoneAndPacketFlowActivity.class);
				startActivity(intent);
				break;
			
			case R.id.layout_fix_phone_recharge:
				// "3" for a fixed line and "4" for broadband share the other activity.
				intent.putExtra("type", "3");
				intent.setClass(getActivity(), RechargeFixPhoneBroadBandActivity.class);
				startActivity(intent);
				break;
			
			case R.id.layout_broad_band_recharge:
				intent.putExtra("type", "4");
				intent.setClass(getActivity(), RechargeFixPhoneBroadBandActivity.class);
				startActivity(intent);
				break;
	
			// Any other id does nothing.
			default:
				break;
		}
		
	}
	
}
