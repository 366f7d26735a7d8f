/*
 * Fills each row of a CommonAdapter-backed list with one account change: its date and time, an
 * icon for the change type, the flow amount and a description. CommonAdapter supplies the
 * ViewHolder and calls convert once per item.
 */
package com.velnezo.newversion.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.adapter.viewholder.ViewHolder;
import com.velnezo.newversion.entity.AccountChangeItem;

import java.util.List;

public class NewAccountChangeDetailAdapter extends CommonAdapter<AccountChangeItem> {

    public NewAccountChangeDetailAdapter(Context mContext, List<AccountChangeItem> mDatas, int layoutId) {
        super(mContext, mDatas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, AccountChangeItem item) {
        // 设置时间
        TextView tvData = (TextView) holder.getView(R.id.tv_account_change_date);
        // Characters 5 to 9 of a "yyyy-MM-dd" string are "MM-dd", so the year is dropped. The
        // string needs at least 10 characters, or substring throws.
        tvData.setText(item.getChangeData().substring(5, 10));
        TextView tvTime = (TextView) holder.getView(R.id.tv_account_change_time);
        // The first five characters of an "HH:mm:ss" time give "HH:mm".
        tvTime.setText(item.getChangeTime().substring(0, 5));
        // 设置类型
        ImageView ivType = (ImageView) holder.getView(R.id.iv_account_change_logo);
        // Only types 1 to 5 set an icon; any other value sets none, so the view keeps whatever
        // image it showed before.
        if (item.getChangeType() == 1) {
            ivType.setImageResource(R.drawable.pic_balance);
        } else if (item.getChangeType() == 2) {
            ivType.setImageResource(R.drawable.pic_brokerage);
        } else if (item.getChangeType() == 3) {
            ivType.setImageResource(R.drawable.back_commission);
        } else if (item.getChangeType() == 4) {
            ivType.setImageResource(R.drawable.accout_frozen);
        } else if (item.getChangeType() == 5) {
            ivType.setImageResource(R.drawable.account_jiesuan);
        }
        // 设置流水
        TextView tvMoney = (TextView) holder.getView(R.id.tv_account_change_money);
        // The amount and the description below are shown as stored, with no formatting.
        tvMoney.setText(item.getChangeFlowMoney());
        // 设置流水描述
        TextView tvDetail = (TextView) holder.getView(R.id.tv_account_change_detail);
        tvDetail.setText(item.getChangeDetail());

    }
}
