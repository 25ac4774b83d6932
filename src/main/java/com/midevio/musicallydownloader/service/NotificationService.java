/*
 * Service that only holds a NotificationManager and clears notifications when the app's task is
 * removed: it cancels id 4892 and then every notification this app posted. Returning null from
 * onBind keeps clients from binding to it.
 */
package com.midevio.musicallydownloader.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class NotificationService extends Service {

    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("NotificationService", "onBind: started");



        Log.d("NotificationService", "onBind: ended");
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("NotificationService", "onCreate: started");

        super.onCreate();
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Log.d("NotificationService", "onCreate: ended");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("NotificationService", "onTaskRemoved: started");

        // cancelAll also clears the download notifications posted by ClipboardMonitorService,
        // including ones still in progress.
        if (notificationManager != null) {
            notificationManager.cancel(4892);
            notificationManager.cancelAll();
        }

        super.onTaskRemoved(rootIntent);

        Log.d("NotificationService", "onTaskRemoved: ended");
    }
}
