/*
 * Lists the power companies from AppConfig.ELECTRIC_RECHARGE_COMPANY, one checkbox per row. The
 * index chosen last time, saved under "choose" in the "config" preferences, starts out checked.
 * Tapping a row checks only that row, writes the chosen name, index and a choose flag into
 * AppConfig statics, saves the index, and closes the screen. initList builds the isSelected map
 * before the adapter is attached, and the adapter's getView reads that map for every row.
 */
package com.velnezo.newversion.activity.virtual;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值单位列表
 *
 */
public class ElectricRechargeCompanyChooseActivity extends Activity {

	// UI组件
	private TextView title;
	private ListView listView;

	/**
	 * Maps each row position to its checked state; it has an entry for every position.
	 */
	private Map<Integer, Boolean> isSelected;
	private SharedPreferences sp;
	private SharedPreferences.Editor et;
	private Context mContext;
	ListAdapter adapter;
	private List<String> companyNames = null;
	private int selItem;
	private List beSelectedData = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_electric_recharge_company);
		Util.BackMenu(this, R.id.layout_titlebar_left,true);
		mContext = this;
		// Must be opened before initData, because initList reads the saved choice from it.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		et = sp.edit();
		// 初始化views
		initView();
		initData();
	}

	/**
	 * 页面初始化函数
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tvTitle);
		title.setText("缴费单位选择");
		listView = (ListView) findViewById(R.id.listView);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		companyNames = AppConfig.ELECTRIC_RECHARGE_COMPANY;
		initList();

	}

	/**
	 * 加载缴费单位列表
	 */
	private void initList() {
		// 获取选择信息
		int chooseFlag = sp.getInt("choose", -1);
		// A null or empty list leaves the ListView with no adapter and no click listener.
		if (companyNames == null || companyNames.size() == 0) {

		} else {
			if (isSelected != null) {
				isSelected = null;
			}
			isSelected = new HashMap<Integer, Boolean>();
			// Example: with three companies and a saved choice of 1, the map becomes {0=false,
			// 1=true, 2=false}; a saved -1, or an index past the end, checks none.
			for (int i = 0; i < companyNames.size(); i++) {
				isSelected.put(i, false);
				if (chooseFlag == i) {
					isSelected.put(i, true);
				}
			}

			adapter = new ListAdapter(companyNames);
			listView.setAdapter(adapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			adapter.notifyDataSetChanged();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clears the checkbox on each row currently attached to the list, then checks
					// only the tapped row.
					for (int i = 0; i < parent.getChildCount(); i++) {
						View row = parent.getChildAt(i);
						CheckBox CBXcheckBox = (CheckBox) row.findViewById(R.id.cbx_company_choose);
						CBXcheckBox.setChecked(false);
					}
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbx_company_choose);
					checkBox.setChecked(true);

					// companyNames is this same list, so the tapped position indexes the matching company
					// name.
					AppConfig.ELECTRIC_RECHARGE_COMPANY_NAME = AppConfig.ELECTRIC_RECHARGE_COMPANY.get(position);
					// The chosen index and CHOOSE = 1 are written to shared AppConfig statics
					// before the activity closes.
					AppConfig.ELECTRIC_RECHARGE_COMPANY_FLAG = position;
					AppConfig.ELECTRIC_RECHARGE_COMPANY_CHOOSE = 1;

					et.putInt("choose", AppConfig.ELECTRIC_RECHARGE_COMPANY_FLAG);
					// commit writes synchronously, so the index is saved before finish, and the
					// next initList pre-checks it.
					et.commit();
					finish();
				}
			});
		}
	}

	/**
	 * Adapter over the company names; each row shows a name and a checkbox whose state comes from
	 * isSelected.
	 */
	class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List companyNames;

		public ListAdapter(List companyNames) {
			this.companyNames = companyNames;
			initLayoutInflater();
		}

		void initLayoutInflater() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return companyNames.size();
		}

		@Override
		public Object getItem(int position) {
			return companyNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View view;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when convertView is null.
			if (convertView == null) {
				view = inflater.inflate(R.layout.electric_recharge_company_item, null);
				holder = new ViewHolder();
				holder.CBXcheckBox = (CheckBox) view.findViewById(R.id.cbx_company_choose);
				holder.tvCompanyChoose = (TextView) view.findViewById(R.id.tv_company_name);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.tvCompanyChoose.setText(companyNames.get(position).toString());
			// The unboxing is safe here because isSelected was built from the same list whose size
			// getCount returns.
			holder.CBXcheckBox.setChecked(isSelected.get(position));
			return view;
		}
	}

	class ViewHolder {
		CheckBox CBXcheckBox;
		TextView tvCompanyChoose;
	}
}
