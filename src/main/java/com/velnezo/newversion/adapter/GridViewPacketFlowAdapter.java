/*
 * Shows data-package tiles in a grid, each backed by a Map holding a flow label ("itemTextFlow"),
 * a price label ("itemTextMoney") and an optional "itemStatus" availability flag. Each tile's
 * background is selected, unselected or disabled. The single selected position lives in
 * clickItemPosition, where -1 means none; setSeclection only records it, and tiles change once
 * getView is called again.
 */
package com.velnezo.newversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridViewPacketFlowAdapter extends BaseAdapter {

	/**
	 * Left empty when the one-argument constructor is used, so the grid then has no tiles.
	 */
	private List<Map> listResult = new ArrayList<Map>(); // 面额的数据
	private Context context;

	/**
	 * -1 stands for no selection; otherwise it is the position drawn as selected.
	 */
	private int clickItemPosition = -1;

	public GridViewPacketFlowAdapter(Context context, List<Map> listResult) {
		this.listResult = listResult;
		this.context = context;
	}

	public GridViewPacketFlowAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 点击 选中充值面额图标
	 * 
	 * @param position
	 */
	public void setSeclection(int position) {
		// Accepts any position, including one whose itemStatus marks it unavailable.
		clickItemPosition = position;
	}

	@Override
	public int getCount() {
		return listResult.size();
	}

	@Override
	public Object getItem(int position) {
		return listResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_flow_item, null);
			convertView.setTag(holder);
			// The 5-pixel padding on each side is applied once, when the tile is inflated.
			convertView.setPadding(5, 5, 5, 5);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The views are looked up again on every call, because the holder built for a new tile
		// holds no views until this point.
		if (position < listResult.size()) {
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.gird_item_layout);
			holder.textViewFlow = (TextView) convertView.findViewById(R.id.grid_item_tv_flow);
			holder.textViewMoney = (TextView) convertView.findViewById(R.id.grid_item_tv_money);

			// Both label keys must be present: a missing key makes get return null and toString
			// throw.
			String itemTextFlow = listResult.get(position).get("itemTextFlow").toString();
			String itemTextMoney = listResult.get(position).get("itemTextMoney").toString();
			holder.textViewFlow.setText(itemTextFlow);
			holder.textViewMoney.setText(itemTextMoney);

			// Before any selection, only an itemStatus present and not parsing as true
			// (case-insensitive "true") shows the disabled background; a missing itemStatus counts
			// as available.
			if (clickItemPosition == -1) {
				Object itemStatus = listResult.get(position).get("itemStatus");

				if (itemStatus != null && !Boolean.parseBoolean(itemStatus.toString())) {
					holder.itemLayout.setBackgroundResource(R.drawable.gridview_item_bg_disable);
				} else {
					holder.itemLayout.setBackgroundResource(R.drawable.gridview_item_bg_unselected);
				}
			}
		}
		// After a selection, the chosen tile is drawn selected even if unavailable, with both
		// labels in their selected state. Other tiles clear that state and fall back to the
		// availability rule.
		if (clickItemPosition != -1) { // 被点击
			if (clickItemPosition == position) {
				holder.itemLayout.setBackgroundResource(R.drawable.gridview_item_bg_selected);
				holder.textViewFlow.setSelected(true);
				holder.textViewMoney.setSelected(true);
			} else {
				holder.textViewFlow.setSelected(false);
				holder.textViewMoney.setSelected(false);
				// 如果当前可用
				Object itemStatus = listResult.get(position).get("itemStatus");
				if (itemStatus == null || Boolean.parseBoolean(itemStatus.toString())) {
					holder.itemLayout.setBackgroundResource(R.drawable.gridview_item_bg_unselected);
				} else {
					holder.itemLayout.setBackgroundResource(R.drawable.gridview_item_bg_disable);
				}
			}
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout itemLayout;
		TextView textViewFlow;
		TextView textViewMoney;
	}

}
