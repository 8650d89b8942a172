package com.sv.sms0302;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/*
 * Brings the event receiver service back when it is destroyed while the application is in background.
 */
public class SvSMSEventRecvServiceRestarter extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent serviceIntent = new Intent(context, SvSMSEventRecverService.class);
		serviceIntent.setAction("test.action.start");
		
		// From Android 8.0 an app in background may not start a plain service, so the foreground
		// start is used there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			context.startForegroundService(serviceIntent);
		else
			context.startService(serviceIntent);
	}
}
