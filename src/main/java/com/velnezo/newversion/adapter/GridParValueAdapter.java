/*
 * Shows denomination tiles in a grid, each backed by a Map with an "itemText" label and an
 * optional "itemStatus" availability flag. getView gives each tile one of three backgrounds:
 * selected, unselected or disabled. One selected position is kept in clickItemPosition and set
 * through setSeclection, with -1 meaning nothing is selected; a new value is only drawn when
 * getView runs again for the tiles.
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

public class GridParValueAdapter extends BaseAdapter {

	/**
	 * The one-argument constructor keeps this empty list, so getCount is 0 until a list is
	 * supplied.
	 */
	private List<Map> listResult = new ArrayList<Map>(); // 面额的数据
	private Context context;

	/**
	 * -1 means no tile is selected; any other value is matched against the position passed to
	 * getView.
	 */
	private int clickItemPosition = -1;

	public GridParValueAdapter(Context mContext, List<Map> listResult) {
		this.listResult = listResult;
		this.context = mContext;
	}

	public GridParValueAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 点击 选中充值面额图标
	 * 
	 * @param position
	 */
	public void setSeclection(int position) {
		// Stores the position without checking it, so a disabled tile can be marked selected too.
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

			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_parvalue, null);
			convertView.setTag(holder);
			// Padding of 5 pixels on every side is set only when a row is first inflated; recycled
			// rows keep it.
			convertView.setPadding(5, 5, 5, 5);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder made above starts empty, so its views are looked up on every call here, not
		// only when the row is inflated.
		if (position < listResult.size()) {
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.gird_item_layout);
			holder.textView = (TextView) convertView.findViewById(R.id.grid_item_text);

			String itemText = listResult.get(position).get("itemText").toString();
			holder.textView.setText(itemText);

			// With no selection, a tile is disabled only when itemStatus exists and does not parse
			// as true. Boolean.parseBoolean accepts "true" in any case, so "false" or "0" disables
			// a tile, while a missing key leaves it unselected.
			if (clickItemPosition == -1) {
				Object itemStatus = listResult.get(position).get("itemStatus");

				if (itemStatus != null && !Boolean.parseBoolean(itemStatus.toString())) {
					holder.itemLayout.setBackgroundResource(R.drawable.gridview_item_bg_disable);
				} else {
					holder.itemLayout.setBackgroundResource(R.drawable.gridview_item_bg_unselected);
				}
			}
		}
		// Once a position is selected, the selected tile takes the selected background whatever
		// its itemStatus, and every other tile gets the same availability rule as above, with text
		// selection cleared.
		if (clickItemPosition != -1) { // 被点击
			if (clickItemPosition == position) {
				holder.itemLayout.setBackgroundResource(R.drawable.gridview_item_bg_selected);
				holder.textView.setSelected(true);
			} else {
				holder.textView.setSelected(false);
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
		TextView textView;
	}

}
