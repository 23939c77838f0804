/*
 * Robolectric tests for the app's pickers and the screens they lead to: the photo picker filling
 * the editor's slides, the editor's back button returning to the picker, the music picker choosing
 * or keeping a track, and the movie player. Each test first writes its files to disk, then builds
 * each activity with Robolectric. Robolectric only records started intents and requested results,
 * so the tests pass them to the next activity by hand. Tracks registered with addTrack must exist
 * before an editor is set up.
 */
package com.valrerex.microfilm.photo.slideshow.music.videoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.effctsphotovideoaudio.audiorelated.EffctsMusicSelect;

import efrfctssmaker.movie.albums.photosalbums.AllMusicSelectImageActivity;
import efrfctssmaker.movie.albums.photosalbums.AndroidView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PickersTest extends AppTestBase {

    @Test
    public void startPicksPhotosAndOpensEditor() throws Exception {
        File pictures = publicFolder(Environment.DIRECTORY_PICTURES);
        for (int i = 0; i < 3; i++) {
            writePhoto(new File(pictures, "photo_" + (i + 1) + ".jpg"), PHOTO_COLORS[i]);
        }
        // A non-photo file sits beside the three photos; the count of 3 below shows the picker
        // leaves it out.
        Files.write(new File(pictures, "notes.txt").toPath(), new byte[]{1});

        Activity picker = startLauncher();
        assertTrue(picker instanceof AllMusicSelectImageActivity);
        assertEquals(3, ((AllMusicSelectImageActivity) picker).getListAdapter().getCount());
        // Picks list positions 0 and 2. The checks below show the picks are copied byte for byte
        // into tmp as frames numbered from 1 in pick order: photo_1 becomes frame_00001 and
        // photo_3 becomes frame_00002.
        Intent editorIntent = pickPhotos(picker, 0, 2);

        File tmp = new File(appFolder(), "tmp");
        assertArrayEquals(Files.readAllBytes(new File(pictures, "photo_1.jpg").toPath()),
                Files.readAllBytes(new File(tmp, "frame_00001.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(pictures, "photo_3.jpg").toPath()),
                Files.readAllBytes(new File(tmp, "frame_00002.jpg").toPath()));
        assertEquals(2, tmp.list().length);
        assertTrue(new File(appFolder(), "music/theme_music_1.mp3").length() > 0);

        assertEquals(PhotoMusicVideoMaker.class.getName(), editorIntent.getComponent().getClassName());
        // Registered before setup so the editor finds the theme track's length when it starts.
        addTrack(appFolder() + "/music/theme_music_1.mp3", TRACK_MS);
        PhotoMusicVideoMaker editor = Robolectric.buildActivity(PhotoMusicVideoMaker.class,
                editorIntent).setup().get();
        assertEquals(2, editor.slideBitmaps.size());
        // The right-hand time label is the slide total: 2 slides of 2 s each (see SaveTest) give 4
        // s, "00:04".
        assertEquals("00:04", ((TextView) editor.findViewById(R.id.tv_seek_right)).getText().toString());
    }

    @Test
    public void backDeletesSlidesButCropsAndReopensPicker() throws Exception {
        PhotoMusicVideoMaker editor = startEditor(3);
        File tmp = new File(appFolder(), "tmp");
        // A crop file in tmp checks that back removes only the slide frames.
        writePhoto(new File(tmp, "crop_1.jpg"), PHOTO_COLORS[0]);

        tap(editor.rippleBack);

        assertArrayEquals(new String[]{"crop_1.jpg"}, tmp.list());
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(AllMusicSelectImageActivity.class.getName(), back.getComponent().getClassName());
        // The reopened picker expects a "scaletype" extra, and it again lists the three photos the
        // editor was started with.
        assertTrue(back.hasExtra("scaletype"));
        AllMusicSelectImageActivity picker = Robolectric.buildActivity(
                AllMusicSelectImageActivity.class, back).setup().get();
        assertEquals(3, picker.getListAdapter().getCount());
    }

    @Test
    public void musicPickerSetsTheTrackAndRemoveTakesItOut() throws Exception {
        File music = publicFolder(Environment.DIRECTORY_MUSIC);
        Files.write(new File(music, "a_song.mp3").toPath(), new byte[]{1});
        File second = new File(music, "b_song.mp3");
        Files.write(second.toPath(), new byte[]{2});
        // Only b_song gets a registered length, 7000 ms, which later becomes the seek bar's
        // maximum.
        addTrack(second.getPath(), 7000);
        PhotoMusicVideoMaker editor = startEditor(2);

        // back in the music picker keeps the track
        editor.btnAddMusic.performClick();
        // Request code 912356 marks the music pick among the editor's results.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(912356, request.requestCode);
        EffctsMusicSelect musicPicker = Robolectric.buildActivity(EffctsMusicSelect.class,
                request.intent).setup().get();
        musicPicker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(musicPicker).getResultCode());
        // A cancelled result with no data must leave the default "Music #1" track in place.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Music #1", editor.tvMusicName.getText().toString());

        editor.btnAddMusic.performClick();
        request = shadowOf(editor).getNextStartedActivityForResult();
        musicPicker = Robolectric.buildActivity(EffctsMusicSelect.class, request.intent).setup().get();
        ListView list = musicPicker.getListView();
        assertEquals(2, list.getCount());
        // Position 1 is b_song, so a_song is listed before it; no item view is needed to fire the
        // click.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertTrue(musicPicker.isFinishing());
        assertEquals(second.getAbsolutePath(),
                shadowOf(musicPicker).getResultIntent().getStringExtra("audiopath"));
        // The picker's own result code and intent are forwarded, so the editor reads "audiopath"
        // from them.
        shadowOf(editor).receiveResult(request.intent, shadowOf(musicPicker).getResultCode(),
                shadowOf(musicPicker).getResultIntent());
        assertEquals("b_song.mp3", editor.tvMusicName.getText().toString());
        assertEquals(7000, editor.seekBarMusic.getMax());
        // The add button is hidden while a track is set.
        assertEquals(View.GONE, editor.btnAddMusic.getVisibility());

        // Removing the track hides the music row, shows the add button again and turns the
        // device-wide music flag off.
        editor.btnRemoveMusic.performClick();
        assertEquals(View.GONE, editor.llMusicView.getVisibility());
        assertEquals(View.VISIBLE, editor.btnAddMusic.getVisibility());
        assertFalse(DeviceManager.isMusicEnabled());
    }

    @Test
    public void playerPlaysTheMovieItIsGiven() {
        // Only the path is checked, so the movie file need not exist.
        String movie = new File(appFolder(), "My Movie.mp4").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidView.class)
                .putExtra("videourl", movie).putExtra("fromactivity", "show");
        AndroidView player = Robolectric.buildActivity(AndroidView.class, intent).setup().get();

        // The player places its VideoView directly as the content view's first child.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(movie, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }
}
