/*
 * Hosts the fixed-line and broadband recharge screens as two tabs over one container, with a web
 * banner at the top. onCreate binds the tab labels and starts the banner in initView, then picks
 * the first tab from the intent's type extra. After that, taps on the labels switch tabs. Each
 * switch resets both label colours, highlights the chosen one, disables clicks on it and puts a
 * newly built fragment into R.id.content.
 */
package com.velnezo.newversion.activity.virtual;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.UiUtils;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.fragment.virtual.RechargeBroadBandFragment;
import com.velnezo.newversion.fragment.virtual.RechargeFixPhoneFragment;
import com.velnezo.newversion.web.view.Browser;
import com.velnezo.newversion.web.view.BrowserView;

/**
 * @function 固话宽带
 */
public class RechargeFixPhoneBroadBandActivity extends FragmentActivity implements View.OnClickListener{
    private FragmentManager fm;
    private TextView tvFixPhone;
    private TextView tvBroadBand;
	private ImageView online_news;
	private TextView tvTitle;
	private FragmentTransaction ft;
	private RechargeFixPhoneFragment fixFhoneFragment;
	private RechargeBroadBandFragment broadBandFragment;
	private Context mContext;
	private FrameLayout conten1;
	private Browser broswer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixphone_broadband_recharge);
		ExitApplication.getInstance().addActivity(this);
		Util.BackMenu(this, R.id.layout_titlebar_left, true);
		mContext=this;
        fm = getSupportFragmentManager();
        initView();
        setDefaultAccountFragment();
	}

	/**
	 * @功能 首次进入按类型显示固话充值或宽带充值
	 */
	private void setDefaultAccountFragment() {
	    // The type extra must be present: "3" opens the fixed-line tab, "4" the broadband tab, and
	    // any other value leaves the container empty with both labels clickable.
	    String type=getIntent().getStringExtra("type");
	    if(type.equals("3")){
	    	// 首次进入默认
	     	setTabSelection(1);
	    }else if(type.equals("4")){
	     	setTabSelection(2);
	    }
	}

	@Override
	 public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_recharge_fix_phone:
			setTabSelection(1);
			break;

		case R.id.tv_recharge_broad_band:
			setTabSelection(2);
			break;

		}
	 }
	 /**
	  * @function  设置选中状态
	  * @param index
	  */
	 @SuppressWarnings("deprecation")
	private void setTabSelection(int index) {
		 // Each call opens and commits its own transaction; replace drops whatever fragment is in
		 // R.id.content, so the inactive tab's input is not kept.
		 ft = fm.beginTransaction();	
		 clearSelection();
		 switch (index) {
		 case 1:
			 //固定电话充值
			 tvFixPhone.setTextColor(UiUtils.getResource().getColor(R.color.foot_selected));
			 // The active label stops taking clicks, so tapping it again does not rebuild its
			 // fragment, and the other label is made clickable again.
			 tvFixPhone.setClickable(false);
			 tvBroadBand.setClickable(true);
			 fixFhoneFragment =new RechargeFixPhoneFragment ();
			 ft.replace(R.id.content, fixFhoneFragment);
			 break;
		 case 2:
			 //宽带充值
			 tvBroadBand.setTextColor(UiUtils.getResource().getColor(R.color.foot_selected));
			 tvBroadBand.setClickable(false);
			 tvFixPhone.setClickable(true);
			 broadBandFragment = new RechargeBroadBandFragment();
			 ft.replace(R.id.content, broadBandFragment);
			 break;
		 }
		 ft.commit();	
	 }
	/**
	 * 初始化view
	 */
	private void initView() {
		 tvTitle=(TextView)findViewById(R.id.tvTitle);
		 tvTitle.setText("固话充值");
	     tvFixPhone= (TextView) findViewById(R.id.tv_recharge_fix_phone);
	     tvBroadBand=(TextView) findViewById(R.id.tv_recharge_broad_band);
	     tvFixPhone.setOnClickListener(this);
	     tvBroadBand.setOnClickListener(this);
	     BrowserView browserView = (BrowserView)findViewById(R.id.common_browser_view);
         broswer = new Browser(this,browserView);
         broswer.initWebView();
		 // Banner loading errors are printed and ignored so the recharge tabs still open.
		 try {
			broswer.loadWebUrl(getString(R.string.web_server_url)+getString(R.string.web_top_banner_uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *@function 颜色的清空方法
	 */
	private void clearSelection() {
		
		// Runs before the highlight so only the chosen label keeps the selected colour.
		tvFixPhone.setTextColor(UiUtils.getResource().getColor(R.color.foot_unselected));
		tvBroadBand.setTextColor(UiUtils.getResource().getColor(R.color.foot_unselected));
	}
}
