/*
 * Started service that carries no data and only forwards each start to one static callback. The
 * screen must register through setUpdateDisplayState before the filter screens start the service;
 * otherwise starts do nothing.
 */
package com.velnezo.newversion.order.detail.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velnezo.newversion.interfaces.UpdateDateCallBack;

/**
 * Tells the list screen that registered last to reload its orders. The filter screens write the
 * new criteria to AppConfig and then start this service; each start calls updateOrderList on the
 * main thread.
 */
public class OrderDataDetailUpdateService extends Service {

	/**
	 * A single static slot: each registration replaces the previous one, and null makes every
	 * start a no-op.
	 */
	private static UpdateDateCallBack callBack;

	public static void setUpdateDisplayState(UpdateDateCallBack updateDateCallBack) {
		callBack = updateDateCallBack;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (callBack != null) {
			callBack.updateOrderList();
		}
		// Not restarted after the process is killed, since a start has no work of its own to redo.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through startService.
		return null;
	}
}
