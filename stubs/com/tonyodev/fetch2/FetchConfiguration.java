// Stand-in for the Fetch2 download library, which no registry serves: how the default Fetch instance works.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2core.Downloader;

public class FetchConfiguration {

    final int concurrentLimit;
    final Downloader downloader;
    final boolean logging;

    private FetchConfiguration(Builder builder) {
        concurrentLimit = builder.concurrentLimit;
        downloader = builder.downloader;
        logging = builder.logging;
    }

    public static class Builder {

        private int concurrentLimit = 1;
        private Downloader downloader = new HttpUrlConnectionDownloader(Downloader.FileDownloaderType.SEQUENTIAL);
        private boolean logging;

        /**
         * The context is ignored in this stub, unlike Fetch2, which keeps it for its own storage.
         */
        public Builder(Context context) {
        }

        /** Logs each download's end. */
        public Builder enableLogging(boolean enabled) {
            logging = enabled;
            return this;
        }

        /** How many downloads run at once. */
        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        /** What opens the connections. */
        public Builder setHttpDownloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
