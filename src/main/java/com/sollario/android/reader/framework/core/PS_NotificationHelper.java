/*
 * Shows one ongoing download notification with a custom layout holding a progress bar, updates its
 * percentage and removes it. createNotification must run first, because the other methods use the
 * manager and notification it creates. All calls share ID 1, so a new notification replaces the
 * current one.
 */
package com.sollario.android.reader.framework.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.sollario.android.reader.framework.R;

public class PS_NotificationHelper {
  private android.app.NotificationManager mNotificationManager;
  private Notification mNotification;
  private PendingIntent mContentIntent;
  private Context mContext;
  private int NOTIFICATION_ID = 1;

    public PS_NotificationHelper (Context context){
        this.mContext = context;
    }

    public void createNotification() {

      mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

      int icon = android.R.drawable.stat_sys_download;
      CharSequence tickerText = "Downloading Edition...";
      long when = System.currentTimeMillis();
      
      mNotification = new Notification(icon, tickerText, when);

      Intent notificationIntent = new Intent();
      mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

      mNotification.contentIntent = mContentIntent;
      // FLAG_NO_CLEAR stops the user from clearing it, so only completed or cancel removes it.
      mNotification.flags = Notification.FLAG_NO_CLEAR;
      mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.ps_status_bar_download_progress);
      mNotification.contentView.setTextViewText(R.id.status_text, "Downloading Edition");
      mNotification.contentView.setImageViewResource(R.id.status_icon, icon);
      mNotification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);

      mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    public void progressUpdate (int percentageComplete){
    	// The bar's maximum is 100, so percentageComplete runs from 0 to 100; for example, 45
    	// fills 45 percent. The notification is posted again to show the change.
    	mNotification.contentView.setProgressBar(R.id.status_progress, 100, percentageComplete, false);
      	mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Completion and cancellation both just remove the notification.
     */
    public void completed() {
    	mNotificationManager.cancel(NOTIFICATION_ID);
    }

    public void cancel(){
    	mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
