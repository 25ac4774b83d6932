/*
 * Sets up, at app start, the default configuration that later Fetch.Impl.getDefaultInstance()
 * calls use: logging on, at most three downloads at once, and an HttpURLConnection downloader in
 * parallel mode.
 */
package com.midevio.musicallydownloader.custom;

import android.app.Application;

import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.HttpUrlConnectionDownloader;
import com.tonyodev.fetch2core.Downloader;

public class CustomApp extends Application
{

	@Override
	public void onCreate()
	{
		// The default configuration must be set before any default instance is requested.
		super.onCreate();

		// Fetch config to be used for the main fetch
		final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(getApplicationContext())
				.enableLogging(true)
				.setDownloadConcurrentLimit(3)
				.setHttpDownloader(new HttpUrlConnectionDownloader(Downloader.FileDownloaderType.PARALLEL))
				.build();


		// Pass the configuration to Fetch
		Fetch.Impl.setDefaultInstanceConfiguration(fetchConfiguration);

	}

}
