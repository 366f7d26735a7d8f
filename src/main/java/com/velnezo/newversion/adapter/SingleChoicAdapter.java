package com.velnezo.newversion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Single-choice list: each row shows the item with a check mark drawn from the given drawable
 * (checked state for the selected row). A tap selects the row; the first row is selected at start.
 */
public class SingleChoicAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context mContext;
	private List<T> mObjects;
	private int mCheckDrawableId;
	private int mSelectItem = 0;

	public SingleChoicAdapter(Context context, List<T> objects, int checkDrawableId) {
		mContext = context;
		mObjects = objects;
		mCheckDrawableId = checkDrawableId;
	}

	public int getSelectItem() {
		return mSelectItem;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView view = (CheckedTextView) convertView;
		if (view == null) {
			// The row takes the list's (the dialog's) theme, so its text follows the dialog's colours.
			view = new CheckedTextView(parent.getContext());
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			view.setPadding(pad, pad, pad, pad);
			view.setTextSize(16);
			view.setCheckMarkDrawable(mCheckDrawableId);
		}
		view.setText(String.valueOf(getItem(position)));
		view.setChecked(position == mSelectItem);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mSelectItem = position;
		notifyDataSetChanged();
	}
}
