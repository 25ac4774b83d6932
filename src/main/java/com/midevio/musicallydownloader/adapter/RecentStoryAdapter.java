/*
 * Shows one video thumbnail per path in a RecyclerView and reports taps and long presses to a
 * ResultListener. The adapter reads the list it was handed, or the one updateStories hands it, on
 * every bind and count. Whoever owns that list must keep it and the adapter in step through the
 * notify calls. Each element must be a String path.
 */
package com.midevio.musicallydownloader.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.listeners.ResultListener;

import java.util.ArrayList;

/**
 * Grid of video files, one thumbnail per path. A tap and a long press hand the item's position and
 * path to the listener.
 */
public class RecentStoryAdapter extends RecyclerView.Adapter<RecentStoryAdapter.StoryHolder> {

    /**
     * Elements are cast to String on bind, so any other type throws ClassCastException there
     * rather than here.
     */
    private ArrayList<Object> stories;
    private final Context context;
    private final ResultListener listener;

    public RecentStoryAdapter(ArrayList<Object> stories, Context context, Activity activity, ResultListener listener) {
        this.stories = stories;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Adopts the given list itself, so a later removal from it shows after notifyItemRemoved.
     */
    public void updateStories(ArrayList<Object> stories) {
        this.stories = stories;
        notifyDataSetChanged();
    }

    @Override
    public StoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoryHolder(LayoutInflater.from(context).inflate(R.layout.item_story, parent, false));
    }

    @Override
    public void onBindViewHolder(final StoryHolder holder, int position) {
        final String path = (String) stories.get(position);
        // createVideoThumbnail returns null when no frame can be read from the file, which leaves
        // the image empty.
        holder.thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time instead of capturing position, so the
                // listener gets the item's current index after an earlier item is removed. It is
                // NO_POSITION (-1) while a change is pending layout. The path is the one bound.
                listener.onItemClick(holder.getAdapterPosition(), path);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(holder.getAdapterPosition(), path);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Size of the current list, which bounds the positions onBindViewHolder is asked to bind.
        return stories.size();
    }

    static class StoryHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail;

        StoryHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding only swaps the bitmap.
            thumbnail = itemView.findViewById(R.id.thumbnail_imageView);
        }
    }
}
