// Stand-in for the Fetch2 download library, which no registry serves: a URL to download into a file.
package com.tonyodev.fetch2;

public class Request {

    private final String url;
    private final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    /** This stand-in downloads over whichever network the device has. */
    public void setNetworkType(NetworkType networkType) {
    }
}
