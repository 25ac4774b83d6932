package com.midevio.musicallydownloader.custom;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Static helpers for the download folders and for random names.
 */
public class FileUtils
{

	// Musically directory
	public static final String musicallyCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.zhiliaoapp.musically/cache/video/cache";

	// Absolute path to downloaded videos
	public static final String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/MusicallyDownloader/Video/.Files";

	// DCIM download directory
	public static final String dcimMusicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Muse Downloader";

	/************************************************************
	 *
	 * All file related utilities are placed here
	 ****************************************************************************************************/


	/**
	 * Method to list all downloaded videos
	 */
	public static ArrayList<Object> listDownloadedVideos()
	{
		int i;
		ArrayList<Object> videosList = new ArrayList<>();
		File file = new File(downloadDir);
		File[] list = file.listFiles();
		// listFiles returns null when the directory is missing or unreadable; both cases, like an
		// empty folder, give an empty list.
		if (list != null && list.length > 0)
		{
			Arrays.sort(list, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
			for (i = 0; i < list.length; i++)
			{
				videosList.add(list[i].getAbsolutePath());
			}
		}
		return videosList;
	}


	/**
	 * Method to list all videos in the DCIM download directory
	 */
	public static ArrayList<Object> listDcimVideos()
	{
		int i;
		ArrayList<Object> downloadsList = new ArrayList<>();
		File file = new File(dcimMusicDir);
		File[] list = file.listFiles();
		if (list != null && list.length > 0)
		{
			Arrays.sort(list, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
			for (i = 0; i < list.length; i++)
			{
				downloadsList.add(list[i].getAbsolutePath());
			}
		}
		return downloadsList;
	}


	/**
	 * Random alphanumeric file name
	 */
	public static String randomFileName()
	{
		String ALPHA_NUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

		// Random string length to be generated
		int length = 13;
		Random rand = new Random();
		StringBuilder stringBuilder = new StringBuilder(length);
		// Each of the 13 characters is drawn from 36 symbols, giving 36^13 possible names.
		for (int i = 0; i < length; i++)
		{
			int charAt = rand.nextInt(ALPHA_NUM.length());
			stringBuilder.append(ALPHA_NUM.charAt(charAt));
		}
		return stringBuilder.toString();
	}


	/**
	 * Method for creating a random number
	 *
	 * @return number built from 4 random digits
	 */
	public static int randomPinNumber()
	{
		String NUM = "0123456789";

		int length = 4;
		Random rand = new Random();
		StringBuilder stringBuilder = new StringBuilder(length);
		for (int i = 0; i < length; i++)
		{
			int charAt = rand.nextInt(NUM.length());
			stringBuilder.append(NUM.charAt(charAt));
		}
		// Leading zeros vanish on parsing, so "0042" gives 42; the result lies in 0 to 9999.
		return Integer.parseInt(stringBuilder.toString());
	}

}
