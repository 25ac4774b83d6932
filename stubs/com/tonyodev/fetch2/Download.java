// Stand-in for the Fetch2 download library, which no registry serves: the state of one enqueued request.
package com.tonyodev.fetch2;

public class Download {

    final Request request;
    int progress;
    Throwable error;

    Download(Request request) {
        this.request = request;
    }

    /** m(): the percent downloaded, 0 to 100 (0 while the size is unknown). */
    public int m() {
        return progress;
    }

    /** The file the download is saved into. */
    public String getFile() {
        return request.getFile();
    }

    /** k(): the error that ended the download, or null. */
    public Throwable k() {
        return error;
    }
}
