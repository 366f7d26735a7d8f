package com.velnezo.newversion.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Information about the installed package.
 */
public class ApkUtil {

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}
