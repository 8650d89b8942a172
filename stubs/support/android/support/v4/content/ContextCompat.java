/*
 * Stand-in for android.support.v4.content.ContextCompat of the Android support library,
 * which no registry here serves. Only the member the app calls, handed on to Context.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat
{
	public static int checkSelfPermission(Context context, String permission)
	{
		// A null permission goes on to Context here, unlike the support library, which throws
		// IllegalArgumentException.
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
