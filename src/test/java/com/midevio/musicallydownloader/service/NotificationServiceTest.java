/*
 * Checks that NotificationService's onTaskRemoved cancels every notification the app has posted,
 * not just one id.
 */
package com.midevio.musicallydownloader.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.midevio.musicallydownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void removingTaskCancelsAllNotifications() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two different ids are used, so cancelling a single id would leave the other and fail the
        // check.
        for (int id : new int[]{4892, 1234}) {
            // The platform requires a small icon on every notification it posts.
            notifications.notify(id, new NotificationCompat.Builder(service, "channel").setSmallIcon(R.drawable.small_icon).build());
        }

        service.onTaskRemoved(new Intent());

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
