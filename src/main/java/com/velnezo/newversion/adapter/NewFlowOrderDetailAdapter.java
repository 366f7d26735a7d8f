/*
 * Fills one order-list row from a FlowOrderBean. convert gets a ViewHolder, looks up each child
 * view by id, and writes the date, time, logo, commission, amount, status and phone fields from
 * the bean.
 */
package com.velnezo.newversion.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.adapter.viewholder.ViewHolder;
import com.velnezo.newversion.app.util.UiUtils;
import com.velnezo.newversion.entity.FlowOrderBean;

import java.util.List;

/**
 * 流量订单列表Adapter
 */
public class NewFlowOrderDetailAdapter extends CommonAdapter<FlowOrderBean>{

	public NewFlowOrderDetailAdapter(Context context,List<FlowOrderBean> datas,int layoutId){
		super(context,datas,layoutId);
	}
	
	@Override
	public void convert(ViewHolder holder, FlowOrderBean bean) {
		
		TextView tx = null;
		ImageView iv = null;
		
		tx = holder.getView(R.id.tv_order_date);
		// Keeps characters 5 to 9 of getData(), so the string must have at least 10 characters; a
		// shorter one throws StringIndexOutOfBoundsException.
		tx.setText(bean.getData().substring(5,10));
		
		tx = holder.getView(R.id.tv_order_time);
		// Keeps the first five characters of getTime(), which therefore needs at least five.
		tx.setText(bean.getTime().substring(0,5));
		
		iv = holder.getView(R.id.iv_order_logo);
		
		// Types 1, 2 and 3 each pick a logo drawable; any other type sets no image in this method.
		if(bean.getType() == 1){
			iv.setImageResource(R.drawable.logo_telecom);
		}else if(bean.getType() == 2){
			iv.setImageResource(R.drawable.logo_cmcc);
		}else if(bean.getType() == 3){
			iv.setImageResource(R.drawable.logo_unicom);
		}
		
		tx = holder.getView(R.id.tv_order_commission);
		// The brokerage value is wrapped in parentheses, so 5 shows as "(5)".
		tx.setText("(" + bean.getBrokerage() + ")");
		
		tx = holder.getView(R.id.tv_order_recharge_money);
		tx.setText("充值"+bean.getMoney()+"元");
		
		tx = holder.getView(R.id.tv_order_recharge_state);
		
		// Status 1 shows in blue and status 3 in red; statuses 2 and 4 to 7 use black. A status
		// outside 1 to 7 leaves both the text and the colour unchanged here.
		if(bean.getStatus() == 1){
			tx.setText("充值处理中");
			tx.setTextColor(UiUtils.getResource().getColor(R.color.front_blue));
		}else if(bean.getStatus() == 2){
			tx.setText("充值成功");
			tx.setTextColor(UiUtils.getResource().getColor(R.color.black));
		}else if(bean.getStatus() == 3){
			tx.setText("充值失败");
			tx.setTextColor(UiUtils.getResource().getColor(R.color.app_red));
		}else if(bean.getStatus() == 4){
			tx.setText("冲正处理中");
			tx.setTextColor(UiUtils.getResource().getColor(R.color.black));
		}else if(bean.getStatus() == 5){
			tx.setText("冲正成功");
			tx.setTextColor(UiUtils.getResource().getColor(R.color.black));
		}else if(bean.getStatus() == 6){
			tx.setText("冲销处理中");
			tx.setTextColor(UiUtils.getResource().getColor(R.color.black));
		}else if(bean.getStatus() == 7){
			tx.setText("冲销成功");
			tx.setTextColor(UiUtils.getResource().getColor(R.color.black));
		}
		
		tx = holder.getView(R.id.tv_order_phone_content);
		// Calls and customer number are joined with one space; a null value prints as "null".
		tx.setText(bean.getCalls() + " " + bean.getCustomerNumber());
	}

}
