/*
 * Copies each row of a VideoProvider cursor into a list of Video objects when constructed;
 * getVideos returns that list, which is empty for a null cursor.
 */
package com.image.tatecoles.pistachioview.Repositor;

import android.database.Cursor;

import com.image.tatecoles.pistachioview.Objects.Video;

import java.util.ArrayList;

public class VideoRepositor {

    ArrayList<Video> videos;

    public VideoRepositor(Cursor cursor) {
        ArrayList<Video> videos = new ArrayList<>();

        if (cursor != null) {
            // Starts at the first row whatever the cursor's position, and leaves the cursor past
            // the last row.
            cursor.moveToFirst();
            for (int i = 0; i < getItemCount(cursor); i++) {
                videos.add(new Video(cursor));
                cursor.moveToNext();
            }
        }
        this.videos = videos;
    }

    public int getItemCount(Cursor cursor) {
        return cursor != null ? cursor.getCount() : 0;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }
}
