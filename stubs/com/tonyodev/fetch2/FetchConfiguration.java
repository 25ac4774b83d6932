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

        public Builder(Context context) {
        }

        /** c(enabled): logs each download's end. */
        public Builder c(boolean enabled) {
            logging = enabled;
            return this;
        }

        /** a(limit): how many downloads run at once. */
        public Builder a(int limit) {
            concurrentLimit = limit;
            return this;
        }

        /** a(downloader): what opens the connections. */
        public Builder a(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
