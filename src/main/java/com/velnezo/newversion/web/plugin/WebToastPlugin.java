/*
 * Shows a native toast for the showToast action, long when the first argument object has type 1
 * and short otherwise.
 */
package com.velnezo.newversion.web.plugin;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class WebToastPlugin extends CordovaPlugin {

	public static final String ACTION = "showToast";

	@Override
	public boolean execute(String action, String toastJson,
			CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		
		// Any other action still returns true without calling back. Only an exception, such as a
		// missing type field failing to unbox at the comparison, gives false and an error.
		boolean isShowToast = action.equals(ACTION);
		try {
			if (isShowToast) {
				JSONObject jsonObject = JSON.parseArray(toastJson).getJSONObject(0);
				if (jsonObject.getInteger("type") == 1) {
					Toast.makeText(this.cordova.getActivity(),
							jsonObject.getString("msg"), Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(this.cordova.getActivity(),
							jsonObject.getString("msg"), Toast.LENGTH_SHORT)
							.show();
				}
				callbackContext.success();
			}
			
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error("显示失败");
		}
		
		return result;
	}
	
}
