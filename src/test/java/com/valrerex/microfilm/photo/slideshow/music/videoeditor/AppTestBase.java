package com.valrerex.microfilm.photo.slideshow.music.videoeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.andexert.library.RippleView;
import com.android.frames.util.FrameGlobals;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does under Robolectric: photos in the public Pictures folder, the
 * launcher activity from the manifest, photos ticked, Done, then the editor it asks for.
 */
abstract class AppTestBase {
    /** The colours of the photos put in Pictures, in their list order. */
    static final int[] PHOTO_COLORS = {Color.rgb(170, 90, 70), Color.rgb(40, 170, 70),
            Color.rgb(50, 80, 210), Color.rgb(230, 200, 40), Color.rgb(160, 40, 200)};
    static final int TRACK_MS = 10000;

    @Before
    public void resetProcessState() {
        // What a new process starts with; these statics outlive one test's activities.
        FrameGlobals.selectedFrame = -1;
        FrameGlobals.frameAdded = false;
    }

    static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), "SlideshowMaker");
    }

    static File publicFolder(String type) {
        File folder = Environment.getExternalStoragePublicDirectory(type);
        folder.mkdirs();
        return folder;
    }

    static void writePhoto(File file, int color) throws IOException {
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /** Starts the activity the manifest names as launcher. */
    static Activity startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Ticks the given positions of the photo picker and taps Done; returns what it started. */
    static Intent pickPhotos(Activity picker, int... positions) {
        ListView list = picker.findViewById(android.R.id.list);
        for (int position : positions) {
            list.performItemClick(null, position, list.getItemIdAtPosition(position));
        }
        picker.findViewById(R.id.btn_done).performClick();
        return shadowOf(picker).getNextStartedActivity();
    }

    /** Tells Robolectric's media player the length of a track, as a real file would. */
    static void addTrack(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** From the launcher: the given number of photos, all ticked, Done, the editor started. */
    static PhotoMusicVideoMaker startEditor(int photos) throws Exception {
        File pictures = publicFolder(Environment.DIRECTORY_PICTURES);
        int[] positions = new int[photos];
        for (int i = 0; i < photos; i++) {
            writePhoto(new File(pictures, "photo_" + (i + 1) + ".jpg"), PHOTO_COLORS[i]);
            positions[i] = i;
        }
        Intent editorIntent = pickPhotos(startLauncher(), positions);
        addTrack(appFolder() + "/music/theme_music_1.mp3", TRACK_MS);
        final PhotoMusicVideoMaker editor = Robolectric.buildActivity(PhotoMusicVideoMaker.class,
                editorIntent).setup().get();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // the image loader has shown every frame thumbnail
                for (LinearLayout border : editor.frameBorders) {
                    if (((ImageView) border.getChildAt(0)).getDrawable() == null) {
                        return false;
                    }
                }
                return editor.frameBorders.size() == editor.frameItems.size()
                        && editor.frameItems.size() > 0;
            }
        });
        return editor;
    }

    /** Taps the Effects tab and waits until Default and the 14 effects are in the strip. */
    static void openEffects(final PhotoMusicVideoMaker editor) throws InterruptedException {
        editor.btnEffects.performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return editor.llEffectList.getChildCount() == 15
                        && !editor.effectProgressDialog.isShowing();
            }
        });
    }

    /** Runs the main looper until the condition holds, while background tasks run for real. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A tap on a RippleView: its listener fires once the ripple has been drawn to its end. */
    static void tap(RippleView ripple) {
        ripple.animateRipple(1f, 1f);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200; i++) {
            ripple.draw(canvas);
        }
    }

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** True when two colours differ by at most the tolerance in each channel. */
    static boolean near(int expected, int actual, int tolerance) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance;
    }
}
