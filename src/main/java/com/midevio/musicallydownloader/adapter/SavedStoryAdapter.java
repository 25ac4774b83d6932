/*
 * Reuses RecentStoryAdapter's grid and binding unchanged and only adapts the listener type. An
 * anonymous ResultListener forwards each tap and long press, with the same position and path, to
 * the StatusListener given.
 */
package com.midevio.musicallydownloader.adapter;

import android.app.Activity;
import android.content.Context;

import com.midevio.musicallydownloader.listeners.ResultListener;
import com.midevio.musicallydownloader.listeners.StatusListener;

import java.util.ArrayList;

/**
 * The same grid as RecentStoryAdapter, handing taps and long presses to a StatusListener.
 */
public class SavedStoryAdapter extends RecentStoryAdapter {

    public SavedStoryAdapter(ArrayList<Object> stories, Context context, Activity activity, final StatusListener listener) {
        // The wrapper is built before super runs, so the parent only ever holds the wrapper and
        // never the StatusListener itself.
        super(stories, context, activity, new ResultListener() {
            @Override
            public void onItemClick(int position, String videoUrl) {
                listener.onItemClick(position, videoUrl);
            }

            @Override
            public void onItemLongClick(int position, String videoUrl) {
                listener.onItemLongClick(position, videoUrl);
            }
        });
    }
}
