/*
 * Lets a page open one of a fixed set of native screens by class name through the openUI action.
 * execute checks the requested name against SCREENS, resolves it with Class.forName and starts it
 * through cordova, so the result is delivered to onActivityResult. Any failure reports an error to
 * the page and returns false, while any other action falls through to true with no callback.
 */
package com.velnezo.newversion.web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.Arrays;
import java.util.List;

public class CallActivityPlugin extends CordovaPlugin {
    
    public static final String ACTION = "openUI";

    /** The screens that a page may open; the app's other screens open only from its own buttons. */
    private static final List<String> SCREENS = Arrays.asList(
            "com.velnezo.newversion.activity.collection.CollectionCrashCouponActivity",
            "com.velnezo.newversion.activity.collection.CollectionDealDetailActivity",
            "com.velnezo.newversion.activity.collection.CollectionFailureActivity",
            "com.velnezo.newversion.activity.collection.CollectionSuccessActivity",
            "com.velnezo.newversion.activity.NewUserRegisterActivity",
            "com.velnezo.newversion.activity.RegisterFailureActivity",
            "com.velnezo.newversion.activity.RegisterSuccessActivity",
            "com.velnezo.newversion.activity.RetrieveAndChangePasswordActivity",
            "com.velnezo.newversion.activity.RetrieveSMSValidateActivity",
            "com.velnezo.newversion.activity.AccountCollectionDetailActivity",
            "com.velnezo.newversion.activity.virtual.rechargeresult.OrderPhoneRechargeFailActivity",
            "com.velnezo.newversion.activity.mannagement.RefoundApplicationActivity");
    
    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        if (action.equals(ACTION)) {
			try {
				// Only exact full class names in SCREENS pass; a missing first argument makes
				// getString throw JSONException, which the catch turns into the same error.
				if (!SCREENS.contains(args.getString(0))) {
					callbackContext.error("加载页面失败");
					return result;
				}
				Intent intent = new Intent().setClass(cordova.getActivity(),
						Class.forName(args.getString(0)));
				cordova.startActivityForResult(this, intent, 1);
				 // A NO_RESULT result that keeps the callback is sent first, and success() follows
				 // it. onActivityResult sends nothing back, so the page is told only that the
				 // screen was started.
				 PluginResult mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);  
	             mPlugin.setKeepCallback(true);  
	             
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {  
    	switch (resultCode) {  
    	case Activity.RESULT_OK:  
	    	Bundle bundle = intent.getExtras();  
	    	bundle.getString("change01");  
	    	break;  
    	} 
    }  


}
