/*
 * Static helpers that build and show two alert dialogs. One is a notice with a single button that
 * just closes it. The other asks for confirmation and calls exitApp.MappingServer() when the
 * positive button is pressed, while the negative button only cancels.
 */
package com.velnezo.newversion.activity.dialogAndData;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velnezo.newversion.interfaces.ExitAppApplication;

public class DialogItems {
	public static void setAlertDialog(String message,Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage(message)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		builder.create().show();
	}

	public static void setExitDialog(Context context, final ExitAppApplication exitApp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("温馨提示").setMessage("您是要退出应用吗？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// 不推出不做任何操作
								dialog.cancel();
							}
						}).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// The dialog is not cancelled here, so closing it is left to what
								// MappingServer does.
								exitApp.MappingServer();
							}
						});
		builder.create().show();
	}
	
}
