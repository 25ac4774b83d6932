// Stand-in for the Fetch2 download library, which no registry serves: the state of one enqueued request.
package com.tonyodev.fetch2;

public class Download {

    final Request request;
    int progress;
    Throwable error;

    Download(Request request) {
        this.request = request;
    }

    /** The percent downloaded, 0 to 100 (0 while the size is unknown). */
    public int getProgress() {
        return progress;
    }

    /** The file the download is saved into. */
    public String getFile() {
        return request.getFile();
    }

    /** The error that ended the download, or null. */
    public Throwable getError() {
        return error;
    }
}
