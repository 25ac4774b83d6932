// Stand-in for the Fetch2 download library, which no registry serves: a FetchListener that ignores every event.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

/**
 * Gives every FetchListener event an empty body, so a subclass overrides only the events it needs.
 */
public abstract class AbstractFetchListener implements FetchListener {

    @Override
    public void onAdded(Download download) {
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
    public void onCompleted(Download download) {
    }

    @Override
    public void onError(Download download) {
    }

    @Override
    public void onPaused(Download download) {
    }

    @Override
    public void onCancelled(Download download) {
    }

    @Override
    public void onRemoved(Download download) {
    }

    @Override
    public void onDeleted(Download download) {
    }
}
