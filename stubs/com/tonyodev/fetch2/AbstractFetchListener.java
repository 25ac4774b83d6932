// Stand-in for the Fetch2 download library, which no registry serves: a FetchListener that ignores every event.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

public abstract class AbstractFetchListener implements FetchListener {

    @Override
    public void a(Download download) {
    }

    @Override
    public void onQueued(Download download, boolean waitingOnNetwork) {
    }

    @Override
    public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
    }

    @Override
    public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {
    }

    @Override
    public void b(Download download) {
    }

    @Override
    public void c(Download download) {
    }

    @Override
    public void d(Download download) {
    }

    @Override
    public void e(Download download) {
    }

    @Override
    public void f(Download download) {
    }

    @Override
    public void g(Download download) {
    }
}
