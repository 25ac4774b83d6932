// Stand-in for the Fetch2 download library, which no registry serves: a Downloader over HttpURLConnection.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Downloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlConnectionDownloader implements Downloader {

    /**
     * Ignores the type, which Fetch2 uses to pick sequential or parallel downloads.
     */
    public HttpUrlConnectionDownloader(FileDownloaderType fileDownloaderType) {
    }

    @Override
    public HttpURLConnection connect(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        if (connection.getResponseCode() / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + request.getUrl());
        }
        return connection;
    }
}
