package com.velnezo.newversion.app.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Access to the application context and its resources from classes that hold no context.
 */
public class UiUtils {

	public static Context getContext() {
		return BaseApplication.getInstance();
	}

	public static Resources getResource() {
		return getContext().getResources();
	}
}
