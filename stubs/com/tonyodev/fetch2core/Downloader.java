// Stand-in for the Fetch2 download library, which no registry serves: opens the connection a download reads.
package com.tonyodev.fetch2core;

import com.tonyodev.fetch2.Request;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Fetch2's version is generic and declares execute, not connect.
 */
public interface Downloader {

    /** How a file is fetched; this stand-in fetches each file whole whichever is named. */
    enum FileDownloaderType {
        SEQUENTIAL, PARALLEL
    }

    /** Connects to the request's URL; the caller reads the body and disconnects. */
    HttpURLConnection connect(Request request) throws IOException;
}
