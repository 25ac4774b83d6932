/*
 * Runs ClipboardMonitorService against a local WebServer. Copying text that holds a share-page
 * link makes the service fetch the page and download the video it names into
 * FileUtils.dcimMusicDir. It then shows one notification per clip, titled with the page's title,
 * whose text ends as either the downloaded or the error message. Each test starts with an empty
 * DCIM folder, a new server and a created service, and afterwards closes the server and the
 * default Fetch instance. Tests copy to the clipboard and then poll the notification manager's
 * shadow with Launcher.await.
 */
package com.midevio.musicallydownloader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.midevio.musicallydownloader.Launcher;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.WebServer;
import com.midevio.musicallydownloader.custom.FileUtils;
import com.tonyodev.fetch2.Fetch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ClipboardMonitorServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final File dcim = new File(FileUtils.dcimMusicDir);
    /**
     * These four bytes are the only content the saved file may hold.
     */
    private final byte[] video = {5, 6, 7, 8};
    private WebServer server;
    private ServiceController<ClipboardMonitorService> service;

    @Before
    public void startServerAndService() throws Exception {
        // The folder is deleted, not just emptied, so no file left by an earlier test counts
        // toward the saved ones.
        org.apache.commons.io.FileUtils.deleteQuietly(dcim);
        server = new WebServer();
        // The service is only created, not started, yet the copies below must still reach it.
        service = Robolectric.buildService(ClipboardMonitorService.class).create();
    }

    /** Closes the shared Fetch instance, so its listeners do not outlive this test's app. */
    @After
    public void stopServerAndFetch() {
        server.close();
        Fetch.Impl.getDefaultInstance().close();
    }

    /**
     * Replaces the primary clip with plain text, which is the event the service reacts to.
     */
    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", text));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Waits for the one notification to read the given text. */
    private Notification awaitNotification(int text) throws InterruptedException {
        // Both the count and the text must match, so a lone notification with any other text keeps
        // the wait going.
        Launcher.await(() -> notifications().size() == 1 && app.getString(text).equals(
                String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
        return notifications().get(0);
    }

    @Test
    public void copiedLinkDownloadsItsVideoWithNotification() throws Exception {
        // The link sits after other words and uses plain http, so the service must find a URL
        // inside the clip and accept http.
        copy("look " + server.page("/share", "A clip", server.video("/video.mp4", video)).replace("https:", "http:"));

        Notification done = awaitNotification(R.string.video_downloaded);

        assertEquals("A clip", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Launcher.assertOneSavedVideo(dcim, video);
    }

    private static long requestThreads() {
        // Counts the live Volley NetworkDispatcher threads; each new request queue starts its own
        // dispatchers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void clipsCopiedTogetherEachKeepTheirNotificationAndShareOneRequestQueue() throws Exception {
        // Counted before copying, so that a second request queue would show up as extra threads.
        long threads = requestThreads();
        // The two pages give their video URLs in different forms.
        copy(server.page("/one", "One", "http:" + server.video("/one.mp4", video)));
        // This clip is copied right after the first, before that one has been handled.
        copy(server.page("/two", "Two", server.video("/two.mp4", video)));

        Launcher.await(() -> notifications().size() == 2 && notifications().stream().allMatch(n -> app.getString(
                R.string.video_downloaded).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
        Set<String> titles = new HashSet<>();
        notifications().forEach(n -> titles.add(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()));
        // Each notification keeps its own title, so the two clips did not end up sharing one
        // entry.
        assertEquals(Set.of("One", "Two"), titles);
        assertEquals(2, dcim.listFiles().length);
        // There are no more dispatcher threads than before, so both clips went through a single
        // request queue.
        assertTrue(requestThreads() <= threads);
    }

    @Test
    public void failedDownloadEndsNotificationWithError() throws Exception {
        // The video path is changed to one the server does not serve, so the page fetch works but
        // the download fails.
        copy(server.page("/share", "A clip", server.video("/video.mp4", video).replace("video", "gone")));

        Notification failed = awaitNotification(R.string.error_downloading_video);

        assertEquals("A clip", failed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void clearedClipFailedPageFetchAndDestroyedServicePostNothing() throws Exception {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // After the clip is cleared, which leaves no text, this page link points at a missing
        // path, so its fetch fails.
        copy(server.page("/share", "A clip", server.video("/video.mp4", video)).replace("share", "missing"));
        // Once the service is destroyed, the copy below must not be acted on.
        service.destroy();
        copy(server.page("/other", "Another", server.video("/video.mp4", video)));

        // Gives any pending work 50 rounds of looper idling and 10 ms real sleeps before the
        // checks that nothing happened.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Across all three clipboard changes, the server counts no page requests and no
        // notification exists, including for the failed fetch.
        assertEquals(0, server.pageRequests.get());
        assertTrue(notifications().isEmpty());
    }
}
