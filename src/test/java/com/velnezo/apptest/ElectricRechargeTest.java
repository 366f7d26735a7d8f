/*
 * Robolectric tests pay an electricity bill from the electric tab of the water, electric and gas
 * host. The host is built with an ActivityController so the tests can pause and resume it after a
 * picker it started finishes. Province, city and company picks live in AppConfig static fields,
 * which the picker screens set and the tab reads, so freshPicks clears them before each test. A
 * typical test picks a province, then a city (which starts the company query), waits for the
 * companies and picks one. It then looks up an account number and follows the content, order,
 * password and success screens, checking toasts, the balance and the order rows in the stub
 * backend.
 */
package com.velnezo.apptest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.account.entity.SortModel;
import com.velnezo.newversion.activity.dialogAndData.SelectorCityListActivity;
import com.velnezo.newversion.activity.dialogAndData.SelectorProvinceListActivity;
import com.velnezo.newversion.activity.virtual.ElectriRechargeContentActivity;
import com.velnezo.newversion.activity.virtual.ElectricRechargeCompanyChooseActivity;
import com.velnezo.newversion.activity.virtual.OrderElectricInputDealPasswordActivity;
import com.velnezo.newversion.activity.virtual.OrderElectricRechargeDetailActivity;
import com.velnezo.newversion.activity.virtual.RechargeWaterElectricGasActivity;
import com.velnezo.newversion.activity.virtual.rechargeresult.OrderPhoneRechargeSuccessActivity;
import com.velnezo.newversion.android.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Backend;

import static com.velnezo.apptest.Support.shows;
import static com.velnezo.apptest.Support.text;
import static com.velnezo.apptest.PhoneRechargeTest.fragment;
import static com.velnezo.apptest.PhoneRechargeTest.last;
import static com.velnezo.apptest.PhoneRechargeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ElectricRechargeTest {

    /**
     * Kept as a controller, not just an activity, so back() can drive the host's lifecycle.
     */
    private ActivityController<RechargeWaterElectricGasActivity> host;
    /**
     * The electric fragment's view inside the host; every tab row is looked up under it.
     */
    private View electric;

    /** The picks live in static fields: each test starts as a fresh app would. */
    @Before
    public void freshPicks() {
        // Names and codes become empty strings and both company lists are emptied, so the tab
        // starts with no pick from an earlier test.
        AppConfig.SELECT_PROVINCE_NAME = AppConfig.SELECT_PROVINCE_CODE = "";
        AppConfig.SELECT_CITY_NAME = AppConfig.SELECT_CITY_CODE = "";
        AppConfig.ELECTRIC_RECHARGE_COMPANY.clear();
        AppConfig.ELECTRIC_RECHARGE_COMPANY_ID.clear();
        AppConfig.ELECTRIC_RECHARGE_COMPANY_NAME = AppConfig.ELECTRIC_RECHARGE_COMPANY_NAME_ID = "";
        AppConfig.ELECTRIC_RECHARGE_COMPANY_CHOOSE = AppConfig.ELECTRIC_RECHARGE_COMPANY_FLAG = 0;
    }

    @Test
    public void anElectricityBillIsPaid() throws Exception {
        Backend backend = Support.backend();
        Support.login("agent01", "123456");
        openHost();
        tap(electric.findViewById(R.id.layout_province_choose));
        SelectorProvinceListActivity provinces = Support.open(SelectorProvinceListActivity.class, Support.started(host.get()));
        ListView list = regions(provinces, 4);
        // The four seeded provinces appear sorted by letter; typing "hu" into the filter leaves
        // one row.
        assertEquals("B北京 G广东 H湖南 Z浙江", rows(list));
        Support.type(provinces, R.id.filter_edit, "hu");
        assertEquals("H湖南", rows(list));
        // The filter is cleared before picking, because pickRegion searches only the rows the
        // adapter holds at that moment.
        Support.type(provinces, R.id.filter_edit, "");
        pickRegion(provinces, list, "广东");

        tap(electric.findViewById(R.id.layout_city_choose));
        SelectorCityListActivity cities = Support.open(SelectorCityListActivity.class, Support.started(host.get()));
        list = regions(cities, 2);
        assertEquals("G广州 S深圳", rows(list));
        pickRegion(cities, list, "深圳");
        // Picking the city starts the company query; two companies come back for this city.
        companies(2);
        back();
        assertEquals("广东 深圳 深圳供电局", text(host.get(), R.id.tv_province_choose) + " " + text(host.get(), R.id.tv_city_choose)
                + " " + text(host.get(), R.id.tv_recharge_company_choose));
        assertEquals(View.VISIBLE, electric.findViewById(R.id.arrow2).getVisibility());
        pickCompany(0);

        // Typed into the account-number row's inner input, not through a focused view.
        type(R.id.layout_account_number, "0300012345");
        tap(electric.findViewById(R.id.submit_search));
        ElectriRechargeContentActivity content = Support.open(ElectriRechargeContentActivity.class, Support.started(host.get()));
        shows(content.getWindow().getDecorView(), R.id.tv_account_name, "陈大文");
        assertEquals("电费 广东 深圳 深圳供电局 86.40元", text(content, R.id.tv_recharge_project) + " " + text(content, R.id.tv_recharge_area)
                + " " + text(content, R.id.tv_recharge_company) + " " + text(content, R.id.tv_pay_money));
        Support.type(content, R.id.et_contact_phone, "13800138000");
        Support.type(content, R.id.tv_input_pay_money, "50");
        Support.click(content, R.id.submit_recharge);

        OrderElectricRechargeDetailActivity order = Support.open(OrderElectricRechargeDetailActivity.class, Support.started(content));
        assertEquals("0300012345 陈大文 电力缴费 50元", text(order, R.id.tv_recharge_content));
        shows(order.getWindow().getDecorView(), R.id.tv_account_balance_usable, "1000.00");
        Support.click(order, R.id.submit_order_pay);
        OrderElectricInputDealPasswordActivity pay = Support.open(OrderElectricInputDealPasswordActivity.class, Support.started(order));
        // 111111 is refused. Six taps at position 11, the key after 0, remove the six digits still
        // on the pad before the right password is typed.
        keyIn(pay, "111111");
        Support.click(pay, R.id.finish_pay);
        Support.toast("支付密码错误");
        GridView pad = (GridView) pay.findViewById(R.id.gv_keybord);
        for (int i = 0; i < 6; i++) {
            pad.performItemClick(null, 11, 11);
        }
        keyIn(pay, "654321");
        Support.click(pay, R.id.finish_pay);

        OrderPhoneRechargeSuccessActivity success = Support.open(OrderPhoneRechargeSuccessActivity.class, Support.started(pay));
        assertEquals("电费缴费 50", text(success, R.id.tv_phone_recharge_type) + " " + text(success, R.id.tv_recharge_money));
        // 950.00 = 1000.00 − 50. The account owed 86.40 and owes 36.40 after paying 50.
        assertEquals(new BigDecimal("950.00"), backend.operatorByLoginName("agent01").getBigDecimal("balance"));
        JSONObject customer = backend.data.getJSONObject("recharge").getJSONArray("electricCustomers").getJSONObject(0);
        assertEquals(new BigDecimal("36.40"), customer.getBigDecimal("money"));
        // The order row holds product code 5, the amount, the account number, and the province and
        // city joined in its calls field.
        JSONObject row = last(backend.data.getJSONArray("orders"));
        assertEquals("5 50 0300012345 广东深圳", row.getString("carrierProductCode") + " " + row.getString("money")
                + " " + row.getString("customerNumber") + " " + row.getString("calls"));
    }

    @Test
    public void pickingOrderAndUnknownAccountsAndWrongPasswordsGiveTheirMessages() throws Exception {
        Support.backend();
        Support.login("agent01", "123456");
        openHost();
        tap(electric.findViewById(R.id.layout_city_choose));
        // With no province or city chosen, the company tap is refused with the pick-first toast.
        tap(electric.findViewById(R.id.layout_recharge_company_choose));
        Support.toast("请先选择省市!");

        province("广东");
        city(2, "深圳");
        companies(2);
        back();
        pickCompany(1);
        assertEquals("前海供电公司", text(host.get(), R.id.tv_recharge_company_choose));

        // A new province clears the city and company labels, so the joined text ends in two
        // spaces: province, space, empty city, space, empty company.
        province("湖南");
        assertEquals("湖南  ", text(host.get(), R.id.tv_province_choose) + " " + text(host.get(), R.id.tv_city_choose)
                + " " + text(host.get(), R.id.tv_recharge_company_choose));
        city(1, "长沙");
        companies(1);
        back();
        pickCompany(0);

        // This account number is unknown to the stub. The content screen still opens, shows the
        // not-found toast, and lets the flow go on with a typed amount.
        type(R.id.layout_account_number, "5500000000");
        tap(electric.findViewById(R.id.submit_search));
        ElectriRechargeContentActivity content = Support.open(ElectriRechargeContentActivity.class, Support.started(host.get()));
        Support.toast("未查询到该户号的用户信息");
        Support.type(content, R.id.tv_input_pay_money, "20");
        Support.click(content, R.id.submit_recharge);
        OrderElectricRechargeDetailActivity order = Support.open(OrderElectricRechargeDetailActivity.class, Support.started(content));
        Support.click(order, R.id.submit_order_pay);
        OrderElectricInputDealPasswordActivity pay = Support.open(OrderElectricInputDealPasswordActivity.class, Support.started(order));
        // Five digits are refused for format. One more digit makes six, which then fails as a
        // wrong password because the pad kept the first five.
        keyIn(pay, "11111");
        Support.click(pay, R.id.finish_pay);
        Support.toast("密码格式不正确，请重新输入");
        keyIn(pay, "1");
        Support.click(pay, R.id.finish_pay);
        Support.toast("支付密码错误");
    }

    @Test
    public void failedRequestsCloseTheirDialogsAndSayWhy() throws Exception {
        Support.backend();
        Support.login("agent01", "123456");
        openHost();
        // At area level 1 under parent code 440000, the province picker lists that province's two
        // cities, the same rows the city picker shows.
        SelectorProvinceListActivity cityLevel = Support.open(SelectorProvinceListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectorProvinceListActivity.class).putExtra("AREA_LEVEL", 1).putExtra("PARENT_AREA_CODE", "440000"));
        assertEquals("G广州 S深圳", rows(regions(cityLevel, 2)));

        province("广东");
        city(2, "深圳");
        companies(2);
        back();
        pickCompany(1);
        // With the company query down, picking a city gives the failure toast and leaves no
        // companies, so the company label is empty.
        Backend.Api companies = Support.replace("process_query_recharge_electric_company", Support.DOWN);
        city(2, "广州");
        Support.toast("查询信息失败，请重试！");
        companies(0);
        back();
        // City name, a space, then the empty company label.
        assertEquals("广州 ", text(host.get(), R.id.tv_city_choose) + " " + text(host.get(), R.id.tv_recharge_company_choose));

        Support.replace("process_query_recharge_electric_company", companies);
        city(2, "深圳");
        companies(2);
        back();
        pickCompany(0);
        type(R.id.layout_account_number, "0300012345");
        Backend.Api token = Support.replace("process_telephone_recharge_token_for_app", Support.DOWN);
        tap(electric.findViewById(R.id.submit_search));
        Support.toast("网络连接不稳定，请重试!");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Support.replace("process_telephone_recharge_token_for_app", token);
        // The customer query blocks on the latch, so it is still running when the content screen
        // is destroyed; destroying the screen must close the query dialog. countDown then lets the
        // held call end with its exception.
        final CountDownLatch answer = new CountDownLatch(1);
        Backend.Api customer = Support.replace("process_query_electric_customer_info", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) throws Exception {
                answer.await(15, TimeUnit.SECONDS);
                throw new IllegalStateException("late");
            }
        });
        tap(electric.findViewById(R.id.submit_search));
        Intent contentIntent = Support.started(host.get());
        // Built by hand, not through Support.open, so the test keeps the controller and can
        // destroy the screen mid-request.
        ActivityController<ElectriRechargeContentActivity> pending = Robolectric.buildActivity(ElectriRechargeContentActivity.class, contentIntent).setup();
        Support.until("the query dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().isShowing();
            }
        });
        pending.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        answer.countDown();

        Support.replace("process_query_electric_customer_info", customer);
        // The same Intent is reopened with the normal customer handler restored.
        ElectriRechargeContentActivity content = Support.open(ElectriRechargeContentActivity.class, contentIntent);
        shows(content.getWindow().getDecorView(), R.id.tv_account_name, "陈大文");
        Support.type(content, R.id.tv_input_pay_money, "50");
        Support.click(content, R.id.submit_recharge);
        Intent orderIntent = Support.started(content);
        OrderElectricRechargeDetailActivity order = Support.open(OrderElectricRechargeDetailActivity.class, orderIntent);
        // The token service is down again, this time for the order screen's pay button.
        Support.replace("process_telephone_recharge_token_for_app", Support.DOWN);
        ShadowToast.reset();
        Support.click(order, R.id.submit_order_pay);
        Support.toast("网络连接不稳定，请重试!");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Support.replace("process_telephone_recharge_token_for_app", token);
        // A fresh order screen from the same Intent, after the token handler is restored.
        order = Support.open(OrderElectricRechargeDetailActivity.class, orderIntent);
        Support.click(order, R.id.submit_order_pay);
        OrderElectricInputDealPasswordActivity pay = Support.open(OrderElectricInputDealPasswordActivity.class, Support.started(order));
        // An empty answer from the recharge call is reported as a verification failure.
        Support.replace("process_electric_recharge_app", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                return new JSONObject();
            }
        });
        keyIn(pay, "654321");
        Support.click(pay, R.id.finish_pay);
        Support.toast("验证信息失败，请重试");
    }

    private void openHost() {
        // setup() takes the host through create, start and resume, so the fragment's view exists
        // when it is fetched.
        host = Robolectric.buildActivity(RechargeWaterElectricGasActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeWaterElectricGasActivity.class)).setup();
        electric = fragment(host.get(), R.id.fragment_recharge_electric);
    }

    /** The host comes back to the front after the screen it started has finished. */
    private void back() {
        // The host is not resumed on its own when a screen it started finishes, so the test cycles
        // it through pause and resume.
        host.pause().resume();
    }

    /**
     * Each tab row wraps an input with the shared et_inputcontent id, so the row id decides which
     * input receives the text.
     */
    private void type(int row, String text) {
        ((TextView) electric.findViewById(row).findViewById(R.id.et_inputcontent)).setText(text);
    }

    /**
     * Waits until the picker's adapter exists and holds exactly count rows, then returns the list.
     */
    private static ListView regions(Activity picker, final int count) throws Exception {
        final ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        Support.until(count + " regions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        return list;
    }

    /** Each row as its letter and name. */
    private static String rows(ListView list) {
        // For example, rows G and S give "G广州 S深圳": letter and name joined, with one space between
        // rows and none before the first.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SortModel m = (SortModel) list.getAdapter().getItem(i);
            sb.append(i == 0 ? "" : " ").append(m.getSortLetters()).append(m.getName());
        }
        return sb.toString();
    }

    /** Picks the province on the electricity tab's province list. */
    private void province(String name) throws Exception {
        tap(electric.findViewById(R.id.layout_province_choose));
        SelectorProvinceListActivity provinces = Support.open(SelectorProvinceListActivity.class, Support.started(host.get()));
        pickRegion(provinces, regions(provinces, 4), name);
    }

    /** Picks the city on the electricity tab's city list, which holds count cities. */
    private void city(int count, String name) throws Exception {
        tap(electric.findViewById(R.id.layout_city_choose));
        SelectorCityListActivity cities = Support.open(SelectorCityListActivity.class, Support.started(host.get()));
        pickRegion(cities, regions(cities, count), name);
    }

    /**
     * Clicks every row whose name equals the given one. If no row matches, nothing is clicked and
     * the finishing check fails; otherwise the host is resumed.
     */
    private void pickRegion(Activity picker, ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SortModel) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        assertEquals(true, picker.isFinishing());
        back();
    }

    /** Waits for the company list that the city pick asked for. */
    private static void companies(final int count) throws Exception {
        // Reads the static list that freshPicks empties, so companies(0) holds as soon as the list
        // is empty.
        Support.until(count + " companies", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConfig.ELECTRIC_RECHARGE_COMPANY.size() == count;
            }
        });
    }

    private void pickCompany(int position) throws Exception {
        // A real row view built by the adapter is passed with the click, where the other picks
        // pass null.
        tap(electric.findViewById(R.id.layout_recharge_company_choose));
        ElectricRechargeCompanyChooseActivity chooser = Support.open(ElectricRechargeCompanyChooseActivity.class, Support.started(host.get()));
        AdapterView<?> list = (AdapterView<?>) chooser.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertEquals(true, chooser.isFinishing());
        back();
    }

    /** Taps the digits on the pay password pad (keys 1-9 at 0-8, 0 at 10). */
    private static void keyIn(Activity pay, String digits) {
        // A digit d from 1 to 9 goes to position d − 1, so "654321" taps 5, 4, 3, 2, 1, 0; the
        // digit 0 goes to position 10.
        GridView pad = (GridView) pay.findViewById(R.id.gv_keybord);
        for (char c : digits.toCharArray()) {
            int key = c == '0' ? 10 : c - '1';
            pad.performItemClick(null, key, key);
        }
    }
}
