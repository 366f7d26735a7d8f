package com.velnezo.newversion.app.util;

import android.app.Application;

import org.apache.http.cookie.Cookie;

import java.util.ArrayList;
import java.util.List;

/**
 * The application class named in the manifest. It keeps the app-wide context for UiUtils and the
 * cookies that the web pages send back to the web server.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	// Cookies of the web session, null until the web login has stored some.
	private static List<Cookie> weChatCookies;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public static List<Cookie> getWeChatCookies() {
		return weChatCookies;
	}

	public static void setWeChatCookies(List<Cookie> cookies) {
		// Copied, so that a later addWeChatCookies does not write into the caller's list.
		weChatCookies = cookies == null ? null : new ArrayList<Cookie>(cookies);
	}

	public static void addWeChatCookies(Cookie cookie) {
		if (weChatCookies == null) {
			weChatCookies = new ArrayList<Cookie>();
		}
		weChatCookies.add(cookie);
	}
}
