/*
 * Background service that watches the clipboard. On each change it takes the last web link in the
 * first clip item, switches it to https and passes it to a single-thread executor. The task there
 * queues a Volley GET for the page, and Jsoup reads the response for its title and for every
 * og:video:url meta tag. Each such tag gets its own progress notification and a Fetch download
 * into the DCIM folder under a random .mp4 name. One Fetch listener per download matches events by
 * destination path and updates that download's notification until it completes or fails.
 */
package com.midevio.musicallydownloader.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.Patterns;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.activity.FirstActivity;
import com.midevio.musicallydownloader.custom.FileUtils;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ClipboardMonitorService extends Service {

    /**
     * Shared default Fetch instance, using the configuration set by the application class; fetched
     * again for each download.
     */
    Fetch fetchInstance;
    /**
     * Holds the latest request; the enqueue callback replaces it with the request Fetch returns.
     */
    Request currentRequest;
    /**
     * notificationBuilder and notificationId describe the newest notification from
     * showNotification; downloadVideo copies them before the next link replaces them.
     */
    NotificationCompat.Builder notificationBuilder;
    int notificationId;
    /**
     * Progress uses a scale of 100, and download.getProgress() is shown against it.
     * currentProgress stays 0, so each new notification starts with an empty bar.
     */
    int maxProgress = 100, currentProgress = 0;

    private ClipboardManager clipboardManager;
    private NotificationManager notificationManager;
    private RequestQueue requestQueue;
    /**
     * One worker thread, so clipboard changes are handled one after another; it is shut down in
     * onDestroy.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Registered in onCreate and removed in onDestroy, so it only reacts while the service is
     * alive.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = () ->
    {
        Log.d("ClipboardMonitorService", "onPrimaryClipChanged: changed");
        ClipData clipData = clipboardManager.getPrimaryClip();
        // No clip, or one this app may not read, holds no link.
        if (clipData == null) return;
        // Only the first clip item is read, coerced to its text (its toString() hides the text);
        // extractUrl picks the link out of that string.
        String url = extractSecureUrl(clipData.getItemAt(0).coerceToText(this).toString());
        // The task is queued even when the text holds no link, and it then gets an empty string.
        executor.execute(new LinkDownloadTask(url));
    };


    /**
     *  The following method extracts a URL from a String
     */
    public static String extractUrl(String input) {
        // Returned unchanged when nothing in the input matches.
        String extractedLink = "";
        Pattern pattern = Patterns.WEB_URL;
        Matcher matcher = pattern.matcher(input);
        // Each find moves past the previous match, so the loop ends holding the last link: for
        // "see a.com then b.com/v" the result is "b.com/v".
        while (matcher.find()){
            extractedLink = matcher.group();
        }
        return extractedLink;
    }


    private void showNotification() {

        // randomPinNumber parses 4 random digits, so ids run from 0 to 9999 ("0042" gives 42), and
        // two downloads can draw the same id and share one notification.
        notificationId = FileUtils.randomPinNumber(); // get a random notification ID

        Intent notificationIntent = new Intent(getApplicationContext(), FirstActivity.class);
        // With a fixed request code and FLAG_UPDATE_CURRENT, every notification shares one
        // PendingIntent, and earlier notifications keep working.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 12345, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Kept in a field so parseLink and the Fetch listeners can post updates through it.
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        // Change importance
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Check for build version of phone
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a notification channel
            NotificationChannel notificationChannel = new NotificationChannel("musically_downloader_channel_01", "Musically_Download_Notifications", importance);
            // Lights and vibration are off so frequent progress updates stay quiet; creating a
            // channel whose id already exists does not make a second channel.
            notificationChannel.setDescription("");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            // Create notification channel
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // This channel id must match the one created above.
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "musically_downloader_channel_01");

        // Lollipop and later get the separate small icon plus the launcher image as the large
        // icon; VISIBILITY_PRIVATE hides the content on a secure lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            notificationBuilder.setSmallIcon(R.drawable.small_icon)
                    .setLargeIcon(icon)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        }

        // setAutoCancel(false) keeps the notification in place after a tap opens FirstActivity.
        notificationBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.download_video))
                .setContentIntent(contentIntent)
                .setColor(Color.WHITE)
                .setAutoCancel(false);

        // Notify the manager if not null
        if (notificationManager != null) {
            // Starts the bar at 0 of 100; the indeterminate flag is false, so the bar shows a real
            // fraction.
            notificationBuilder.setProgress(maxProgress, currentProgress, false); // display download progress @ start
            notificationManager.notify(notificationId, notificationBuilder.build()); // notify the manager of the builders
        }
    }


    private String extractSecureUrl(String text) {

        String new_text = extractUrl(text).replace("http:", "https:");

        Log.d("Home :", "String with URL : " + text);
        Log.d("Home :", "Url from String : " + new_text);

        return new_text;
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.d("ClipboardMonitorService", "onBind: started");

        Log.d("ClipboardMonitorService", "onBind: ended");
        // Returning null makes this a started-only service that clients cannot bind to.
        return null;
    }


    @Override
    public void onCreate() {
        Log.d("ClipboardMonitorService", "onCreate: started");

        super.onCreate();
        // Adding the listener here means clipboard changes are only seen while the service is
        // running.
        clipboardManager = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(clipListener);
        // The Volley queue starts its own network and cache threads, and onDestroy stops it.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        Log.d("ClipboardMonitorService", "onCreate: ended");
    }


    @Override
    public void onDestroy() {
        Log.d("ClipboardMonitorService", "onDestroy: started");

        super.onDestroy();
        // Removing the listener stops new clipboard work; executor.shutdown then still runs tasks
        // already queued but accepts no new ones.
        if (clipboardManager != null)
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        if (requestQueue != null)
            requestQueue.stop();
        executor.shutdown();

        Log.d("ClipboardMonitorService", "onDestroy: ended");
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("ClipboardMonitorService", "onTaskRemoved: started");

        super.onTaskRemoved(rootIntent);

        Log.d("ClipboardMonitorService", "onTaskRemoved: ended");
    }


    /**
     * One task per clipboard change. run only sends the page request, and the work continues in
     * parseLink and downloadVideo from the response callback.
     */
    private class LinkDownloadTask implements Runnable {

        private String videoUrl;
        /**
         * Stays null when the page's title tag has no text; the Fetch listener for this download
         * reads it for its notification titles.
         */
        private String videoTitle;

        public LinkDownloadTask(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        /**
         * Method to fetch the video information Html page from the submitted link
         *
         * @param url - the submitted url
         */
        private void fetchPage(String url) {

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // A queue from Volley.newRequestQueue delivers responses on the main thread,
                    // so parsing and enqueueing run there and not on the executor.
                    Log.d("ClipboardMonitorService", "onResponse: Response= " + response);

                    parseLink(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Failures are only logged: no notification is shown and no download starts.
                    Log.d("ClipboardMonitorService", "onErrorResponse: Error= " + error.getMessage());
                }
            });

            // Add the request to the RequestQueue.
            requestQueue.add(stringRequest);
        }


        /**
         *  Method to download the video from the given link into the DCIM folder
         */
        private void downloadVideo(String downloadLink, String filename) {

            Log.d("ClipboardMonitorService", "downloadVideo: started");



            // Get the shared fetch instance
            fetchInstance = Fetch.Impl.getDefaultInstance();

            // Dcim download path
            String videoDestination = FileUtils.dcimMusicDir + "/" + filename;
            // This download's own notification: the service's fields move on to the next one.
            final NotificationCompat.Builder builder = notificationBuilder;
            final int id = notificationId;

            // Create request
            currentRequest = new Request(downloadLink, videoDestination);
            // NetworkType.ALL lets the download run on any connection, mobile data included.
            currentRequest.setNetworkType(NetworkType.ALL);


            // Enqueue download
            fetchInstance.enqueue(currentRequest,
                    updatedRequest -> currentRequest = updatedRequest,
                    error -> Log.d("ClipboardMonitorService", "downloadVideo: Error " + error.toString()));

            // A listener for every download: it follows only its own file and is removed when
            // that download ends.
            fetchInstance.addListener(new AbstractFetchListener() {
                @Override
                public void onAdded(Download download) {
                    super.onAdded(download);
                    Log.d("ClipboardMonitorService", "onAdded: ");
                }

                @Override
                public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                    super.onProgress(download, etaInMilliSeconds, downloadedBytesPerSecond);
                    // Every listener receives every download's events, so events for other files
                    // are dropped by comparing destination paths.
                    if (!download.getFile().equals(videoDestination)) return;

                    Log.d("ClipboardMonitorService", "onProgress: changed");

                    // Display progress percentage
                    Log.d("ClipboardMonitorService", "onProgress: progress = "+download.getProgress());

                    if (notificationManager != null) {
                        // Content text is cleared so the title and the bar carry the state; a
                        // download at 37 percent shows 37 of 100.
                        builder.setContentTitle(getString(R.string.downloading) + " " + videoTitle).setContentText(null).setProgress(maxProgress, download.getProgress(), false);
                        notificationManager.notify(id, builder.build());
                    }
                }

                @Override
                public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {
                    super.onDownloadBlockUpdated(download, downloadBlock, totalBlocks);
                    Log.d("ClipboardMonitorService", "onDownloadBlockUpdated: ");
                }

                @Override
                public void onQueued(Download download, boolean waitingOnNetwork) {
                    super.onQueued(download, waitingOnNetwork);
                    Log.d("ClipboardMonitorService", "onQueued: ");
                }

                @Override
                public void onCompleted(Download download) {
                    super.onCompleted(download);
                    if (!download.getFile().equals(videoDestination)) return;
                    // Removing itself once its own download completes keeps listeners from piling
                    // up on the shared Fetch instance.
                    fetchInstance.removeListener(this);

                    Log.d("ClipboardMonitorService", "onCompleted: ");

                    if (notificationManager != null) {
                        // setProgress(0, 0, false) removes the bar and leaves the finished
                        // message.
                        builder.setContentTitle(videoTitle).setContentText(getString(R.string.video_downloaded)).setProgress(0, 0, false);
                        notificationManager.notify(id, builder.build());
                    }
                }

                @Override
                public void onError(Download download) {
                    super.onError(download);
                    if (!download.getFile().equals(videoDestination)) return;
                    // Same self-removal as on completion, so a failed download leaves no listener
                    // behind.
                    fetchInstance.removeListener(this);

                    Log.d("ClipboardMonitorService", "onError: Error " + download.getError().toString());
                    if (notificationManager != null) {
                        builder.setContentTitle(videoTitle).setContentText(getString(R.string.error_downloading_video)).setProgress(0, 0, false);
                        notificationManager.notify(id, builder.build());
                    }
                }

                @Override
                public void onPaused(Download download) {
                    super.onPaused(download);
                    Log.d("ClipboardMonitorService", "onPaused: ");
                }

                @Override
                public void onCancelled(Download download) {
                    super.onCancelled(download);
                    Log.d("ClipboardMonitorService", "onCancelled: ");
                }

                @Override
                public void onRemoved(Download download) {
                    super.onRemoved(download);
                    Log.d("ClipboardMonitorService", "onRemoved: ");
                }

                @Override
                public void onDeleted(Download download) {
                    super.onDeleted(download);
                    Log.d("ClipboardMonitorService", "onDeleted: ");
                }
            });

            Log.d("ClipboardMonitorService", "downloadVideo: ended");
        }


        /**
         *  Method to parse the Web page and get download link
         */
        private void parseLink(String htmlPage) {

            Log.d("ClipboardMonitorService", "parseLink: started");

            // Jsoup.parse builds a document even from malformed HTML.
            Document doc = Jsoup.parse(htmlPage);

            // Get title from document HTML
            Elements elementByTagName = doc.select("title");
            // hasText is true if any title element has text, and text() joins the text of all of
            // them with spaces.
            if (elementByTagName.hasText()) {

                videoTitle = elementByTagName.text();

                Log.d("ClipboardMonitorService", "parseLink: Title is : " +videoTitle);
            }


            for (Element meta : doc.select("meta")) {
                String property = meta.attr("property");
                String content = meta.attr("content");
                // Each matching meta tag starts its own download, so a page with two og:video:url
                // tags gives two files and two notifications.
                if (property.contentEquals("og:video:url")) {
                    Log.d("ClipboardMonitorService", "parseLink: video url is : " + content);

                    String new_content = content.startsWith("//") ? "http:" + content : content;
                    Log.d("ClipboardMonitorService", "parseLink: after change video url is : " + new_content);

                    // Shows and Updates notification
                    showNotification();
                    // showNotification must run before downloadVideo, because it makes the builder
                    // and id that downloadVideo captures for this download.
                    if (notificationManager != null) {
                        notificationBuilder.setContentTitle(videoTitle);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                    }

                    // A random 13-character name plus .mp4 gives each download its own path, which
                    // the listeners use to tell downloads apart.
                    String filename = FileUtils.randomFileName() + ".mp4";
                    downloadVideo(new_content, filename);
                }
            }
            Log.d("ClipboardMonitorService", "parseLink: ended");
        }

        @Override
        public void run() {
            // Only sends the request; everything else happens later in the Volley response
            // callback.
            fetchPage(videoUrl);
        }
    }
}
