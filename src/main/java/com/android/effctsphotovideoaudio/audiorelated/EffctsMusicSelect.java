/*
 * Lists the .mp3 files found directly in the public Music folder and returns the tapped one to the
 * caller. onCreate fills tracks and the displayed names in the same order, so a list position
 * indexes both, and onListItemClick relies on that to find the File behind a tap.
 */
package com.android.effctsphotovideoaudio.audiorelated;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The music picker: lists the .mp3 files of the public Music folder by name. A tap returns
 * RESULT_OK with "audiopath" and "audioname"; back returns RESULT_CANCELED.
 */
public class EffctsMusicSelect extends ListActivity {
    /**
     * Kept in step with the adapter's names: list position i is tracks.get(i).
     */
    ArrayList<File> tracks = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> names = new ArrayList<String>();
        // listFiles gives null when the folder is missing or unreadable, and the list then stays
        // empty.
        File[] files = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC).listFiles();
        if (files != null) {
            // Files sort by path name, so the list shows the tracks in name order.
            Arrays.sort(files);
            for (File file : files) {
                // Lower-casing with Locale.US lets "SONG.MP3" match too, whatever the device's
                // language.
                if (file.getName().toLowerCase(Locale.US).endsWith(".mp3")) {
                    tracks.add(file);
                    names.add(file.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent data = new Intent();
        data.putExtra("audiopath", tracks.get(position).getAbsolutePath());
        data.putExtra("audioname", tracks.get(position).getName());
        setResult(RESULT_OK, data);
        finish();
    }
}
