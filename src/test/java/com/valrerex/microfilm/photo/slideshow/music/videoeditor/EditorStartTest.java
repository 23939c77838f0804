/*
 * Robolectric tests that go from the launcher through the photo picker into the editor, then check
 * the editor's starting state and its tab switching. startEditor writes the photos, ticks them,
 * taps Done, registers the default track's length and waits for the frame thumbnails before any
 * assertion runs.
 */
package com.valrerex.microfilm.photo.slideshow.music.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorStartTest extends AppTestBase {

    @Test
    public void editorOpensOnItsSlides() throws Exception {
        // Three photos ticked means three slides.
        PhotoMusicVideoMaker editor = startEditor(3);

        assertEquals(3, editor.slideBitmaps.size());
        // frame_00001.jpg is the first photo picked
        assertTrue(near(PHOTO_COLORS[0], shown(editor.ivPreview).getPixel(80, 60), 8));
        // Each slide lasts 2 s by default, so three slides give the 00:06 total.
        assertEquals("2", ((TextView) editor.findViewById(R.id.tv_sec_two)).getText().toString());
        assertEquals("00:06", ((TextView) editor.findViewById(R.id.tv_seek_right)).getText().toString());
        // The editor opens on the Music tab, so its controls and indicator show while Time's
        // controls are hidden.
        assertEquals(View.VISIBLE, editor.llMusicControl.getVisibility());
        assertEquals(View.VISIBLE, editor.viewMusicIndicator.getVisibility());
        assertEquals(View.GONE, editor.llTimeControl.getVisibility());
        // the default track is prepared: its length sets the start-offset bar
        assertEquals(TRACK_MS, editor.seekBarMusic.getMax());
        assertEquals("Music #1", editor.tvMusicName.getText().toString());
        // the track shows and Add is hidden until Remove
        assertEquals(View.VISIBLE, editor.llMusicView.getVisibility());
        assertEquals(View.GONE, editor.btnAddMusic.getVisibility());
        // With no custom frames in the files folder, the strip holds only the asset frames, in
        // asset order.
        assertEquals(3, editor.llFrameList.getChildCount());
        assertEquals("assets://frames/frame_1.png", editor.frameItems.get(0).path);
    }

    @Test
    public void eachTabShowsOnlyItsControlsAndIndicator() throws Exception {
        PhotoMusicVideoMaker editor = startEditor(2);
        // The three arrays are parallel: index tab picks a button, its controls and its indicator.
        View[] tabs = {editor.btnTime, editor.btnMusic, editor.btnFrame, editor.btnEffects};
        View[] controls = {editor.llTimeControl, editor.llMusicControl, editor.llFrameControl,
                editor.llEffectsControl};
        View[] indicators = {editor.viewTimeIndicator, editor.viewMusicIndicator,
                editor.viewFrameIndicator, editor.viewEffectsIndicator};

        for (int tab = 0; tab < tabs.length; tab++) {
            // The Effects strip fills in the background, so it goes through openEffects, which
            // waits for all 15 entries.
            if (tabs[tab] == editor.btnEffects) {
                openEffects(editor);
            } else {
                tabs[tab].performClick();
            }
            for (int other = 0; other < tabs.length; other++) {
                // Hidden controls are GONE and take no space, while hidden indicators are
                // INVISIBLE and keep their place in the tab row.
                assertEquals(other == tab ? View.VISIBLE : View.GONE, controls[other].getVisibility());
                assertEquals(other == tab ? View.VISIBLE : View.INVISIBLE,
                        indicators[other].getVisibility());
            }
        }
    }
}
