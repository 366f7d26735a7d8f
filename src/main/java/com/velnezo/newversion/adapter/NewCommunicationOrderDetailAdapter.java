/*
 * Fills each row of a CommonAdapter-backed list with one recharge order: date and time, a carrier
 * logo, the commission, the amount, a colour-coded status and the order number. CommonAdapter
 * provides the ViewHolder and calls convert once per AccountOrder. Type and status are plain
 * integer codes mapped branch by branch, and colours come from UiUtils.getResource.
 */
package com.velnezo.newversion.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.adapter.viewholder.ViewHolder;
import com.velnezo.newversion.app.util.UiUtils;
import com.velnezo.newversion.entity.AccountOrder;

import java.util.List;

public class NewCommunicationOrderDetailAdapter extends CommonAdapter<AccountOrder> {

    public NewCommunicationOrderDetailAdapter(Context mContext, List<AccountOrder> mDatas, int layoutId) {
        super(mContext, mDatas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, AccountOrder order) {
        //设置日期
        TextView orderData = (TextView) holder.getView(R.id.tv_order_date);
        // Takes characters 5 to 9, "MM-dd" from a "yyyy-MM-dd" date; the value needs at least 10
        // characters or substring throws.
        orderData.setText(order.getData().substring(5, 10));//日期
        TextView orderTime = (TextView) holder.getView(R.id.tv_order_time);
        // The first five characters keep "HH:mm" of the time.
        orderTime.setText(order.getTime().substring(0, 5));//时间
        //运营商类型图片
        ImageView orderLogo = (ImageView) holder.getView(R.id.iv_order_logo);
        // Types 1 to 3 each select a carrier logo; any other type leaves the image as it was.
        if (order.getType() == 1) {
            orderLogo.setImageResource(R.drawable.logo_telecom);
        } else if (order.getType() == 2) {
            orderLogo.setImageResource(R.drawable.logo_cmcc);
        } else if (order.getType() == 3) {
            orderLogo.setImageResource(R.drawable.logo_unicom);
        }
        // 设置佣金
        TextView orderCommission = (TextView) holder.getView(R.id.tv_order_commission);
        // The brokerage is wrapped in brackets, so for example a value of 0.5 shows as "(0.5)".
        orderCommission.setText("(" + order.getBrokerage() + ")");
        //金额
        TextView orderMoney = (TextView) holder.getView(R.id.tv_order_recharge_money);
        // The amount sits between the fixed text "充值" and "元"; an amount of 50 reads "充值50元".
        orderMoney.setText("充值" + order.getMoney() + "元");
        //充值状态
        TextView orderState = (TextView) holder.getView(R.id.tv_order_recharge_state);
        // Seven status codes map to a text each. 1 is blue, 3 is app_red and the rest are black;
        // codes outside 1 to 7 leave text and colour untouched.
        if (order.getStatus() == 1) {
            orderState.setText("充值处理中");
            orderState.setTextColor(UiUtils.getResource().getColor(R.color.front_blue));
        } else if (order.getStatus() == 2) {
            orderState.setText("充值成功");
            orderState.setTextColor(UiUtils.getResource().getColor(R.color.black));
        } else if (order.getStatus() == 3) {
            orderState.setText("充值失败");
            orderState.setTextColor(UiUtils.getResource().getColor(R.color.app_red));
        } else if (order.getStatus() == 4) {
            orderState.setText("冲正处理中");
            orderState.setTextColor(UiUtils.getResource().getColor(R.color.black));
        } else if (order.getStatus() == 5) {
            orderState.setText("冲正成功");
            orderState.setTextColor(UiUtils.getResource().getColor(R.color.black));
        } else if (order.getStatus() == 6) {
            orderState.setText("冲销处理中");
            orderState.setTextColor(UiUtils.getResource().getColor(R.color.black));
        } else if (order.getStatus() == 7) {
            orderState.setText("冲销成功");
            orderState.setTextColor(UiUtils.getResource().getColor(R.color.black));
        }
        //充值号码\归属地信息
        TextView orderNumberAddress = (TextView) holder.getView(R.id.tv_order_phone_content);
        // The view's id mentions number and address, but only getOrderNumber is written into it.
        orderNumberAddress.setText(order.getOrderNumber());
    }
}
