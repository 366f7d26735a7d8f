/*
 * Runs a bill-payment screen with electricity, gas and water tabs, whose three fragments come from
 * the layout and are found by id in onCreate. A tap on a tab label opens a transaction in the
 * shared fragmentTransaction field. setAccountTableSelection then greys every label, hides every
 * fragment, shows the chosen fragment and turns its label red, and the caller commits. onResume
 * copies the province, city and company choices held in AppConfig's static fields into views
 * inside the electricity fragment. It also saves the company index under "choose" in the "config"
 * preferences.
 */
package com.velnezo.newversion.activity.virtual;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;

public class RechargeWaterElectricGasActivity extends FragmentActivity
		implements OnClickListener {

	private FragmentManager fragmentManager;
	/**
	 * Holds one transaction per selection: onClick or setDefaultAccountFragment begins it,
	 * setAccountTableSelection adds the hide/show steps, and the same caller commits it.
	 */
	private FragmentTransaction fragmentTransaction;
	/**
	 * Index 0 is electricity, 1 gas and 2 water, the same numbering onClick passes to
	 * setAccountTableSelection.
	 */
	private Fragment[] mFragments;
	private TextView tvRechargeElectric;
	private TextView tvRechargeGas;
	private TextView tvRechargeWater;
	private ImageView onlineNews;
	private LinearLayout layoutBack;

	/**
	 * These four views live inside the electricity fragment's view, not in the activity's own
	 * layout, so onResume only updates that tab.
	 */
	private TextView tvProvinceChoose;
	private TextView tvCityChoose;
	private TextView tvRechargeCompanyChoose;
	private SharedPreferences sp;
	private Editor et;
	private String cityName;
	private String cityCode;
	private String provinceCode;
	private String provinceName;
	private TextView title;
	private ImageView ivRechargeCompanyChooseArrow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virtual_recharge_water_electric_gas);
		ExitApplication.getInstance().addActivity(this);
		Util.BackMenu(RechargeWaterElectricGasActivity.this,
				R.id.layout_titlebar_left, false);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// The editor is kept so that onResume can write the "choose" index and commit it on each
		// resume.
		et = sp.edit();
		mFragments = new Fragment[3];
		fragmentManager = getSupportFragmentManager();
		// The fragments must be looked up before initView, because its default selection hides and
		// shows all three entries.
		mFragments[0] = fragmentManager
				.findFragmentById(R.id.fragment_recharge_electric);
		mFragments[1] = fragmentManager
				.findFragmentById(R.id.fragment_recharge_gas);
		mFragments[2] = fragmentManager
				.findFragmentById(R.id.fragment_recharge_water);
		initView();
	}

	private void initView() {
		title=(TextView) findViewById(R.id.tvTitle);
		title.setText("生活缴费");
		layoutBack=(LinearLayout)findViewById(R.id.layout_titlebar_left);
		tvRechargeElectric = (TextView) findViewById(R.id.tv_recharge_electric);
		tvRechargeGas = (TextView) findViewById(R.id.tv_recharge_gas);
		tvRechargeWater = (TextView) findViewById(R.id.tv_recharge_water);
		// This calls getView() right after the lookup, so it relies on the electricity fragment's
		// view already existing once setContentView has inflated the layout.
		tvProvinceChoose = (TextView) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_recharge_electric).getView()
				.findViewById(R.id.tv_province_choose);
		tvCityChoose = (TextView) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_recharge_electric).getView()
				.findViewById(R.id.tv_city_choose);
		tvRechargeCompanyChoose = (TextView) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_recharge_electric).getView()
				.findViewById(R.id.tv_recharge_company_choose);
		ivRechargeCompanyChooseArrow=(ImageView)getSupportFragmentManager()
				.findFragmentById(R.id.fragment_recharge_electric).getView()
				.findViewById(R.id.arrow2);
		tvRechargeElectric.setOnClickListener(this);
		tvRechargeGas.setOnClickListener(this);
		tvRechargeWater.setOnClickListener(this);
		onlineNews = (ImageView) findViewById(R.id.online_news);
		// Electricity is the tab shown first.
		setDefaultAccountFragment();
	}

	private void setDefaultAccountFragment() {
		fragmentTransaction = fragmentManager.beginTransaction();
		setAccountTableSelection(0);
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		// An id outside the three tabs adds nothing, so an empty transaction is committed.
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.tv_recharge_electric:
			setAccountTableSelection(0);
			break;
		case R.id.tv_recharge_gas:
			setAccountTableSelection(1);
			break;
		case R.id.tv_recharge_water:
			setAccountTableSelection(2);
			break;
		default:
			break;
		}
		fragmentTransaction.commit();
	}

	/**
	 * For example, index 1 greys all labels, hides fragments 0, 1 and 2, reddens the gas label and
	 * shows mFragments[1]. An index outside 0–2 leaves every fragment hidden and every label grey.
	 */
	private void setAccountTableSelection(int index) {
		reduceFonts();
		hideFragments(fragmentTransaction);
		switch (index) {
		case 0:
			tvRechargeElectric.setTextColor(Color.RED);
			fragmentTransaction.show(mFragments[0]);
			break;
		case 1:
			tvRechargeGas.setTextColor(Color.RED);
			fragmentTransaction.show(mFragments[1]);
			break;
		case 2:
			tvRechargeWater.setTextColor(Color.RED);
			fragmentTransaction.show(mFragments[2]);
			break;
		default:
			break;
		}
	}

	/*
	 * 隐藏所有Fragment
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		// All three are hidden with no null check, so every layout lookup in onCreate must have
		// found its fragment.
		fragmentTransaction.hide(mFragments[0]).hide(mFragments[1])
				.hide(mFragments[2]);

	}

	private void reduceFonts() {
		tvRechargeElectric.setTextColor(Color.GRAY);
		tvRechargeGas.setTextColor(Color.GRAY);
		tvRechargeWater.setTextColor(Color.GRAY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With a city chosen, a list of more than one company shows the arrow and a list of
		// exactly one hides it. Both show the company at index ELECTRIC_RECHARGE_COMPANY_FLAG.
		if (AppConfig.SELECT_CITY_NAME != null) {
			tvCityChoose.setText(AppConfig.SELECT_CITY_NAME);
			if (AppConfig.ELECTRIC_RECHARGE_COMPANY.size() != 0) {
				if (AppConfig.ELECTRIC_RECHARGE_COMPANY.size() > 1) {
					System.out.println("显示图标=======");
					ivRechargeCompanyChooseArrow.setVisibility(View.VISIBLE);
					tvRechargeCompanyChoose
							.setText(AppConfig.ELECTRIC_RECHARGE_COMPANY
									.get(AppConfig.ELECTRIC_RECHARGE_COMPANY_FLAG));
					
				}
				if (AppConfig.ELECTRIC_RECHARGE_COMPANY.size() == 1) {
					ivRechargeCompanyChooseArrow.setVisibility(View.INVISIBLE);
					tvRechargeCompanyChoose
							.setText(AppConfig.ELECTRIC_RECHARGE_COMPANY
									.get(AppConfig.ELECTRIC_RECHARGE_COMPANY_FLAG));
				}
				// The index is saved here only when the flag and the choose value are both 0; the
				// province branch below can save it again.
				if (AppConfig.ELECTRIC_RECHARGE_COMPANY_FLAG == 0
						&& AppConfig.ELECTRIC_RECHARGE_COMPANY_CHOOSE == 0) {
					et.putInt("choose",
							AppConfig.ELECTRIC_RECHARGE_COMPANY_FLAG);
					et.commit();
				}
			}

		} else {
			// Without a city, no view changes; a non-zero choose value only prints a log line.
			if (AppConfig.ELECTRIC_RECHARGE_COMPANY_CHOOSE != 0) {
				System.out.println("没有单位");
			}
		}

		// This runs whether or not the city branch ran. An empty company list clears the company
		// text set earlier, and the flag is saved under "choose" each time a province is set.
		if (AppConfig.SELECT_PROVINCE_NAME != null) {
			tvProvinceChoose.setText(AppConfig.SELECT_PROVINCE_NAME);
			System.out.println("AppConfig.RECHARGE_COMPANY.size()==="
					+ AppConfig.ELECTRIC_RECHARGE_COMPANY.size());
			if (AppConfig.ELECTRIC_RECHARGE_COMPANY.size() == 0) {
				tvRechargeCompanyChoose.setText("");
			}
			et.putInt("choose", AppConfig.ELECTRIC_RECHARGE_COMPANY_FLAG);
			et.commit();
		}
	}
}
