// Stand-in for the Fetch2 download library, which no registry serves: what Fetch tells of each download, on the
// main thread.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

public interface FetchListener {

    void onAdded(Download download);

    void onQueued(Download download, boolean waitingOnNetwork);

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks);

    void onCompleted(Download download);

    /** Failed; download.getError() says why. */
    void onError(Download download);

    void onPaused(Download download);

    void onCancelled(Download download);

    void onRemoved(Download download);

    void onDeleted(Download download);
}
