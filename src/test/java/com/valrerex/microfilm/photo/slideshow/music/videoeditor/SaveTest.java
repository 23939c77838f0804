/*
 * Robolectric tests of the editor's save flow, checking the written movie with the external ffmpeg
 * and ffprobe programs, which must therefore be on the PATH. save types a name, taps save and
 * polls until the editor posts openVideoRunnable on its handler. pictureAt extracts one frame at a
 * given second, and run collects a program's output and fails on a non-zero exit. The tests then
 * compare stream types, duration and pixel colours against the photos' PHOTO_COLORS. The last test
 * covers the refusals that must leave the disk untouched.
 */
package com.valrerex.microfilm.photo.slideshow.music.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SaveTest extends AppTestBase {

    @Test
    public void saveEncodesTheSlidesWithTheTrackAndSchedulesThePlayer() throws Exception {
        // five photos: the listing order on disk almost surely differs from name order
        PhotoMusicVideoMaker editor = startEditor(5);
        // frame_00000.jpg in tmp is no slide, for every loader
        writePhoto(new File(appFolder(), "tmp/frame_00000.jpg"), Color.GRAY);
        Dialog dialog = openSaveDialog(editor);
        String defaultName = ((EditText) dialog.findViewById(R.id.edStoryName)).getText().toString();
        // The default name is "My Movie", one word, then groups of 2, 4, 2, 2 and 2 digits. The
        // actual name is the failure message.
        assertTrue(defaultName, defaultName.matches("My Movie \\S+ \\d\\d \\d{4} \\d\\d \\d\\d \\d\\d"));
        Bitmap thumb = shown((ImageView) dialog.findViewById(R.id.ivStoryThumb));
        // The thumbnail must show the first photo, within 8 per channel, at pixel (80, 60).
        assertTrue(near(PHOTO_COLORS[0], thumb.getPixel(80, 60), 8));

        File movie = save(editor, dialog, "Holiday");
        assertFalse(dialog.isShowing());
        // With csv=p=0 ffprobe prints one codec type per line, so the list holds the stream order:
        // video first, then audio.
        assertEquals(Arrays.asList("video", "audio"), run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type", "-of", "csv=p=0", movie.getPath()));
        // five slides of 2 s
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "csv=p=0", movie.getPath()).get(0));
        // 5 slides × 2 s = 10 s, allowing 0.6 s for encoder rounding.
        assertEquals(10.0, seconds, 0.6);
        // the centre of each slide's slot: every photo once, in the order picked
        for (int slide = 0; slide < 5; slide++) {
            // Seconds 1, 3, 5, 7 and 9 fall mid-slot, so each photo's colour is sampled away from
            // slide changes.
            assertTrue("slide " + slide,
                    near(PHOTO_COLORS[slide], centre(pictureAt(movie, slide * 2 + 1)), 40));
        }
        // The working folder must remain but be empty once the save is done.
        assertEquals(0, new File(appFolder(), "temp").list().length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(movie.getPath()));
    }

    @Test
    public void saveAfterRemovingTheMusicHasNoAudio() throws Exception {
        PhotoMusicVideoMaker editor = startEditor(2);
        editor.btnRemoveMusic.performClick();

        File movie = save(editor, openSaveDialog(editor), "Silent");
        assertEquals(Arrays.asList("video"), run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type", "-of", "csv=p=0", movie.getPath()));
    }

    @Test
    public void saveWithAFrameDrawsTheFrameIntoTheMovie() throws Exception {
        PhotoMusicVideoMaker editor = startEditor(3);
        editor.btnFrame.performClick();
        // Chooses the first frame thumbnail, the one whose red border the check below expects.
        editor.frameThumbs.get(0).performClick();

        File movie = save(editor, openSaveDialog(editor), "Framed");
        // frame_1.png's red border at the edge, each photo in turn inside it (the encoder gives
        // the last image one output frame, so two full slots are sampled)
        for (int slide = 0; slide < 2; slide++) {
            Bitmap frame = pictureAt(movie, slide * 2 + 1);
            // Sampled 4 px in from the left edge at mid height, inside the border.
            assertTrue(near(Color.RED, frame.getPixel(4, frame.getHeight() / 2), 40));
            assertTrue(near(PHOTO_COLORS[slide], centre(frame), 40));
        }
    }

    @Test
    public void saveRefusesAnEmptyOrExistingNameAndWritesNothing() throws Exception {
        PhotoMusicVideoMaker editor = startEditor(2);
        Dialog dialog = openSaveDialog(editor);
        EditText name = dialog.findViewById(R.id.edStoryName);

        name.setText("");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Movie Name.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        File existing = new File(appFolder(), "Taken.mp4");
        // Three bytes, so an overwrite would show as a different length at the end.
        Files.write(existing.toPath(), new byte[]{1, 2, 3});
        name.setText("Taken");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Gives any wrongly started background save time to create the temp folder before the
        // check.
        Thread.sleep(200);
        assertFalse(new File(appFolder(), "temp").exists());
        assertEquals(3, existing.length());
    }

    /** Done: the editor's save dialog. */
    static Dialog openSaveDialog(PhotoMusicVideoMaker editor) {
        // The dialog is read back through Robolectric's latest-dialog record.
        tap(editor.rippleDone);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Saves under the name and waits until the player is scheduled. That runnable ends the
     * process, so it is taken off the queue unrun.
     */
    static File save(final PhotoMusicVideoMaker editor, Dialog dialog, String name) throws Exception {
        ((EditText) dialog.findViewById(R.id.edStoryName)).setText(name);
        dialog.findViewById(R.id.tvSave).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Polled until save posts the player runnable, which marks the encode as finished.
                return editor.handler.hasCallbacks(editor.openVideoRunnable);
            }
        });
        editor.handler.removeCallbacks(editor.openVideoRunnable);
        // This is the same location and ".mp4" suffix the existing-name check tests against.
        return new File(appFolder(), name + ".mp4");
    }

    /** The movie's picture at the given second. */
    static Bitmap pictureAt(File movie, int second) throws Exception {
        File picture = new File(appFolder(), "picture.png");
        // Deleted first so that, if ffmpeg writes nothing, decodeFile returns null instead of a
        // stale frame.
        picture.delete();
        // With -ss before -i ffmpeg seeks in the input, and -frames:v 1 writes a single image.
        run("ffmpeg", "-loglevel", "error", "-y", "-ss", String.valueOf(second), "-i", movie.getPath(),
                "-frames:v", "1", picture.getPath());
        return BitmapFactory.decodeFile(picture.getPath());
    }

    /** Runs a program, returns its output lines. */
    static List<String> run(String... command) throws Exception {
        // Stderr is merged into stdout so errors appear in the returned lines and a full stderr
        // pipe cannot stall the program.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<String>();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Output is drained to end of stream before waitFor, so the child never blocks on a full
        // pipe.
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            lines.add(line);
        }
        // A non-zero exit fails the test, with the program's output as the message.
        assertEquals(lines.toString(), 0, process.waitFor());
        return lines;
    }
}
