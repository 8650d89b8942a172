/*
 * Stand-in for android.support.v4.app.NotificationCompat of the Android support library,
 * which no registry here serves. Only the Builder members the app calls, each handed on
 * to the platform's android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Wraps the platform Notification.Builder and forwards each setter directly; unlike the support
 * library, which skips setCategory and setVisibility below API 21, this stub calls them on every
 * API level.
 */
public class NotificationCompat
{
	public static class Builder
	{
		private Notification.Builder m_u_builder;

		public Builder(Context context)
		{
			m_u_builder = new Notification.Builder(context);
		}

		public Builder(Context context, String channelId)
		{
			if (Build.VERSION.SDK_INT >= 26)
				m_u_builder = new Notification.Builder(context, channelId);
			else
				m_u_builder = new Notification.Builder(context);
		}

		public Builder setContent(RemoteViews views)
		{
			m_u_builder.setContent(views);
			return this;
		}

		public Builder setSmallIcon(int icon)
		{
			m_u_builder.setSmallIcon(icon);
			return this;
		}

		public Builder setCategory(String category)
		{
			m_u_builder.setCategory(category);
			return this;
		}

		public Builder setOnlyAlertOnce(boolean onlyAlertOnce)
		{
			m_u_builder.setOnlyAlertOnce(onlyAlertOnce);
			return this;
		}

		public Builder setOngoing(boolean ongoing)
		{
			m_u_builder.setOngoing(ongoing);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel)
		{
			m_u_builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent)
		{
			m_u_builder.setContentIntent(intent);
			return this;
		}

		public Builder setVisibility(int visibility)
		{
			m_u_builder.setVisibility(visibility);
			return this;
		}

		public Builder setTicker(CharSequence tickerText)
		{
			m_u_builder.setTicker(tickerText);
			return this;
		}

		public Builder setSound(Uri sound)
		{
			m_u_builder.setSound(sound);
			return this;
		}

		public Notification build()
		{
			return m_u_builder.build();
		}
	}
}
