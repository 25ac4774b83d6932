// Stand-in for the Fetch2 download library, which no registry serves: a small download manager.
// enqueue downloads the request's URL into its file on a pool of the configured size and tells
// every listener, on the main thread: added, queued, progress, then completed or error.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fetch {

    /** The default-instance holder. */
    public static class Impl {

        private static FetchConfiguration configuration;
        private static Fetch instance;

        /** Sets the configuration of the default instance. */
        public static synchronized void setDefaultInstanceConfiguration(FetchConfiguration fetchConfiguration) {
            configuration = fetchConfiguration;
        }

        /** The default instance, made anew once the last one is closed. */
        public static synchronized Fetch getDefaultInstance() {
            if (instance == null || instance.closed) {
                instance = new Fetch(configuration);
            }
            return instance;
        }
    }

    private final FetchConfiguration configuration;
    private final ExecutorService pool;
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean closed;

    private Fetch(FetchConfiguration configuration) {
        this.configuration = configuration;
        pool = Executors.newFixedThreadPool(configuration.concurrentLimit);
    }

    public void enqueue(final Request request, Func<Request> func, Func<Throwable> func2) {
        if (closed) {
            func2.call(new IllegalStateException("Fetch is closed"));
            return;
        }
        final Download download = new Download(request);
        func.call(request);
        tell(download, 0);
        tell(download, 1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                download(download);
            }
        });
    }

    private void download(Download download) {
        HttpURLConnection connection = null;
        try {
            File file = new File(download.request.getFile());
            file.getParentFile().mkdirs();
            connection = configuration.downloader.connect(download.request);
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != download.progress) {
                        download.progress = percent;
                        tell(download, 2);
                    }
                }
            }
            download.progress = 100;
            tell(download, 3);
        } catch (Exception e) {
            download.error = e;
            tell(download, 4);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (configuration.logging) {
            Log.d("Fetch", download.request.getUrl() + " -> " + download.request.getFile() + ": "
                    + (download.error == null ? "completed" : download.error));
        }
    }

    /** Posts one event to every listener: 0 added, 1 queued, 2 progress, 3 completed, 4 error. */
    private void tell(final Download download, final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FetchListener listener : listeners) {
                    switch (event) {
                        case 0:
                            listener.onAdded(download);
                            break;
                        case 1:
                            // waitingOnNetwork is always false in this stub, whereas Fetch2
                            // reports true when a download waits for a network.
                            listener.onQueued(download, false);
                            break;
                        case 2:
                            // This stub always passes -1 for the ETA and the speed, where Fetch2
                            // passes its estimates and uses -1 only while they are unknown.
                            listener.onProgress(download, -1, -1);
                            break;
                        case 3:
                            listener.onCompleted(download);
                            break;
                        default:
                            listener.onError(download);
                    }
                }
            }
        });
    }

    /** Adds a listener; one already added is not added twice. */
    public void addListener(FetchListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FetchListener listener) {
        listeners.remove(listener);
    }

    /** Closes this instance; its running downloads end and no new one is taken. */
    public void close() {
        closed = true;
        listeners.clear();
        pool.shutdownNow();
    }
}
