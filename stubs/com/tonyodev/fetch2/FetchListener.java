// Stand-in for the Fetch2 download library, which no registry serves: what Fetch tells of each download, on the
// main thread.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

public interface FetchListener {

    /** a(download): added. */
    void a(Download download);

    void onQueued(Download download, boolean waitingOnNetwork);

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks);

    /** b(download): completed. */
    void b(Download download);

    /** c(download): failed; download.k() says why. */
    void c(Download download);

    /** d(download): paused. */
    void d(Download download);

    /** e(download): cancelled. */
    void e(Download download);

    /** f(download): removed. */
    void f(Download download);

    /** g(download): deleted. */
    void g(Download download);
}
