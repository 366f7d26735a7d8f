/*
 * Opens the web_url extra in the Cordova web view after replacing its cookies with the ones kept
 * by BaseApplication, and shows a toast if loading throws.
 */
package com.velnezo.newversion.web.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.velnezo.newversion.app.util.BaseApplication;
import com.velnezo.newversion.app.util.LogUtil;

import org.apache.cordova.CordovaActivity;
import org.apache.http.cookie.Cookie;

public class BrowserActivity extends CordovaActivity {
	private Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		Intent intent = getIntent();
		try {
			loadWebUrl(intent.getStringExtra("web_url"));
		} catch (Exception e) {
			LogUtil.e("--页面加载失败:--" + e.getMessage());
			Toast.makeText(mContext, "页面加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void loadWebUrl(String url) throws Exception {
	    if (appView == null) {
	        // Creates appView on first use so that its cookie manager exists before the steps
	        // below use it.
	        init();
	    }

	    // Clearing first leaves only the copied cookies in place; each is then set as
	    // name=value;domain=..., so name sid, value 1 and domain d give sid=1;domain=d.
	    this.appView.getCookieManager().clearCookies();
	    
	    this.keepRunning = preferences.getBoolean("KeepRunning", true);
	    
	    
	    /*
	     * 同步cookie到active
	     */
	    if(BaseApplication.getWeChatCookies() != null){
	    	for (Cookie cookie : BaseApplication.getWeChatCookies()) {
				String cookieString = cookie.getName() + "=" + cookie.getValue()
						+ ";domain=" + cookie.getDomain();
				this.appView.getCookieManager().setCookie(cookie.getDomain(),
						cookieString);
			}
	    }
	    
 
	    
	    this.appView.loadUrlIntoView(url, true);
	}
}
