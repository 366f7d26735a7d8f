/*
 * Tests login, the SMS check and the home screen under Robolectric against the Backend. Login is
 * driven field by field through Support and judged by its toasts and the intents it starts.
 * loginId reads the id the app keeps in shared preferences, so tests can match it to Backend
 * sessions. The home tests work IndexActivity's tabs, found by fragment tag: the banner web view
 * and its session cookie, the month order totals through the picker and pull-to-refresh, the menu
 * rows, and both logout paths. Handlers are swapped with Support.replace and put back to test
 * failing month queries.
 */
package com.velnezo.apptest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.IndexActivity;
import com.velnezo.newversion.activity.LoginActivity;
import com.velnezo.newversion.activity.RegisterAndLoginSMSValidateActivity;
import com.velnezo.newversion.activity.virtual.BankingActivity;
import com.velnezo.newversion.activity.virtual.RechargeTelephoneAndPacketFlowActivity;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.app.util.BaseApplication;
import com.velnezo.newversion.order.detail.activity.CommunicationOrderDetailActivity;
import com.velnezo.newversion.view.wheelview.WheelView;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import stubserver.Backend;

import static com.velnezo.apptest.Support.shows;
import static com.velnezo.apptest.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginAndHomeTest {

    /**
     * Reads the login id from the app's shared preferences. It changes on login, so tests compare
     * it with the visitor id taken before.
     */
    private static String loginId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", 0)
                .getString(AppConfig.KEY_LOGIN_ID, null);
    }

    /**
     * Null when no fragment with that tag has been added, which the turnFlag test relies on.
     */
    private static View tab(IndexActivity index, String tag) {
        Fragment fragment = index.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView();
    }

    /**
     * Synthesizes a drag from y=10 down to y=600 over 100 ms, a 590-pixel pull that sets off the
     * refresh view.
     */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void loginChecksItsInputInOrderAndOpensHomeWithTheLoginId() throws Exception {
        Backend backend = Support.backend();
        LoginActivity login = Support.loginScreen();
        String visitorId = loginId();
        // Each case trips one check of the login form, in the order the screen makes them. agent01
        // repeated three times is 21 characters and the password is 21 digits, one over each
        // limit. The last case leaves agent01 typed for the steps below.
        String[][] cases = {
                {"", "", "用户名不能为空"},
                {"agent01", "", "登录密码不能为空"},
                {"agent01agent01agent01", "1", "登录账号长度不能超过20"},
                {"agent01", "123456789012345678901", "登录密码长度不能超过20"},
                {"agent01", "654321", "账号或密码错误"},
        };
        for (String[] c : cases) {
            Support.type(login, R.id.et_account, c[0]);
            Support.type(login, R.id.et_password, c[1]);
            Support.click(login, R.id.submit_login);
            Support.toast(c[2]);
        }
        // None of the failed logins may start an activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // an error page in place of the server's answer
        backend.stop();
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", Backend.configuredPort()), 0);
        proxy.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
        proxy.start();
        // The finally block puts the backend back on its port even if the toast check fails, so
        // the rest of the test still has a server.
        try {
            Support.type(login, R.id.et_password, "123456");
            Support.click(login, R.id.submit_login);
            Support.toast("验证信息失败，请重试");
        } finally {
            proxy.stop(0);
            backend.start(Backend.configuredPort());
        }

        // Only the password is retyped; the account field still holds agent01.
        Support.type(login, R.id.et_password, "123456");
        Support.click(login, R.id.submit_login);
        assertEquals(IndexActivity.class.getName(), Support.started(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Login gives a new id, yet both ids lead to the same Backend session, so the visitor
        // session carries over.
        assertFalse(loginId().equals(visitorId));
        assertSame(backend.session(visitorId), backend.session(loginId()));
        assertEquals("agent01", backend.session(loginId()).operator.getString("loginName"));
        // AppConfig.LOGINED_DATA holds the login reply with the operator's loginName.
        assertEquals("agent01", AppConfig.LOGINED_DATA.getJSONObject("result").getJSONObject("userInfo")
                .getJSONObject("operator").getString("loginName"));
    }

    @Test
    public void smsCheckAfterLoginOpensHomeOnlyWithTheSentCode() throws Exception {
        Backend backend = Support.backend();
        // agent02's login leads to the SMS screen instead of home.
        Intent next = Support.login("agent02", "123456");
        assertEquals(RegisterAndLoginSMSValidateActivity.class.getName(), next.getComponent().getClassName());
        RegisterAndLoginSMSValidateActivity sms = Support.open(RegisterAndLoginSMSValidateActivity.class, next);
        // The safe phone is shown masked.
        assertEquals("139****9000", text(sms.getWindow().getDecorView(), R.id.tv_safe_phone));

        Support.click(sms, R.id.btn_receive_validate_code);
        Support.toast("验证码已发送至139****9000");
        TextView button = (TextView) sms.findViewById(R.id.btn_receive_validate_code);
        // After sending, the button counts down and stays disabled.
        assertTrue(button.getText().toString().startsWith("请等待"));
        assertFalse(button.isEnabled());

        // A wrong code shows an error and opens nothing.
        Support.type(sms, R.id.et_receive_validate_code, "x");
        Support.click(sms, R.id.submit);
        Support.toast("短信验证码错误");
        assertNull(shadowOf(sms).getNextStartedActivity());

        // The code the Backend stored on the session is the one that opens home.
        Support.type(sms, R.id.et_receive_validate_code, backend.session(loginId()).smsCode);
        Support.click(sms, R.id.submit);
        assertEquals(IndexActivity.class.getName(), Support.started(sms).getComponent().getClassName());
    }

    @Test
    public void homeTabsShowTheBannerTheWebSessionTheMonthTotalsAndTheMenus() throws Exception {
        Backend backend = Support.backend();
        // Clearing the cookies first makes the wait below see only the ones set by this login.
        BaseApplication.setWeChatCookies(null);
        final IndexActivity index = Support.open(IndexActivity.class, Support.login("agent01", "123456"));
        JSONObject order = new JSONObject();
        order.put("carrierProductCode", 1);
        order.put("money", 25);
        // An order with no date; the totals below count it as this month's only order.
        backend.addOrder(backend.operatorByLoginName("agent01"), order);

        // tab 0: the banner page in the web view, the web session's cookie, the recharge buttons
        View lepu = tab(index, "lupufrag");
        // Tab 0 loads the banner page from the local backend address.
        assertEquals("http://127.0.0.1:18088/web/banner.html",
                shadowOf((WebView) lepu.findViewById(R.id.common_browser_view)).getLastLoadedUrl());
        Support.until("the web session cookie", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BaseApplication.getWeChatCookies() != null;
            }
        });
        // The last cookie in the list is taken as the web session's.
        Cookie cookie = BaseApplication.getWeChatCookies().get(BaseApplication.getWeChatCookies().size() - 1);
        assertEquals("JSESSIONID", cookie.getName());
        assertEquals("127.0.0.1", cookie.getDomain());
        // The JSESSIONID value maps in webSessions to the same session as the app login.
        assertSame(backend.session(loginId()), backend.webSessions.get(cookie.getValue()));
        Support.click(index, R.id.layout_phone_recharge);
        Intent recharge = shadowOf(index).getNextStartedActivity();
        assertEquals(RechargeTelephoneAndPacketFlowActivity.class.getName(), recharge.getComponent().getClassName());
        // The phone recharge button passes type 1.
        assertEquals("1", recharge.getStringExtra("type"));

        // tab 1: this month's totals, then another month from the picker, then a pull reloads it
        Support.click(index, R.id.layout_order);
        // Switching to tab 1 hides tab 0.
        assertFalse(tab(index, "lupufrag").isShown());
        View orders = tab(index, "orderfrag");
        shows(orders, R.id.tv_all_order_money, "25.00");
        assertEquals("1", text(orders, R.id.tv_all_order_count));
        View mobile = orders.findViewById(R.id.mobile_order_month);
        assertEquals("交易笔数:1", text(mobile, R.id.tv_order_count));

        Support.click(index, R.id.year_month_choose);
        // The picker opens as a popup. Its year wheel is indexed from 2000, so item 19 is 2019,
        // and month item 5 is June, as the header 2019年6月 shows.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ((WheelView) picker.getContentView().findViewById(R.id.year)).setCurrentItem(2019 - 2000);
        ((WheelView) picker.getContentView().findViewById(R.id.month)).setCurrentItem(5);
        picker.getContentView().findViewById(R.id.tv_filter_topbar_confirm).performClick();
        // June holds four orders totalling 268.50, three of them on the mobile row for 180.00.
        shows(orders, R.id.tv_all_order_money, "268.50");
        assertEquals("2019年6月", text(orders, R.id.tv_year) + text(orders, R.id.tv_month));
        assertEquals("4", text(orders, R.id.tv_all_order_count));
        assertEquals("交易金额:180.00", text(mobile, R.id.tv_order_money));
        assertEquals("交易笔数:3", text(mobile, R.id.tv_order_count));

        // A June order with carrierProductCode 2 counts on the mobile row. After the pull, the
        // total rises by 10 to 278.50 and the mobile count to 4.
        JSONObject june = new JSONObject();
        june.put("carrierProductCode", 2);
        june.put("money", 10);
        june.put("createDate", "2019-06-05 10:00:00");
        june.put("operatorAccount", "agent01");
        backend.data.getJSONArray("orders").add(june);
        pullDown(orders.findViewById(R.id.refresh_view));
        shows(orders, R.id.tv_all_order_money, "278.50");
        assertEquals("交易笔数:4", text(mobile, R.id.tv_order_count));
        // The refresh view's state line reports success.
        assertEquals(index.getString(R.string.refresh_succeed), text(orders, R.id.state_tv));
        // The mobile row opens the communication order details.
        Support.click(index, R.id.mobile_order_month);
        assertEquals(CommunicationOrderDetailActivity.class.getName(),
                shadowOf(index).getNextStartedActivity().getComponent().getClassName());

        // the wallet only tells it is not open; tab 3 lists the menu rows
        Support.click(index, R.id.layout_wallet);
        // The wallet only shows a message and leaves tab 1 showing.
        Support.toast("功能暂未开放，敬请等待!");
        assertTrue(orders.isShown());
        Support.click(index, R.id.layout_personal);
        // Tab 3 is the menu fragment; its rows carry their descriptions.
        View menu = tab(index, "mannagementfrag");
        assertFalse(orders.isShown());
        assertEquals("管理", text(menu, R.id.tvTitle));
        assertEquals("账户存款", text(menu.findViewById(R.id.layout_banking), R.id.tv_desc));
        assertEquals("修改支付密码", text(menu.findViewById(R.id.change_pay_safe_password), R.id.tv_desc));
        Support.click(index, R.id.layout_banking);
        assertEquals(BankingActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPullAfterAFailedOrRefusedFirstMonthQueryEndsItsRefresh() throws Exception {
        Support.backend();
        Intent home = Support.login("agent01", "123456");
        // Runs once with a thrown error and once with a Backend.Refused answer.
        for (final boolean refused : new boolean[]{false, true}) {
            // replace returns the old handler, kept in totals so it can be put back before the
            // pull.
            Backend.Api totals = Support.replace("process_all_order_count_detail", new Backend.Api() {
                @Override
                public JSONObject call(Backend.Call call) {
                    throw refused ? new Backend.Refused("查询失败") : new IllegalStateException("down");
                }
            });
            IndexActivity index = Support.open(IndexActivity.class, home);
            Support.click(index, R.id.layout_order);
            View orders = tab(index, "orderfrag");
            // The failed first query leaves the totals at 0.00.
            shows(orders, R.id.tv_all_order_money, "0.00");
            Support.replace("process_all_order_count_detail", totals);
            pullDown(orders.findViewById(R.id.refresh_view));
            // The pull, now against the working handler, must end its refresh with the success
            // text.
            shows(orders, R.id.state_tv, index.getString(R.string.refresh_succeed));
        }
    }

    @Test
    public void turnFlagPicksTheTabAndBackOrTheMenuLogsOut() throws Exception {
        Backend backend = Support.backend();
        Intent home = Support.login("agent01", "123456");
        // turnFlag 3 opens the menu tab directly, so the first tab's fragment is never added.
        IndexActivity index = Support.open(IndexActivity.class, home.putExtra("turnFlag", 3));
        assertNull(tab(index, "lupufrag"));
        assertNotNull(tab(index, "mannagementfrag"));

        // Back shows a confirm dialog. Confirming logs out, finishes the activity and kills the
        // process.
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("再按一次退出程序", shadowOf(dialog).getMessage().toString());
        String id = loginId();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A final copy of index for the anonymous Callable.
        final IndexActivity closing = index;
        Support.until("the app to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closing.isFinishing();
            }
        });
        // The session under the old id has lost its operator, which means it is logged out.
        assertNull(backend.session(id).operator);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Logs in again to test the menu's own logout.
        index = Support.open(IndexActivity.class, Support.login("agent01", "123456").putExtra("turnFlag", 3));
        id = loginId();
        Support.click(index, R.id.exit_login);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out from the menu returns to the splash screen.
        assertEquals("com.velnezo.android.commons.activity.SplashActivity",
                Support.started(index).getComponent().getClassName());
        assertTrue(index.isFinishing());
        assertNull(backend.session(id).operator);
    }
}
