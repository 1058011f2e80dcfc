package com.sollario.android.reader.framework.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The download progress notification */
@RunWith(RobolectricTestRunner.class)
public class PS_NotificationHelperTest
{
	@Test
	public void postsUpdatesAndRemovesTheDownloadNotification()
	{
		Application context = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		PS_NotificationHelper helper = new PS_NotificationHelper(context);

		helper.createNotification();
		Notification posted = notifications.getNotification(1);
		assertEquals("Downloading Edition...", posted.tickerText.toString());
		assertEquals(Notification.FLAG_NO_CLEAR, posted.flags & Notification.FLAG_NO_CLEAR);
		View shown = posted.contentView.apply(context, new FrameLayout(context));
		assertEquals("Downloading Edition", ((TextView) shown.findViewById(R.id.status_text)).getText().toString());
		assertEquals(0, ((ProgressBar) shown.findViewById(R.id.status_progress)).getProgress());

		helper.progressUpdate(40);
		assertEquals(1, notifications.size());
		shown = notifications.getNotification(1).contentView.apply(context, new FrameLayout(context));
		assertEquals(40, ((ProgressBar) shown.findViewById(R.id.status_progress)).getProgress());

		helper.completed();
		assertEquals(0, notifications.size());

		helper.createNotification();
		assertEquals(1, notifications.size());
		helper.cancel();
		assertEquals(0, notifications.size());
	}
}
