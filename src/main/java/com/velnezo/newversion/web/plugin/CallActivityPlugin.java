package com.velnezo.newversion.web.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CallActivityPlugin extends CordovaPlugin {
    
    public static final String ACTION = "openUI";
    
    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        if (action.equals(ACTION)) {
			try {
				// Only a screen that this app declares opens; any other name throws NameNotFoundException.
				cordova.getActivity().getPackageManager().getActivityInfo(
						new ComponentName(cordova.getActivity(), args.getString(0)), 0);
				Intent intent = new Intent().setClass(cordova.getActivity(),
						Class.forName(args.getString(0)));
				cordova.startActivityForResult(this, intent, 1);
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
