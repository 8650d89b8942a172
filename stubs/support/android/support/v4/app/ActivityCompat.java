/*
 * Stand-in for android.support.v4.app.ActivityCompat of the Android support library,
 * which no registry here serves. Only the members the app calls, handed on to Activity.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat
{
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
	{
		activity.requestPermissions(permissions, requestCode);
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission)
	{
		return activity.shouldShowRequestPermissionRationale(permission);
	}
}
