/*
 * Shows the details of one data-recharge order, which arrives as a serialized FlowOrderBean under
 * the intent extra "flowOrderDetail". onCreate sets the layout, hooks up the back button,
 * registers the activity with ExitApplication and injects the annotated views. It then runs
 * initView, which sets the fixed title and type texts, and getData, which fills the remaining
 * fields from the bean. Both of those calls need the injected views, so they must come after
 * ViewUtils.inject.
 */
package com.velnezo.newversion.order.detail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.entity.FlowOrderBean;

/**
 * 流量订单详情页面
 */
public class ItemFlowOrderDetailActivity extends Activity {

    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(R.id.tv_recharge_type)
    private TextView tvRechargeType;
    @ViewInject(R.id.tv_recharge_combo)
    private TextView tvRechargeCombo;
    @ViewInject(R.id.tv_recharge_number)
    private TextView tvRechargeNumber;
    @ViewInject(R.id.tv_number_area)
    private TextView tvNumberArea;
    @ViewInject(R.id.tv_order_flow_number)
    private TextView tvOrderFlowNumber;
    @ViewInject(R.id.tv_order_time)
    private TextView tvOrderTime;
    @ViewInject(R.id.tv_pay_money)
    private TextView tvPayMoney;
    @ViewInject(R.id.tv_brokerage)
    private TextView tvBrokerage;
    @ViewInject(R.id.tv_recharge_result)
    private TextView tvRechargeResult;
    @ViewInject(R.id.tv_recharge_value)
    private TextView tvRechargeValue;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_flow_order_detail_new);
        Util.BackMenu(this, R.id.layout_titlebar_left, true);
        ExitApplication.getInstance().addActivity(this);
        // Fills every @ViewInject field from the layout; initView and getData would hit null
        // TextViews if this ran after them.
        ViewUtils.inject(this);
        initView();
        getData();
    }

    private void getData() {
        Intent intent = getIntent();
        // The extra must be present: without it the cast gives null and the next call throws.
        FlowOrderBean orderItemDeatal = (FlowOrderBean) intent.getSerializableExtra("flowOrderDetail");
        String orderFolwNumber = orderItemDeatal.getSerialNumber();
        String orderData = orderItemDeatal.getData();
        String orderTime = orderItemDeatal.getTime();
        orderItemDeatal.getType(); // 充值类型
        String brokerage = orderItemDeatal.getBrokerage();
        orderItemDeatal.getState(); // 充值状态

        String customerNumber = orderItemDeatal.getCustomerNumber();
        String calls = orderItemDeatal.getCalls();
        String orderFlowMoney = orderItemDeatal.getMoney();
        int status = orderItemDeatal.getStatus();
        String productName = orderItemDeatal.getProductName();

        // The recharge value shows the raw money string with a 元 suffix, while the pay amount
        // below is reformatted to two decimals; e.g. "10" shows as "10元" and "10.00".
        tvRechargeValue.setText(orderFlowMoney + "元");
        // Non-numeric money or brokerage text throws NumberFormatException here, before any of the
        // later fields are filled.
        double paymoney = Double.valueOf(orderFlowMoney).doubleValue();
        orderFlowMoney = String.format("%.2f", paymoney); // 交易金额
        double brok = Double.valueOf(brokerage).doubleValue();
        brokerage = String.format("%.2f", brok);
        tvPayMoney.setText(orderFlowMoney);
        // The brokerage is always shown as a positive amount with a leading "+".
        tvBrokerage.setText("佣金：+" + brokerage);
        tvRechargeCombo.setText(productName);
        tvRechargeNumber.setText(customerNumber);
        tvNumberArea.setText(calls);
        tvOrderFlowNumber.setText(orderFolwNumber);
        tvOrderTime.setText(orderData + " " + orderTime);

        // Status codes 1 to 6 map to result labels. Any other code leaves whatever text the layout
        // gives tv_recharge_result.
        if (status == 1) {
            tvRechargeResult.setText("充值处理中");
        } else if (status == 2) {
            tvRechargeResult.setText("充值成功");
        } else if (status == 3) {
            tvRechargeResult.setText("充值失败");
        } else if (status == 4) {
            tvRechargeResult.setText("冲正处理中");
        } else if (status == 5) {
            tvRechargeResult.setText("冲正成功");
        } else if (status == 6) {
            tvRechargeResult.setText("冲销处理中");
        }
    }

    private void initView() {
        tvTitle.setText("流量订单详情");
        tvRechargeType.setText("流量充值");
    }
}
