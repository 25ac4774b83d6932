package com.midevio.musicallydownloader.listeners;

/**
 * Callback for a tap and a long press on a video item, each with its position and path.
 */
public interface StatusListener {

    void onItemClick(int position, String videoUrl);

    void onItemLongClick(int position, String videoUrl);

}
