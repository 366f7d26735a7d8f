/*
 * Fills each row of a CommonAdapter-backed list with one deposit: its date and time, a channel
 * icon and label with the amount, the service charge, and a status text and colour. CommonAdapter
 * provides the ViewHolder and calls convert once per Deposit. Colours are read through
 * UiUtils.getResource.
 */
package com.velnezo.newversion.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.account.entity.Deposit;
import com.velnezo.newversion.adapter.viewholder.ViewHolder;
import com.velnezo.newversion.app.util.UiUtils;

import java.util.List;

public class NewBankingDetailAdapter extends CommonAdapter<Deposit> {

    public NewBankingDetailAdapter(Context mContext, List<Deposit> mDatas, int layoutId) {
        super(mContext, mDatas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Deposit item) {
        // 设置时间
        TextView bankingData = (TextView) holder.getView(R.id.tv_banking_date);
        // substring(5, 10) takes "MM-dd" out of a "yyyy-MM-dd" date; a date shorter than 10
        // characters throws.
        bankingData.setText(item.getBankingData().substring(5, 10));
        TextView bankingTime = (TextView) holder.getView(R.id.tv_banking_time);
        // Keeps "HH:mm" from an "HH:mm:ss" time.
        bankingTime.setText(item.getBankingTime().substring(0, 5));
        // 设置存款类型 --- 存款描述
        ImageView bankingType = (ImageView) holder.getView(R.id.iv_banking_type);
        TextView bankingContent = (TextView) holder.getView(R.id.tv_banking_content);
        // Channel ids 1, 2 and 3 each set both the icon and the label text; any other id changes
        // neither view.
        if (item.getChannelId() == 1) {
            bankingType.setImageResource(R.drawable.offline_banking);
            bankingContent.setText("线下存款 " + item.getMoney());
        } else if (item.getChannelId() == 2) {
            bankingType.setImageResource(R.drawable.universal_banking);
            bankingContent.setText("通联存款 " + item.getMoney());
        } else if (item.getChannelId() == 3) {
            bankingType.setImageResource(R.drawable.caifutong);
            bankingContent.setText("财付通存款 " + item.getMoney());
        }
        // 设置手续费
        TextView bankingServiceCharge = (TextView) holder.getView(R.id.tv_banking_service_charge);
        // Prefixing the empty string turns the value into text, so the CharSequence overload of
        // setText is the one called.
        bankingServiceCharge.setText("" + item.getServiceCharge());
        // 设置 是否 成功
        TextView bankingState = (TextView) holder.getView(R.id.tv_banking_state);
        // Status -1 is the only case shown in app_red; 1, 0 and -2 use black. Other codes leave
        // the text and colour unchanged.
        if (item.getStatus() == 1) {
            bankingState.setText("存款成功");
            bankingState.setTextColor(UiUtils.getResource().getColor(R.color.black));
        } else if (item.getStatus() == -1) {
            bankingState.setText("存款失败");
            bankingState.setTextColor(UiUtils.getResource().getColor(R.color.app_red));
        } else if (item.getStatus() == 0) {
            bankingState.setText("处理中");
            bankingState.setTextColor(UiUtils.getResource().getColor(R.color.black));
        } else if (item.getStatus() == -2) {
            bankingState.setText("人工取消存款单");
            bankingState.setTextColor(UiUtils.getResource().getColor(R.color.black));
        }
    }
}
