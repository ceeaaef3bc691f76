/*
 * Stand-in for the Tencent XG push SDK's service (com.tencent.android.tpush.service.XGPushService):
 * there is no push server here. LoginActivity starts it and the manifest declares it; it does
 * nothing and cannot be bound.
 */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
