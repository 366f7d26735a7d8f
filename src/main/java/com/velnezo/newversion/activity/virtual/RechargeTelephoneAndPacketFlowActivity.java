/*
 * Switches between the phone-fare and data-packet recharge screens, both declared in the layout as
 * fragments. It hides one and shows the other rather than rebuilding them, so each keeps its
 * state. The caller of setAccountTableSelection opens fragmentTransaction and commits it
 * afterwards, and the selection method only adds hide and show steps to it. On each switch the
 * number typed in the tab being left is copied into the tab being shown. A web banner is loaded at
 * the top.
 */
package com.velnezo.newversion.activity.virtual;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.UiUtils;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.web.view.Browser;
import com.velnezo.newversion.web.view.BrowserView;

public class RechargeTelephoneAndPacketFlowActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView tv_recharge_telephone;
	private TextView tv_recharge_data;
	private TextView title;
	private ImageView onlineNews;
	private Browser broswer;
	
    /**手机充值话费字段*/
    private String phoneNumber;
    
    private FragmentManager fragmentManager;
    
    private FragmentTransaction fragmentTransaction;
   
    /**
     * Index 0 is the phone-fare fragment and index 1 the data-packet fragment; both are looked up
     * once in onCreate after setContentView has inflated them.
     */
    private Fragment[] mFragments;
    
    private EditText phone;
    private EditText receivePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virtual_recharge_telephone_data);
		ExitApplication.getInstance().addActivity(this);
		Util.BackMenu(this, R.id.layout_titlebar_left, true);
		mFragments = new Fragment[2];
        fragmentManager = getSupportFragmentManager();
        mFragments[0] = fragmentManager.findFragmentById(R.id.fragment_recharge_telephone_fare);
        mFragments[1] = fragmentManager.findFragmentById(R.id.fragment_recharge_flow_packet);
		// initView selects the default tab, which uses mFragments, so the lookups above must come
		// first.
		initView();
	}

	private void initView() {
        title = (TextView) findViewById(R.id.tvTitle);
        title.setText("手机充值");
		tv_recharge_telephone = (TextView) findViewById(R.id.tv_recharge_telephone);
		tv_recharge_data = (TextView) findViewById(R.id.tv_recharge_data);
		tv_recharge_telephone.setOnClickListener(this);
		tv_recharge_data.setOnClickListener(this);
		setDefaultAccountFragment();//初始化-》设置默认选项
		BrowserView browserView = (BrowserView)findViewById(R.id.common_browser_view);
        broswer = new Browser(this,browserView);
        broswer.initWebView();
		try {
			broswer.loadWebUrl(getString(R.string.web_server_url)+getString(R.string.web_top_banner_uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setDefaultAccountFragment() {
		fragmentTransaction=fragmentManager.beginTransaction();
		// The type extra must be present: "1" opens the phone-fare tab and "2" the data tab. With
		// any other value the transaction commits with nothing hidden or shown.
		String type=getIntent().getStringExtra("type");
		if(type.equals("1")){
			setAccountTableSelection(0);
		}else if(type.equals("2")){
			setAccountTableSelection(1);
		}
	    fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		// The transaction is opened here and committed after the selection so that the hide and
		// show steps apply together.
		fragmentTransaction = fragmentManager.beginTransaction();
		
		switch (v.getId()) {
		case R.id.tv_recharge_telephone:
			setAccountTableSelection(0);
			break;
		case R.id.tv_recharge_data:
			setAccountTableSelection(1);
			break;
		}
		fragmentTransaction.commit();
	}

	private void setAccountTableSelection(int i) {
		reduceFonts();
		// Both fragments are hidden first, then only the chosen one is shown in the same
		// transaction.
		hideFragments(fragmentTransaction);
		//1.话费
		 phone=(EditText)(getSupportFragmentManager().findFragmentById(R.id.fragment_recharge_telephone_fare).getView().findViewById(R.id.telephone_et_phonenumber));
		//2.流量
		receivePhone=(EditText)(getSupportFragmentManager().findFragmentById(R.id.fragment_recharge_flow_packet).getView().findViewById(R.id.data_et_phonenumber));
		
		// The EditTexts are looked up in the fragments' views on every call, and then the number
		// is carried across. Typing 13800000000 in the fare tab and tapping the data tab copies it
		// into the data field with the cursor at position 11.
		switch (i) {
		case 0:
			tv_recharge_telephone.setClickable(false);
			tv_recharge_data.setClickable(true);
			tv_recharge_telephone.setTextColor(UiUtils.getResource().getColor(R.color.foot_selected));
			fragmentTransaction.show(mFragments[0]);
			phone.setText(receivePhone.getText().toString());
			// Puts the cursor at the end; receivePhone's length equals the copied text's length
			// here.
			phone.setSelection(receivePhone.getText().length());
			break;
		case 1:
			tv_recharge_data.setClickable(false);
			tv_recharge_telephone.setClickable(true);
			tv_recharge_data.setTextColor(UiUtils.getResource().getColor(R.color.foot_selected));
			fragmentTransaction.show(mFragments[1]);
			receivePhone.setText(phone.getText().toString());
			receivePhone.setSelection(receivePhone.getText().length());
		default:
			break;
		}
	}

	/**
	 * 切换fragment时将fragment隐藏起来。
	 * 
	 * @param transaction 操作事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		 // Hides both fragments even if one is already hidden, so the result does not depend on
		 // which tab was shown before.
		 transaction.hide(mFragments[0]).hide(mFragments[1]);
	}

	private void reduceFonts() {
		tv_recharge_telephone.setTextColor(UiUtils.getResource().getColor(R.color.foot_unselected));
		tv_recharge_data.setTextColor(UiUtils.getResource().getColor(R.color.foot_unselected));
	}
	/**
	 * Plain accessor pair; nothing else in this class reads or assigns phoneNumber.
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
}
