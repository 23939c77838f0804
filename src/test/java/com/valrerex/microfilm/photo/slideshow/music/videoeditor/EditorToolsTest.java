/*
 * Robolectric tests of the editor's tools: the seconds-per-slide bar, preview playback with music,
 * asset and custom frames, and the effects strip. Private helpers (readFrameRect, getFrameRect)
 * are reached by reflection on an editor that was built but never created. Custom frame folders
 * are written under the app's files/VideoFrame before startEditor, so the editor lists them.
 * Colours are compared through near with small tolerances, because JPEG and scaling shift pixel
 * values slightly.
 */
package com.valrerex.microfilm.photo.slideshow.music.videoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.frames.util.FrameGlobals;
import com.android.frames.util.FrameItem;
import com.android.frames.util.FrameRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest extends AppTestBase {
    /**
     * Colours of a selected frame border, an unselected one and a selected effect border, read
     * from the top-left pixel of each background.
     */
    static final int FRAME_SELECT = Color.rgb(0xFF, 0x98, 0x00);
    static final int FRAME_UNSELECT = Color.rgb(0x61, 0x61, 0x61);
    static final int EFFECT_SELECTED = Color.rgb(0xE9, 0x1E, 0x63);

    @Test
    public void timeSeekBarSetsSecondsPerSlideAndTotal() throws Exception {
        PhotoMusicVideoMaker editor = startEditor(3);
        editor.btnTime.performClick();
        TextView seconds = editor.findViewById(R.id.tv_sec_two);

        // The slide length is progress + 2 s: progress 4 gives 6 s, and three slides at 6 s give
        // 18 s, or 18000 ms.
        editor.seekTimer.setProgress(4);
        assertEquals("6", seconds.getText().toString());
        assertEquals("00:18", editor.tvTotalTime.getText().toString());
        assertEquals(18000, editor.totalDurationMs);

        // 15 s per slide times three slides gives the 00:45 total.
        editor.seekTimer.setProgress(editor.seekTimer.getMax());
        assertEquals("15", seconds.getText().toString());
        assertEquals("00:45", editor.tvTotalTime.getText().toString());
    }

    @Test
    public void previewPlaysSlidesInTurnWithMusicAndStops() throws Exception {
        PhotoMusicVideoMaker editor = startEditor(3);
        // A tap at half the bar's width sets a non-zero music start offset, from which playback
        // begins.
        touchAt(editor.seekBarMusic, 0.5f);
        int offset = editor.musicStartTime;
        assertTrue(offset > 0);

        editor.btnPreview.performClick();
        assertTrue(editor.mediaPlayer.isPlaying());
        List<Bitmap> shownSlides = new ArrayList<Bitmap>();
        shownSlides.add(shown(editor.ivPreview));
        int played = -1;
        // Running one main-looper task at a time catches each slide change. At most 2000 tasks
        // run, and the loop stops once three different bitmaps have been seen.
        for (int i = 0; i < 2000 && shownSlides.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Bitmap now = shown(editor.ivPreview);
            // Compared by identity: a new slide means a different Bitmap object in the preview.
            if (now != shownSlides.get(shownSlides.size() - 1)) {
                shownSlides.add(now);
                if (shownSlides.size() == 2) {
                    // The player position minus the start offset is how long the music had played
                    // when the second slide appeared.
                    played = editor.mediaPlayer.getCurrentPosition() - offset;
                }
            }
        }
        // the slides play once each, in the order the photos were picked
        assertEquals(3, shownSlides.size());
        for (int slide = 0; slide < 3; slide++) {
            assertTrue(near(PHOTO_COLORS[slide], centre(shownSlides.get(slide)), 8));
        }
        // the music had played one slide's 2 s from its start offset when the second one showed
        assertTrue(String.valueOf(played), played >= 1900 && played <= 2200);
        // the progress bar follows a real-time timer
        Thread.sleep(350);
        // The sleep lets the real-time timer fire; up to 50 tasks then run until its posted update
        // moves the bar.
        for (int i = 0; i < 50 && editor.seekVideo.getProgress() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(editor.seekVideo.getProgress() > 0);

        // A second tap stops playback, rewinds the progress bar and shows the first slide again.
        editor.btnPreview.performClick();
        assertFalse(editor.isPlaying);
        assertFalse(editor.mediaPlayer.isPlaying());
        assertEquals(0, editor.seekVideo.getProgress());
        assertSame(shownSlides.get(0), shown(editor.ivPreview));
    }

    @Test
    public void previewWithNoSlidesDoesNotCrash() throws Exception {
        addTrack(appFolder() + "/music/theme_music_1.mp3", TRACK_MS);
        // Built with no intent, so the picker is skipped and the editor has no slides.
        PhotoMusicVideoMaker editor = Robolectric.buildActivity(PhotoMusicVideoMaker.class).setup().get();
        assertTrue(editor.slideBitmaps.isEmpty());

        editor.btnPreview.performClick();
        // Draining the looper runs anything the tap posted before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isPlaying);
        assertEquals(0, editor.seekVideo.getProgress());
    }

    @Test
    public void assetFrameShowsOverPreviewAndClearRemovesIt() throws Exception {
        PhotoMusicVideoMaker editor = startEditor(2);
        editor.btnFrame.performClick();

        // Tapping the first thumbnail selects asset frame 0 and records it in the shared
        // FrameGlobals.selectedFrame.
        editor.frameThumbs.get(0).performClick();
        assertEquals(0, FrameGlobals.selectedFrame);
        assertTrue(near(FRAME_SELECT, background(editor.frameBorders.get(0)), 2));
        assertTrue(near(FRAME_UNSELECT, background(editor.frameBorders.get(1)), 2));
        // frame_1.png has a red border
        assertTrue(near(Color.RED, shown(editor.ivSlideFrame).getPixel(2, 2), 2));

        editor.btnClearFrame.performClick();
        assertEquals(-1, FrameGlobals.selectedFrame);
        assertNull(shown(editor.ivSlideFrame));
        assertTrue(near(FRAME_UNSELECT, background(editor.frameBorders.get(0)), 2));
        // With the frame cleared, the preview fills its parent again instead of a frame's window.
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, editor.ivPreview.getLayoutParams().width);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, editor.ivPreview.getLayoutParams().height);
    }

    @Test
    public void customFrameFitsPreviewIntoItsWindow() throws Exception {
        // dimen.txt holds left, top, right and bottom margins in percent; "window" gets 10 5 10
        // 15, while "plain" gets none.
        File frames = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VideoFrame");
        writeFrame(new File(frames, "window"), "10 5 10 15");
        writeFrame(new File(frames, "plain"), null);
        PhotoMusicVideoMaker editor = startEditor(2);
        // The three asset frames plus the two custom ones.
        assertEquals(5, editor.frameItems.size());

        editor.frameThumbs.get(frameIndex(editor, "window")).performClick();
        // Margins are percentages of the frame side: at 1080, left 108, top 54, width 1080 - 108 -
        // 108 = 864 and height 1080 - 54 - 162 = 864.
        int side = editor.frameSize;
        FrameLayout.LayoutParams window = (FrameLayout.LayoutParams) editor.ivPreview.getLayoutParams();
        assertEquals(side * 10 / 100, window.leftMargin);
        assertEquals(side * 5 / 100, window.topMargin);
        assertEquals(side - side * 10 / 100 - side * 10 / 100, window.width);
        assertEquals(side - side * 5 / 100 - side * 15 / 100, window.height);
        // The custom frame's yellow image is drawn over the preview.
        assertTrue(near(Color.YELLOW, shown(editor.ivSlideFrame).getPixel(1, 1), 2));

        // without dimen.txt the preview keeps the whole frameWidth square
        editor.frameThumbs.get(frameIndex(editor, "plain")).performClick();
        FrameLayout.LayoutParams square = (FrameLayout.LayoutParams) editor.ivPreview.getLayoutParams();
        assertEquals(FrameGlobals.frameWidth, square.width);
        assertEquals(FrameGlobals.frameWidth, square.height);
    }

    @Test
    public void effectsStripAppliesEachFilterToTheFirstSlide() throws Exception {
        PhotoMusicVideoMaker editor = startEditor(2);
        openEffects(editor);
        // Position 0 of the strip is Default, and positions 1 to 14 follow effectNames from index
        // 0.
        assertEquals("Default", label(editor, 0));
        for (int i = 1; i <= 14; i++) {
            assertEquals(editor.effectNames[i - 1], label(editor, i));
        }

        Bitmap slide = editor.slideBitmaps.get(0);
        int original = centre(slide);
        Set<Integer> filtered = new HashSet<Integer>();
        // Every filter must change the centre pixel, and the set of 14 distinct colours shows that
        // no two filters give the same result on this slide.
        for (int i = 1; i <= 14; i++) {
            editor.effectThumbs.get(i).performClick();
            int color = centre(shown(editor.ivPreview));
            assertNotEquals(editor.effectNames[i - 1], original, color);
            filtered.add(color);
        }
        assertEquals(14, filtered.size());

        // Position 5 is effectNames[4]; a greyscale result has red, green and blue within 1 of
        // each other.
        editor.effectThumbs.get(5).performClick();
        assertEquals("Inkwell", label(editor, 5));
        int grey = centre(shown(editor.ivPreview));
        assertTrue(near(Color.rgb(Color.red(grey), Color.red(grey), Color.red(grey)), grey, 1));
        assertTrue(near(EFFECT_SELECTED, background(editor.effectBorders.get(5)), 2));

        // Default shows the original slide bitmap itself, not a filtered copy.
        editor.effectThumbs.get(0).performClick();
        assertSame(slide, shown(editor.ivPreview));
    }

    @Test
    public void readFrameRectTakesMarginsInPercentOfFrameWidth() throws Exception {
        // The editor below is only built, not created, so the frame side it would normally set is
        // given here.
        FrameGlobals.frameWidth = 1080;
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VideoFrame/gold");
        writeFrame(folder, "10 5 10 15");
        // readFrameRect is private, so it is reached by reflection.
        Method readFrameRect = PhotoMusicVideoMaker.class.getDeclaredMethod("readFrameRect", FrameItem.class);
        readFrameRect.setAccessible(true);
        PhotoMusicVideoMaker editor = Robolectric.buildActivity(PhotoMusicVideoMaker.class).get();

        FrameRect rect = (FrameRect) readFrameRect.invoke(editor,
                new FrameItem("file://" + folder + "/frame.png", "gold", true));
        assertArrayEquals(new int[]{108, 54, 864, 864}, new int[]{rect.left, rect.top, rect.width, rect.height});

        // Without dimen.txt the window is the whole 1080 square, with no margins.
        new File(folder, "dimen.txt").delete();
        rect = (FrameRect) readFrameRect.invoke(editor,
                new FrameItem("file://" + folder + "/frame.png", "gold", true));
        assertArrayEquals(new int[]{0, 0, 1080, 1080}, new int[]{rect.left, rect.top, rect.width, rect.height});
    }

    @Test
    public void getFrameRectIsNullWithoutAFrame() throws Exception {
        Method getFrameRect = PhotoMusicVideoMaker.class.getDeclaredMethod("getFrameRect", int.class, int.class);
        getFrameRect.setAccessible(true);
        PhotoMusicVideoMaker editor = Robolectric.buildActivity(PhotoMusicVideoMaker.class).get();

        // With no frame selected there is no rect; with index 2 the rect spans the full 1080 x
        // 1080 passed in.
        FrameGlobals.selectedFrame = -1;
        assertNull(getFrameRect.invoke(editor, 1080, 1080));
        FrameGlobals.selectedFrame = 2;
        FrameRect rect = (FrameRect) getFrameRect.invoke(editor, 1080, 1080);
        assertArrayEquals(new int[]{0, 0, 1080, 1080}, new int[]{rect.left, rect.top, rect.width, rect.height});
    }

    @Test
    public void parseIntsTurnsABadTokenIntoMinusOne() {
        PhotoMusicVideoMaker editor = Robolectric.buildActivity(PhotoMusicVideoMaker.class).get();
        // Tokens are split on spaces, and any token that is not a whole number, such as "x" or
        // "7.5", becomes -1 in its own position.
        assertArrayEquals(new int[]{10, -1, 5, -1}, editor.parseInts("10 x 5 7.5"));
    }

    /** A tap at a fraction of the view's width, as a finger would make it. */
    static void touchAt(View view, float fraction) {
        // The tap lands at the given fraction of the view's laid-out width, halfway down.
        float x = view.getWidth() * fraction;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, as a finger tap would make.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A custom frame folder: a yellow frame.png and, when given, its dimen.txt. */
    static void writeFrame(File folder, String dimen) throws Exception {
        folder.mkdirs();
        // A 100 x 100 solid yellow PNG stands in as the frame image.
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.YELLOW);
        FileOutputStream out = new FileOutputStream(new File(folder, "frame.png"));
        frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A null dimen leaves out dimen.txt, which gives a frame with no window.
        if (dimen != null) {
            Files.write(new File(folder, "dimen.txt").toPath(), dimen.getBytes());
        }
    }

    static int frameIndex(PhotoMusicVideoMaker editor, String name) {
        for (int i = 0; i < editor.frameItems.size(); i++) {
            if (editor.frameItems.get(i).name.equals(name)) {
                return i;
            }
        }
        // Fails the test with the name of the missing frame.
        throw new AssertionError("no frame " + name);
    }

    static int background(View view) {
        // Borders are drawn as bitmap backgrounds, so their colour is read from pixel (0, 0).
        return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0);
    }

    static String label(PhotoMusicVideoMaker editor, int position) {
        // The effect's label is the tvEffectName text inside the thumbnail at that strip position.
        return ((TextView) editor.effectThumbs.get(position).findViewById(R.id.tvEffectName))
                .getText().toString();
    }
}
