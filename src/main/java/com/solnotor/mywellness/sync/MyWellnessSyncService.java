/*
 * Hosts the sync adapter that the system binds to for MyWellness sync. On creation it posts a
 * silent foreground notification on Android O and later. It then builds a single
 * MyWellnessSyncAdapter, shared through a static field by every instance of the service. onBind
 * hands out that adapter's binder, and onDestroy removes the notification again.
 */
package com.solnotor.mywellness.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.solnotor.mywellness.myflex.R;

import services.MyWellnessSyncAdapter;

public class MyWellnessSyncService extends Service {

    private static final int FOREGROUND_NOTIFICATION_ID = -1284563767;

    private static final Object LOCK = new Object();
    /**
     * Created at most once per process in onCreate and guarded by LOCK. onBind relies on onCreate
     * having run first, which the service lifecycle ensures.
     */
    private static MyWellnessSyncAdapter syncAdapter = null;

    private void hideForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the notification posted by showForegroundNotification.
            stopForeground(true);
        }
    }

    private void showForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Get notification manager
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Create notification channel
            NotificationChannel notificationChannel = new NotificationChannel("BackgroundServices", "BackgroundServices", NotificationManager.IMPORTANCE_NONE);
            // The channel id must match the one given to Notification.Builder below, or the
            // notification would not belong to this silent, IMPORTANCE_NONE channel.
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);

            // Create notification
            Notification notification = new Notification.Builder(this, "BackgroundServices")
                    .setSmallIcon(Icon.createWithResource(this, R.drawable.ic_sync_icon))
                    .setContentTitle(getString(R.string.sync_service_title))
                    .setContentText(getString(R.string.sync_service_message))
                    .setAutoCancel(true)
                    .build();

            // Set it as foreground
            startForeground(FOREGROUND_NOTIFICATION_ID, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("MyWellnessSyncService", "MyWellnessSyncService -> onCreate()");
        showForegroundNotification();

        // Create the sync adapter
        synchronized (LOCK) {
            if (syncAdapter == null) {
                // The application context is used because the adapter is static and outlives this
                // service instance.
                syncAdapter = new MyWellnessSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("MyWellnessSyncService", "MyWellnessSyncService -> onDestroy()");
        hideForegroundNotification();
    }
}
