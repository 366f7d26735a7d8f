/*
 * Shows a four-tab screen of communication orders (phone fare, data flow, fixed phone, broadband),
 * putting one fragment into R.id.content1 for the chosen tab. Filter state lives in static
 * AppConfig fields rather than in fragment arguments. initTime sets the date range to today, each
 * tab switch resets the phone number, status and carrier to empty strings, and onDestroy blanks
 * all of them. The title's right-hand text opens one of two filter activities, chosen by the
 * current flag, and passes a type code. onCreate must look up the views and create the fragment
 * manager before its first setTabSelection call, since that method uses both.
 */
package com.velnezo.newversion.order.detail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.UiUtils;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.order.detail.fragment.BroadbandFragment;
import com.velnezo.newversion.order.detail.fragment.FixPhoneFragment;
import com.velnezo.newversion.order.detail.fragment.FlowPacketFragment;
import com.velnezo.newversion.order.detail.fragment.PhoneFareFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 通讯订单
 *
 */
public class CommunicationOrderDetailActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * 用来标识是哪个界面
     */
    private int flag;
    /**
     * Fragment管理器
     */
    private FragmentManager fm;
    /**
     * teb相关的TextView
     */
    private TextView tv_phone_fare, tv_flow, tv_fix_phone, tv_broadband;
    /**
     * teb相关的view
     */
    private View view1, view2, view3, view4;
    /**
     * 话费
     */
    private PhoneFareFragment phoneFareFragment;
    /**
     * 流量
     */
    private FlowPacketFragment flowFragment;
    /**
     * 固定电话
     */
    private FixPhoneFragment fixPhoneFragment;
    /**
     * 宽带
     */
    private BroadbandFragment broadbandFragment;

    /**
     * FragmentTransaction
     */
    private FragmentTransaction ft;
    /**
     * 右侧的筛选
     */
    private TextView tvFilter;
    /**
     * 订单总数
     */
    private TextView tvOrderCount;
    /**
     * 总金额
     */
    private TextView tvOrderMoney;

    /**
     * Date-only pattern; initTime appends fixed clock parts, so the day becomes "yyyy-MM-dd
     * 00:00:00" for the start and "yyyy-MM-dd 23:59:59" for the end.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private FrameLayout conten1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication_order_viewpager);
        ExitApplication.getInstance().addActivity(this); //添加Activty销毁;
        Util.BackMenu(this, R.id.layout_titlebar_left, true);
        // fm must be set before setTabSelection, which opens its transaction from it.
        fm = getSupportFragmentManager();
        // initTitle also runs initTime, so the AppConfig date range is set to today before the
        // first fragment is created.
        initTitle();
        // Must run before setTabSelection, which uses the tab TextViews and underline views looked
        // up here; calling it later would throw a NullPointerException.
        initView();
        // The flag set by this call also decides which filter screen the title button opens until
        // another tab is chosen.
        setTabSelection(1);//默认显示第一个界面
    }

    /**
     * 这个是点击teb切换页面
     *
     * @param index 1:话费 2:流量 3:固定电话 4:宽带
     */
    private void setTabSelection(int index) {

        // A fresh transaction is opened on each call because a committed transaction cannot be
        // committed again; ft only holds the latest one.
        ft = fm.beginTransaction();//开启Fragment事务
        // 清除掉所有的选中状态
        clearSelection();

        // Empties the footer totals so the previous tab's count and amount are not left under the
        // new tab.
        clearFootData("", "");

        // flag is kept for onClick, which picks the filter screen from it; an index outside 1–4
        // leaves every tab unselected and commits an empty transaction, so the old fragment stays.
        flag = index;
        switch (flag) {
            case 1://选中第一个
            {
                //改变可点击状态
                tv_phone_fare.setClickable(false);
                // The selected tab is made unclickable so tapping it again does not rebuild its
                // fragment; the other three are re-enabled because an earlier selection may have
                // disabled one of them.
                tv_flow.setClickable(true);
                tv_fix_phone.setClickable(true);
                tv_broadband.setClickable(true);
                // 改变tab的字体颜色
                tv_phone_fare.setTextColor(UiUtils.getResource().getColor(R.color.foot_selected));
                // 显示下划线
                view1.setVisibility(View.VISIBLE);
                // A new fragment instance is built on every switch, so no fragment state carries
                // over between visits to a tab.
                phoneFareFragment = new PhoneFareFragment();
                // Resets the phone number, status and carrier filters in AppConfig to empty
                // strings on each tab switch; the date range from initTime is kept.
                bundleData("", "", "");//传递的参数
                // replace removes whatever fragment is in content1 and adds this one once the
                // transaction runs.
                ft.replace(R.id.content1, phoneFareFragment);
            }

            break;
            case 2://选中第2个
            {
                //改变可点击状态
                tv_flow.setClickable(false);
                tv_phone_fare.setClickable(true);
                tv_fix_phone.setClickable(true);
                tv_broadband.setClickable(true);
                // 改变tab的字体颜色
                tv_flow.setTextColor(UiUtils.getResource().getColor(R.color.foot_selected));
                // 显示下划线
                view2.setVisibility(View.VISIBLE);
                flowFragment = new FlowPacketFragment();
                bundleData("", "", "");//传递的参数
                //切换界面
                ft.replace(R.id.content1, flowFragment);

            }

            break;
            case 3://选中第3个
            {
                //改变可点击状态
                tv_fix_phone.setClickable(false);
                tv_flow.setClickable(true);
                tv_phone_fare.setClickable(true);
                tv_broadband.setClickable(true);
                // 改变tab的字体颜色
                tv_fix_phone.setTextColor(UiUtils.getResource().getColor(R.color.foot_selected));
                // 显示下划线
                view3.setVisibility(View.VISIBLE);
                fixPhoneFragment = new FixPhoneFragment();
                bundleData("", "", "");//传递的参数
                ft.replace(R.id.content1, fixPhoneFragment);

            }

            break;
            case 4://选中第四个
            {
                //改变可点击状态
                tv_broadband.setClickable(false);
                tv_fix_phone.setClickable(true);
                tv_flow.setClickable(true);
                tv_phone_fare.setClickable(true);
                // 改变tab的字体颜色
                tv_broadband.setTextColor(UiUtils.getResource().getColor(R.color.foot_selected));
                // 显示下划线
                view4.setVisibility(View.VISIBLE);
                broadbandFragment = new BroadbandFragment();
                bundleData("", "", "");//传递的参数
                ft.replace(R.id.content1, broadbandFragment);
            }

            break;
            default:
                break;
        }

        // One commit per switch; it is asynchronous, so the fragment swap happens after this
        // method returns, while the tab styling is already applied.
        ft.commit();

    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        // 隐藏所有的下划线


        view1.setVisibility(View.INVISIBLE);
        // setTabSelection shows only one underline again; INVISIBLE keeps each line's space so the
        // tab row does not shift.
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        view4.setVisibility(View.INVISIBLE);
        // 重置所有的字体的颜色


        tv_phone_fare.setTextColor(UiUtils.getResource().getColor(R.color.foot_unselected));
        tv_flow.setTextColor(UiUtils.getResource().getColor(R.color.foot_unselected));
        tv_fix_phone.setTextColor(UiUtils.getResource().getColor(R.color.foot_unselected));
        tv_broadband.setTextColor(UiUtils.getResource().getColor(R.color.foot_unselected));

    }

    /**
     * 初始化标题布局,设置右侧筛选的初始化
     */
    private void initTitle() {
        ((TextView) findViewById(R.id.tvTitle)).setText("通讯订单");

        // The right-hand title text serves as the filter button; onClick handles it by the id
        // R.id.titleRightText.
        tvFilter = (TextView) findViewById(R.id.titleRightText);
        tvFilter.setVisibility(View.VISIBLE);
        tvFilter.setText("筛选");
        tvFilter.setOnClickListener(this);

        initTime();
    }

    /**
     * Looks up the four tab labels, their underline views and the two footer total fields, and
     * makes this activity the click listener for each tab.
     */
    private void initView() {
        tv_phone_fare = (TextView) findViewById(R.id.tv_phone_fare);//话费
        tv_flow = (TextView) findViewById(R.id.tv_flow);//流量
        tv_fix_phone = (TextView) findViewById(R.id.tv_fix_phone);//固定电话
        tv_broadband = (TextView) findViewById(R.id.tv_broadband);//宽带
        view1 = findViewById(R.id.tab_view1);//话费下面的线
        view2 = findViewById(R.id.tab_view2);//流量下面的线
        view3 = findViewById(R.id.tab_view3);//固定电话下面的线
        view4 = findViewById(R.id.tab_view4);//宽带下面的线

        tvOrderCount = (TextView) findViewById(R.id.tv_order_count);//总订单
        tvOrderMoney = (TextView) findViewById(R.id.tv_order_money);//总金额

        tv_phone_fare.setOnClickListener(this);
        tv_flow.setOnClickListener(this);
        tv_fix_phone.setOnClickListener(this);
        tv_broadband.setOnClickListener(this);
    }

    /**
     * Sets the shared order date range to the whole current day, from midnight to the last second.
     */
    private void initTime() {
        //初始化开始时间和结束时间为今天
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        AppConfig.ORDER_START_TIME = sdf.format(today) + " 00:00:00";
        AppConfig.ORDER_END_TIME = sdf.format(today) + " 23:59:59";
    }

    /**
     * Tab clicks map directly to indices 1–4, and the filter click reads flag to pick a screen and
     * a type code.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_phone_fare://点击话费

                //点击切换标签,切换界面
                setTabSelection(1);
                break;
            case R.id.tv_flow://流量

                setTabSelection(2);
                break;
            case R.id.tv_fix_phone://固定电话

                setTabSelection(3);
                break;
            case R.id.tv_broadband://宽带

                setTabSelection(4);
                break;

            case R.id.titleRightText://右侧文字,右侧筛选操作

                // Phone fare and data flow share one filter screen with type "1"; for example,
                // flag 2 opens OrderDetailFilterActivity with type "1".
                if (flag == 1 || flag == 2) {
                    //话费.流量
                    Intent intent1 = new Intent(this, OrderDetailFilterActivity.class);
                    intent1.putExtra("type", "1");
                    startActivity(intent1);
                } else if (flag == 3 || flag == 4) {
                    //宽带,固定电话
                    Intent intent = new Intent(this, FixPhoneAndBroadBandDetailFilterActivity.class);
                    // Fixed phone and broadband share the other screen and are told apart by type:
                    // flag 3 sends "2" and flag 4 sends "3".
                    if (flag == 3) {
                        //固定电话
                        intent.putExtra("type", "2");
                    } else if (flag == 4) {
                        //宽带
                        intent.putExtra("type", "3");
                    }
                    startActivity(intent);
                }


                break;

            default:
                break;

        }


    }


    /**
     * 保存筛选条件
     *
     * @param phone_number    手机号码
     * @param order_state     订单状态
     * @param fix_phone_state 固定电话和宽带的运营商
     */
    public void bundleData(String phone_number, String order_state, String fix_phone_state) {
        // Written to static AppConfig fields rather than passed as arguments, so the values
        // outlive this activity until onDestroy clears them.
        AppConfig.ORDER_PHONE_NUMBER = phone_number;
        AppConfig.ORDER_STATUS = order_state;
        AppConfig.ORDER_FIX_PHONE_CARRIER = fix_phone_state;
    }

    /**
     * 订单底部总额重新赋值
     *
     * @param orderCount     总订单
     * @param orderMoneyText 总金额
     */
    public void clearFootData(String orderCount, String orderMoneyText) {
        // setTabSelection also calls this with empty strings to blank the footer.
        tvOrderCount.setText(orderCount);
        tvOrderMoney.setText(orderMoneyText);
    }

    /**
     * 销毁的时候,清除所有筛选的数据
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this reset the static fields would keep this screen's date range and filters
        // after it closes; all five are set back to empty strings.
        AppConfig.ORDER_START_TIME = "";
        AppConfig.ORDER_END_TIME = "";
        AppConfig.ORDER_PHONE_NUMBER = "";
        AppConfig.ORDER_STATUS = "";
        AppConfig.ORDER_FIX_PHONE_CARRIER = "";
    }

}
