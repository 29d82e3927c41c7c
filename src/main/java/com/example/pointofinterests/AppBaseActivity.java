package com.example.pointofinterests;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Base delle activity che si possono chiudere tutte insieme: ognuna registra un receiver
 * che, al broadcast inviato da closeAllActivities(), la chiude con finish().
 */
public class AppBaseActivity extends Activity {

	public static final String FINISH_ACTIVITY_ACTION = "com.example.pointofinterests.FINISH_ACTIVITY";

	private final BroadcastReceiver baseActivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	protected void registerBaseActivityReceiver() {
		registerReceiver(baseActivityReceiver, new IntentFilter(FINISH_ACTIVITY_ACTION));
	}

	protected void unRegisterBaseActivityReceiver() {
		unregisterReceiver(baseActivityReceiver);
	}

	protected void closeAllActivities() {
		sendBroadcast(new Intent(FINISH_ACTIVITY_ACTION).setPackage(getPackageName()));
	}
}
