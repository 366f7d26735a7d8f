/*
 * Binds a list of AccountType records to list rows, each showing the type, the collection money
 * and the commission in three text views. getView inflates a row only when it has no view to
 * reuse, keeps the looked-up text views in a holder stored as the row's tag, and then fills them
 * through setViewHolder. getCount returns 0 for a null list, so no rows are requested in that
 * case.
 */
package com.velnezo.newversion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.entity.AccountType;

import java.util.List;

public class AccountMannageAdapter extends BaseAdapter {
	private List<AccountType> listResult; // 一些资金的数据
	private Context mContext;

	public AccountMannageAdapter(Context mContext, List<AccountType> listResult) {
		this.mContext = mContext;
		this.listResult = listResult;
	}

	@Override
	public int getCount() {
		return listResult != null ? listResult.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow list order rather than the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in the tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.account_mannage_item, null);
			holder = new ViewHolder();
			holder.account_type = (TextView) convertView.findViewById(R.id.account_type);
			holder.account_collection_money = (TextView) convertView.findViewById(R.id.account_collection_money);
			holder.account_commission = (TextView) convertView.findViewById(R.id.account_commission);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setViewHolder(holder, position);
		return convertView;
	}

	class ViewHolder {
		TextView account_type;
		TextView account_collection_money;
		TextView account_commission;
	}

	/**
	 * Copies the item's three values into the holder's views and returns that same holder. With an
	 * empty list the views are left as they were.
	 */
	private ViewHolder setViewHolder(ViewHolder holder, int position) {
		// 如果listResult不为空
		if (!listResult.isEmpty()) {
			AccountType accountType = listResult.get(position);
			holder.account_type.setText(accountType.getType());
			holder.account_collection_money.setText(accountType.getCollectionMoney());
			holder.account_commission.setText(accountType.getCommission());
		}
		return holder;
	}
}
