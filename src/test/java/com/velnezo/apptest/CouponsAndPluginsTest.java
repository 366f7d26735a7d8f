/*
 * Tests the web pages under PAGES and the page-to-app bridge services CallPBrowserActivity,
 * CallActivity and WebToast. The first test opens the coupons screen from the home screen and
 * checks the session cookie shared with the web view and the page's content. The second calls each
 * service through the Cordova JavaScript interface with exec. It compares the script sent back
 * with the one answer builds, and checks which activity or toast resulted.
 */
package com.velnezo.apptest;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.ForgetPassWdAndChangeActivity;
import com.velnezo.newversion.activity.IndexActivity;
import com.velnezo.newversion.activity.RegisterSuccessActivity;
import com.velnezo.newversion.app.util.BaseApplication;
import com.velnezo.newversion.web.activity.CBrowserActivity;
import com.velnezo.newversion.web.activity.PBrowserActivity;
import com.velnezo.newversion.web.view.ProgressBrowserView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponsAndPluginsTest {

    /**
     * Base address of the pages loaded and fetched in these tests; loaded urls are compared
     * against it.
     */
    private static final String PAGES = "http://127.0.0.1:18088/web/";

    /**
     * Calls the page's bridge as cordova.exec does (arguments JSON-encoded) and returns the script sent back
     * to the page.
     */
    private static String exec(WebView view, String service, String action, String args) {
        // _cordovaNative is the name the bridge is registered under on the view; the callback id
        // service + "1" is the same one answer puts in its script.
        CordovaWebViewImpl bridge = (CordovaWebViewImpl) shadowOf(view).getJavascriptInterface("_cordovaNative");
        bridge.exec(service, action, service + "1", args);
        // Idling the main looper runs the plugin and evaluates the reply script, so the last
        // evaluated JavaScript is that reply.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    private static String answer(String service, boolean ok, String message) {
        // Status is 1 when ok and 2 otherwise, the message is quoted or null, and keepCallback is
        // false; e.g. answer("WebToast", true, null) ends in ("WebToast1",true,1,null,false);.
        return "window.cordova && cordova.callbackFromNative(\"" + service + "1\"," + ok + "," + (ok ? 1 : 2) + ","
                + (message == null ? "null" : "\"" + message + "\"") + ",false);";
    }

    @Test
    public void couponsOpenFromHomeWithTheWebSessionAndBackCloses() throws Exception {
        Backend backend = Support.backend();
        // Clearing the stored cookies first means the wait below passes only once this login has
        // set new ones.
        BaseApplication.setWeChatCookies(null);
        IndexActivity index = Support.open(IndexActivity.class, Support.login("agent01", "123456"));
        Support.until("the web session cookie", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BaseApplication.getWeChatCookies() != null;
            }
        });
        Cookie cookie = BaseApplication.getWeChatCookies().get(0);

        Support.click(index, R.id.layout_card_coupons);
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(CBrowserActivity.class.getName(), intent.getComponent().getClassName());
        CBrowserActivity coupons = Support.open(CBrowserActivity.class, intent);
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.layout_title_bar).getVisibility());
        assertEquals("永乐券", ((TextView) coupons.findViewById(R.id.tvTitle)).getText().toString());
        String url = shadowOf((WebView) coupons.findViewById(R.id.common_browser_view)).getLastLoadedUrl();
        assertEquals(PAGES + "coupons.html", url);

        // the page as the web view fetches it, with the cookie set for the host
        String cookies = CookieManager.getInstance().getCookie(url);
        // The cookie manager must hold exactly the session cookie for the page url, and the
        // backend must map that session to agent01.
        assertEquals("JSESSIONID=" + cookie.getValue(), cookies);
        assertSame(backend.webSessions.get(cookie.getValue()).operator, backend.operatorByLoginName("agent01"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setRequestProperty("Cookie", cookies);
        InputStream in = page.getInputStream();
        // With \A as delimiter the whole stream is read as one token.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(page.getContentType().startsWith("text/html"));
        // The page must contain calls of the WebToast and CallPBrowserActivity services that the
        // second test exercises.
        assertTrue(html.contains("\"WebToast\",\"showToast\"") && html.contains("\"CallPBrowserActivity\",\"openUrl\""));

        Support.click(coupons, R.id.layout_titlebar_left);
        assertTrue(coupons.isFinishing());
    }

    @Test
    public void pluginsOpenPagesAndScreensShowToastsAndAnswerThePage() throws Exception {
        Support.backend();
        // Opened directly with only a url extra and no title, the screen hides its title bar,
        // unlike the home-screen route above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CBrowserActivity.class)
                .putExtra("web_url", PAGES + "coupons.html");
        CBrowserActivity coupons = Support.open(CBrowserActivity.class, intent);
        assertEquals(View.GONE, coupons.findViewById(R.id.layout_title_bar).getVisibility());
        WebView page = (WebView) coupons.findViewById(R.id.common_browser_view);

        // openUrl: a page in PBrowserActivity, titled as asked; an address without http(s) is refused
        assertEquals(answer("CallPBrowserActivity", true, null), exec(page, "CallPBrowserActivity", "openUrl",
                "[{\"url\":\"" + PAGES + "banner.html\",\"title\":\"活动详情\",\"showTitleBar\":true}]"));
        PBrowserActivity detail = Support.open(PBrowserActivity.class, shadowOf(coupons).getNextStartedActivity());
        assertEquals("活动详情", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        ProgressBrowserView view = (ProgressBrowserView) detail.findViewById(R.id.common_progresss_browser_View);
        assertEquals(PAGES + "banner.html", shadowOf(view).getLastLoadedUrl());
        // An address without http or https gets the error reply and starts nothing.
        assertEquals(answer("CallPBrowserActivity", false, "地址错误"), exec(view, "CallPBrowserActivity", "openUrl",
                "[{\"url\":\"127.0.0.1:18088/web/banner.html\",\"title\":\"x\",\"showTitleBar\":false}]"));
        assertNull(shadowOf(detail).getNextStartedActivity());

        // openUI: a screen meant for pages by class name; an unknown class, one the app does not declare or one
        // that only the app's own buttons open fails
        assertEquals(answer("CallActivity", true, null), exec(page, "CallActivity", "openUI",
                "[\"" + RegisterSuccessActivity.class.getName() + "\"]"));
        assertEquals(RegisterSuccessActivity.class.getName(),
                shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
        // An unknown class, one the app does not declare and one opened only by the app's own
        // buttons all get the same failure reply, and none is started.
        assertEquals(answer("CallActivity", false, "加载页面失败"), exec(page, "CallActivity", "openUI", "[\"no.such.Screen\"]"));
        assertEquals(answer("CallActivity", false, "加载页面失败"), exec(page, "CallActivity", "openUI",
                "[\"" + ForgetPassWdAndChangeActivity.class.getName() + "\"]"));
        assertEquals(answer("CallActivity", false, "加载页面失败"), exec(page, "CallActivity", "openUI",
                "[\"" + CordovaActivity.class.getName() + "\"]"));
        assertNull(shadowOf(coupons).getNextStartedActivity());

        // showToast: long for type 1, short otherwise
        assertEquals(answer("WebToast", true, null), exec(page, "WebToast", "showToast", "[{\"type\":1,\"msg\":\"已领取\"}]"));
        assertEquals("已领取", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        exec(view, "WebToast", "showToast", "[{\"type\":0,\"msg\":\"请稍候\"}]");
        assertEquals("请稍候", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
