/*
 * Lists the .jpg and .png images of the public Pictures folder as a multiple-choice list. Done
 * runs writeSlides, which clears earlier slides from the app folder's tmp, copies each ticked
 * image there as a numbered slide, and puts the default track under music when it is absent. Only
 * when at least one slide was written does it start PhotoMusicVideoMaker, passing on the
 * "scaletype" extra this activity was started with. images and the adapter's names share
 * positions, so a checked position maps straight to its file.
 */
package efrfctssmaker.movie.albums.photosalbums;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valrerex.microfilm.photo.slideshow.music.videoeditor.PhotoMusicVideoMaker;
import com.valrerex.microfilm.photo.slideshow.music.videoeditor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The photo picker and the app's launcher. It lists the images in the public Pictures folder;
 * Done copies the ticked ones, in list order, to the app folder's tmp as frame_00001.jpg,
 * frame_00002.jpg ... and opens the editor on them.
 */
public class AllMusicSelectImageActivity extends ListActivity {
    /**
     * Same order as the displayed names; checked position i is images.get(i).
     */
    ArrayList<File> images = new ArrayList<File>();
    String appFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        // Root for both the tmp slide folder and the music folder used by writeSlides.
        appFolder = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name);

        ArrayList<String> names = new ArrayList<String>();
        File[] files = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            // Sorting by path fixes the list order, which becomes the slide order.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                if (name.endsWith(".jpg") || name.endsWith(".png")) {
                    images.add(file);
                    names.add(file.getName());
                }
            }
        }
        // Multiple-choice mode makes the list record ticks, which writeSlides reads back with
        // getCheckedItemPositions.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, names));

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing ticked no slides are written and the picker stays open.
                if (writeSlides() > 0) {
                    Intent intent = new Intent(AllMusicSelectImageActivity.this,
                            PhotoMusicVideoMaker.class);
                    // The editor gets whatever "scaletype" this activity was given, null when
                    // absent.
                    intent.putExtra("scaletype", getIntent().getStringExtra("scaletype"));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Replaces the slides in tmp with the ticked images and puts the editor's default track in
     * place when it is missing. Returns the number of slides written.
     */
    private int writeSlides() {
        File tmp = new File(appFolder, "tmp");
        tmp.mkdirs();
        // Removing the files the editor's FrameFilenameFilter accepts keeps a shorter pick from
        // inheriting slides of an earlier, longer one.
        for (File old : tmp.listFiles(new PhotoMusicVideoMaker.FrameFilenameFilter())) {
            old.delete();
        }
        // Positions never ticked read as false.
        SparseBooleanArray checked = getListView().getCheckedItemPositions();
        int slide = 0;
        try {
            for (int i = 0; i < images.size(); i++) {
                if (checked.get(i)) {
                    // The counter is raised before the copy, so names start at 1 with no gaps:
                    // ticking positions 0 and 2 gives frame_00001.jpg and frame_00002.jpg.
                    slide++;
                    copy(new FileInputStream(images.get(i)), new File(tmp,
                            "frame_" + String.format(Locale.US, "%05d", slide) + ".jpg"));
                }
            }
            // The default track comes from the assets only when missing, so an existing file is
            // never overwritten.
            File music = new File(appFolder, "music/theme_music_1.mp3");
            if (!music.exists()) {
                music.getParentFile().mkdirs();
                copy(getAssets().open("music/theme_music_1.mp3"), music);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return slide;
    }

    /**
     * Copies in 8 KB chunks until read reports the end of the stream, then closes both streams.
     */
    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        out.close();
        in.close();
    }
}
