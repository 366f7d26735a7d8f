package com.velnezo.newversion.web.plugin;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velnezo.newversion.web.activity.PBrowserActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class CallPBrowserActivityPlugin extends CordovaPlugin {

	public static final String ACTION = "openUrl";

	@Override
	public boolean execute(String action, String jsonObjectParam, CallbackContext callbackContext)
			throws JSONException {
		boolean result = false;
		if (action.equals(ACTION)) {
			try {
				// Uses the raw-string form of execute and parses it with fastjson; the first
				// element must be an object holding title, showTitleBar and url.
				JSONObject jsonObject = JSON.parseArray(jsonObjectParam).getJSONObject(0);
				Intent intent = new Intent().setClass(cordova.getActivity(), PBrowserActivity.class);
				intent.putExtra("web_url_title", jsonObject.getString("title"));
				intent.putExtra("web_url_title_bar_show_flag", jsonObject.getBoolean("showTitleBar"));
				String url = jsonObject.getString("url");
				// The test only looks for either scheme string anywhere in the URL; a null url
				// throws here and ends in the catch.
				if (url.contains("http://") || url.contains("https://")) {
					intent.putExtra("web_url", url);
				} else {
					callbackContext.error("地址错误");
					return result;
				}
				cordova.startActivityForResult(this, intent, 1);
				PluginResult mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
				mPlugin.setKeepCallback(true);
				
				// As in the launch path, the kept NO_RESULT is followed by success(), so the page
				// learns only that the screen opened.
				callbackContext.sendPluginResult(mPlugin);
				callbackContext.success();
			} catch (Exception e) {
				e.printStackTrace();
				callbackContext.error("加载页面失败");
				return result;
			}
		}
		return true;
	}

	// 当ActivityForResult 返回时调用setResult。
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			break;
		}
	}
}
