package com.valrerex.microfilm.photo.slideshow.music.videoeditor;

import filter.Filter1977;
import filter.FilterAmaro;
import filter.FilterHadson;
import filter.FilterHefe;
import filter.FilterInkwell;
import filter.FilterLomo;
import filter.FilterLordKelvin;
import filter.FilterNashville;
import filter.FilterRise;
import filter.FilterSierra;
import filter.FilterToaster;
import filter.FilterValencia;
import filter.FilterWalden;
import filter.FilterXpRoll;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.android.frames.util.BitmapLoader;
import com.android.frames.util.BitmapScaler;
import com.android.frames.util.FrameGlobals;
import com.android.frames.util.FrameItem;
import com.android.frames.util.FrameRect;
import com.android.effctsphotovideoaudio.audiorelated.EffctsMusicSelect;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import efrfctssmaker.movie.albums.photosalbums.AllMusicSelectImageActivity;
import efrfctssmaker.movie.albums.photosalbums.AndroidView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class PhotoMusicVideoMaker extends Activity implements
        GPUImage.ResponseListener<Bitmap> {
    /**
     * Static, so its value outlives any single instance of this activity. onCreate points it at
     * the bundled theme track in the app folder's music subfolder, and onActivityResult replaces
     * it with the picked track's "audiopath". It is both the MediaPlayer source and the encoder's
     * second input.
     */
    private static String musicPath = null;
    /**
     * Read and cleared only in FrameThumbTask.onPostExecute. When it is true, or
     * FrameGlobals.frameAdded is, the last entry of frameItems becomes the selected frame once the
     * thumbnail list has been rebuilt.
     */
    static Boolean selectLastFrame = false;
    TextView tvSeconds;
    /**
     * Hold time of each slide in whole seconds. onCreate starts it at 2 and the time seek bar sets
     * it to progress + 2, so it ranges from 2 to 15. animateSlide, startPreviewTimer and the
     * duration label all multiply it by 1000.
     */
    int secondsPerSlide;
    /**
     * Number of slides decoded in onCreate. Only onCreate and the time seek bar use it, to
     * recompute totalDurationMs.
     */
    int slideCount;
    ImageButton btnTime, btnMusic, btnFrame, btnEffects;
    View viewTimeIndicator, viewMusicIndicator, viewFrameIndicator, viewEffectsIndicator;
    LinearLayout llTimeControl, llMusicControl, llFrameControl, llEffectsControl;
    SeekBar seekBarMusic;
    TextView tvMusicStart;
    TextView tvMusicName;
    ImageButton btnRemoveMusic, btnAddMusic;
    /**
     * Kept as a field because its own doInBackground checks frameThumbTask.isCancelled() before
     * posting each thumbnail.
     */
    FrameThumbTask frameThumbTask;
    LinearLayout llFrameList;
    /**
     * Position of the selected thumbnail in effectThumbs, where 0 is the unfiltered "Default"
     * entry. response() compares against it to highlight the matching thumbnail while the list is
     * built.
     */
    int selectedEffectIndex;
    ArrayList<String> slidePaths;
    private ImageLoader imageLoader;
    private InterstitialAd interstitialAd;
    /**
     * Set in EffectThumbTask.onPreExecute; response() builds a thumbnail only while it is true.
     */
    private boolean loadingEffects;
    LinearLayout llEffectList;
    /**
     * Frame thumbnails in the same order as frameItems and frameBorders, so the index of a clicked
     * view is also the index of its FrameItem. FrameThumbTask.onPreExecute recreates the list.
     */
    ArrayList<LinearLayout> frameThumbs;
    /**
     * Asset paths under "frames", each already prefixed with the folder by listAssets, e.g.
     * "frames/x.png".
     */
    String assetFrames[];
    ImageButton btnClearFrame;
    int frameCounter;
    RippleView rippleBack, rippleDone;
    /**
     * Effect thumbnail views. Index 0 is the default entry from addDefaultEffectThumb, and any
     * index j > 0 pairs with filters.get(j - 1).
     */
    ArrayList<LinearLayout> effectThumbs;
    ProgressDialog effectProgressDialog;
    Context context;
    DisplayImageOptions frameThumbOptions;
    DisplayImageOptions fullImageOptions;
    ImageButton btnPreview;
    FrameLayout flPreview;
    ImageView ivSlideFrame;
    ImageView ivPreview;
    /**
     * Edge length applyCustomFrame uses for the preview window: frameWidth minus 15/480 of it. On
     * a 1080 px wide screen, 1080 * 15 / 480 is 33 in integer math, giving 1047.
     */
    int frameSize;
    SeekBar seekVideo;
    /**
     * Preview length in milliseconds: secondsPerSlide * slideCount * 1000, e.g. 2 s * 5 slides =
     * 10000. The timer tick compares seekIndex against this value to stop.
     */
    int totalDurationMs;
    /**
     * Amount added to seekIndex on each 100 ms timer tick; set in startPreviewTimer.
     */
    int progressStep;
    Timer previewTimer;
    TextView tvTotalTime;
    SeekBar seekTimer;
    GPUImage gpuImage;
    LinearLayout llMusicView;
    /**
     * Captured from the MediaPlayer in createMovie just before the player is released;
     * EncodeVideoTask only logs it.
     */
    int musicDuration;
    String scaleType = "";
    MediaPlayer mediaPlayer = null;
    /**
     * Index of the slide animateSlide last advanced to. -1 means nothing has played yet, so the
     * next start, at currentSlideIndex + 1, is slide 0.
     */
    int currentSlideIndex = -1;
    Boolean isPlaying = false;
    /**
     * Downsampled copies of the slides in the tmp folder, used only for the preview and for effect
     * previews. createMovie sets the field to null before encoding.
     */
    ArrayList<Bitmap> slideBitmaps = new ArrayList<Bitmap>();
    /**
     * Its meaning shifts over the activity's life. onCreate sets it to the app folder, where the
     * video is written and the save dialog checks names. onBackPressed sets it to the tmp folder.
     * createMovie switches it to the temp folder that holds the composed JPEGs, which the encoder
     * reads and EncodeVideoTask then clears.
     */
    String outputFolder = null;
    ProgressDialog progressDialog = null;
    /**
     * onBackPressed leaves this screen only while this is 99; any other value is reset to 99 and
     * that press is absorbed.
     */
    int backState = 99;
    /**
     * Preview progress in milliseconds, advanced by progressStep on each timer tick.
     */
    int seekIndex = 0;
    String videoPath = "";
    /**
     * Start offset into the track in milliseconds, taken from the music seek bar. controlMusic
     * seeks to it, and EncodeVideoTask converts it to whole seconds.
     */
    int musicStartTime = 0;
    /**
     * Slide hold time copied as text from tvSeconds in createMovie, e.g. "2"; the encoder receives
     * it as the rate "1/2".
     */
    String slideDuration = "";
    public String musicName = "Music #1";
    ArrayList<LinearLayout> frameBorders = new ArrayList<LinearLayout>();
    ArrayList<FrameItem> frameItems = new ArrayList<FrameItem>();
    /**
     * Index into frameItems and frameThumbs of the chosen frame, or -1 for none. It moves in step
     * with FrameGlobals.selectedFrame, which is what the rendering code reads.
     */
    int selectedFrameIndex = -1;
    String movieName = null;
    int slideTotal = 0;
    int effectTag = 1;
    /**
     * Index into filters, used when effectApplied is 1. 999 marks "no filter" and is never used as
     * an index, because effectApplied is 0 whenever this holds 999.
     */
    int effectFilterIndex = 999;
    /**
     * 0 shows and encodes the slides unfiltered; 1 runs them through
     * filters.get(effectFilterIndex).
     */
    int effectApplied = 0;
    /**
     * Labels for the effect thumbnails, in the same order as the filters added in initFilters.
     * response() picks them by effectNameIndex, so both lists must change together.
     */
    String[] effectNames = {"1977", "Amaro", "Hefe", "Hadson", "Inkwell", "Lomo", "Lord Kelvin", "Nashville", "Rise", "Sierra",
            "Toaster", "Valencia", "Walden", "Xp roll"};
    /**
     * Next label to use. response() increments it once per thumbnail, and
     * EffectThumbTask.onPostExecute resets it to 0.
     */
    int effectNameIndex = 0;
    /**
     * The 14 filters in label order. initFilters fills it once in onCreate, and it is handed both
     * to the effect thumbnail job and to gpuImage for previews and saved slides.
     */
    List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
    ArrayList<FrameLayout> effectBorders = new ArrayList<FrameLayout>();
    /**
     * Created during field initialisation on the UI thread, so the delayed openVideoRunnable also
     * runs on the UI thread.
     */
    Handler handler = new Handler();

    static {
        // Runs when the class is first initialised, so the native library is loaded before any
        // call to photomusicvideomaker.
        System.loadLibrary("photomusicvideomaker");
    }

    /**
     * Native entry point that EncodeVideoTask calls with a command-line style argument array; its
     * return value is not read.
     */
    public static native int photomusicvideomaker(String... argv);

    /**
     * Stops the preview, then finds the tapped thumbnail by identity in frameThumbs and marks it
     * as the selected frame. For an enabled frame, the preview image is resized into the frame's
     * window before the overlay is drawn on top.
     */
    View.OnClickListener frameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This stop-preview sequence is shared by most controls here. With currentSlideIndex
            // set to -1, animateSlide(ivPreview, -1, false) takes its same-index branch and shows
            // slide 0, and its end callback shows slide currentSlideIndex + 1 = 0 again, so the
            // preview rests on the first slide. The timer is cancelled and controlMusic case 0
            // pauses the track.
            if (isPlaying) {
                isPlaying = false;
                if (slideBitmaps.size() > 0) {
                    btnPreview.setImageResource(R.mipmap.m_play_btn);
                    currentSlideIndex = -1;
                    animateSlide(ivPreview, currentSlideIndex, false);
                }
                if (previewTimer != null) {
                    previewTimer.cancel();
                }
                seekVideo.setProgress(0);
                controlMusic(musicPath, musicStartTime, 0);
            }
            for (int i = 0; i < frameThumbs.size(); i++) {
                if (v != frameThumbs.get(i)) {
                    continue;
                }
                selectedFrameIndex = i;
                for (int j = 0; j < frameBorders.size(); j++) {
                    if (j == selectedFrameIndex) {
                        frameBorders.get(j).setBackgroundResource(R.mipmap.frame_select);
                    } else {
                        frameBorders.get(j).setBackgroundResource(R.mipmap.frame_unselect);
                    }
                }
                FrameGlobals.selectedFrame = i;
                FrameItem frameItem = frameItems.get(i);
                if (frameItem.enabled) {
                    int width = flPreview.getWidth();
                    int height = flPreview.getHeight();
                    // getFrameRect returns a full-size window (0, 0, width, height) for frame
                    // indexes 0 to 41 and null for any other index. Null falls back to
                    // MATCH_PARENT, so either way the preview image fills the container here.
                    FrameRect rectF = getFrameRect(width, height);
                    if (rectF == null) {
                        FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        ivPreview.setLayoutParams(rl);
                        ivPreview.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(rectF.width, rectF.height);
                        rl.setMargins(rectF.left, rectF.top, 0, 0);
                        ivPreview.setLayoutParams(rl);
                        ivPreview.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    try {
                        ivSlideFrame.setImageBitmap(BitmapLoader.loadFromAssets(context,
                                frameItem.path.replace("assets://", ""), FrameGlobals.frameWidth, FrameGlobals.frameWidth));
                    } catch (IOException e) {
                        applyCustomFrame();
                    }
                }
                // Only one thumbnail can match, so the search ends at the first hit.
                break;
            }
        }
    };

    /**
     * The tab listeners switch the visible control panel through selectTab. They show the
     * interstitial only if it has finished loading, so an earlier tap just changes the tab.
     */
    View.OnClickListener timeTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(1);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    };

    /**
     * Removes the frame: clears both selection indexes, unmarks every border, resets the preview
     * image to fill the whole container and removes the overlay bitmap.
     */
    View.OnClickListener clearFrameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPlaying) {
                isPlaying = false;
                if (slideBitmaps.size() > 0) {
                    btnPreview.setImageResource(R.mipmap.m_play_btn);
                    currentSlideIndex = -1;
                    animateSlide(ivPreview, currentSlideIndex, false);
                }
                if (previewTimer != null) {
                    previewTimer.cancel();
                }
                seekVideo.setProgress(0);
                controlMusic(musicPath, musicStartTime, 0);
            }
            // With selectedFrame at -1, showSaveDialog picks MovieBuildTask, and createSlideBitmap
            // is then called without a frame.
            FrameGlobals.selectedFrame = -1;
            selectedFrameIndex = -1;
            for (int j = 0; j < frameBorders.size(); j++) {
                frameBorders.get(j).setBackgroundResource(R.mipmap.frame_unselect);
            }

            FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ivPreview.setLayoutParams(rl);
            ivPreview.setScaleType(ImageView.ScaleType.FIT_XY);

            ivSlideFrame.setImageBitmap(null);
        }
    };

    /**
     * Fires after the done button's ripple animation finishes, not on the raw tap. It stops the
     * preview before opening the name dialog.
     */
    RippleView.OnRippleCompleteListener doneClickListener = new RippleView.OnRippleCompleteListener() {
        @Override
        public void onComplete(RippleView rippleView) {
            if (isPlaying) {
                isPlaying = false;
                if (slideBitmaps.size() > 0) {
                    btnPreview.setImageResource(R.mipmap.m_play_btn);
                    currentSlideIndex = -1;
                    animateSlide(ivPreview, currentSlideIndex, false);
                }
                if (previewTimer != null) {
                    previewTimer.cancel();
                }
                seekVideo.setProgress(0);
                controlMusic(musicPath, musicStartTime, 0);
            }
            showSaveDialog();
        }
    };

    View.OnClickListener musicTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(2);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    };

    View.OnClickListener effectsTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(4);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            // effect thumbnails are built only once
            if (llEffectList.getChildCount() < 1) {
                // A new task is created each time because an AsyncTask instance can run only once.
                new EffectThumbTask().execute();
            }
        }
    };

    View.OnClickListener removeMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPlaying) {
                isPlaying = false;
                if (slideBitmaps.size() > 0) {
                    btnPreview.setImageResource(R.mipmap.m_play_btn);
                    currentSlideIndex = -1;
                    animateSlide(ivPreview, currentSlideIndex, false);
                }
                if (previewTimer != null) {
                    previewTimer.cancel();
                }
                seekVideo.setProgress(0);
                controlMusic(musicPath, musicStartTime, 0);
            }
            // With music disabled, the encoder takes the video-only branch and every controlMusic
            // case does nothing. The player is not released here; case 2 releases it when a new
            // track is picked.
            if (DeviceManager.isMusicEnabled()) {
                DeviceManager.setMusicEnabled(false);
                llMusicView.setVisibility(View.GONE);
                btnAddMusic.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Stops the preview, then opens the music picker for a result under request code 912356, which
     * onActivityResult handles.
     */
    View.OnClickListener addMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPlaying) {
                isPlaying = false;
                if (slideBitmaps.size() > 0) {
                    btnPreview.setImageResource(R.mipmap.m_play_btn);
                    currentSlideIndex = -1;
                    animateSlide(ivPreview, currentSlideIndex, false);
                }
                if (previewTimer != null) {
                    previewTimer.cancel();
                }
                seekVideo.setProgress(0);
                // Case 3 releases the player instead of just pausing it; onActivityResult builds a
                // fresh one through case 2 when a track comes back.
                controlMusic(musicPath, musicStartTime, 3);
            }
            Intent intent = new Intent(PhotoMusicVideoMaker.this, EffctsMusicSelect.class);
            startActivityForResult(intent, 912356);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    };

    View.OnClickListener frameTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(3);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    };

    /**
     * Toggles the preview. Starting it shows slides through animateSlide from currentSlideIndex +
     * 1 (0 when idle), plays the track from musicStartTime and starts the progress timer.
     */
    View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPlaying) {
                isPlaying = false;
                if (slideBitmaps.size() > 0) {
                    btnPreview.setImageResource(R.mipmap.m_play_btn);
                    currentSlideIndex = -1;
                    animateSlide(ivPreview, currentSlideIndex, false);
                }
                if (previewTimer != null) {
                    previewTimer.cancel();
                }
                seekVideo.setProgress(0);
                controlMusic(musicPath, musicStartTime, 0);
            } else {
                if (slideBitmaps.size() > 0) {
                    isPlaying = true;
                    seekVideo.setProgress(0);
                    // startPreviewTimer sets the maximum again to its own total, which equals this
                    // value as long as slideCount matches slideBitmaps.size().
                    seekVideo.setMax(totalDurationMs);
                    btnPreview.setImageResource(R.mipmap.m_pause_btn);
                    animateSlide(ivPreview, currentSlideIndex + 1, false);
                }
                // Music starts even when no slides are loaded; the timer does not.
                controlMusic(musicPath, musicStartTime, 1);
                startPreviewTimer();
            }
        }
    };

    /**
     * Runs 2 s after encoding finishes. It hides the progress dialog, opens the finished video in
     * AndroidView as a new task that replaces the current one, and then ends the whole process
     * with System.exit(0).
     */
    Runnable openVideoRunnable = new Runnable() {

        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Drops any other pending post of this runnable so the video is opened once.
            handler.removeCallbacks(openVideoRunnable);
            Intent in = new Intent(PhotoMusicVideoMaker.this, AndroidView.class);
            in.putExtra("videourl", videoPath);
            in.putExtra("fromactivity", "show");
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);
            System.exit(0);
        }
    };

    /**
     * Marks the tapped effect thumbnail and maps its position to a filter: position 0 clears the
     * effect, and position j selects filters.get(j - 1). With j = 3 that is index 2, FilterHefe,
     * labelled "Hefe". The first slide is then shown with that filter as a preview.
     */
    View.OnClickListener effectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isPlaying) {
                isPlaying = false;
                if (slideBitmaps.size() > 0) {
                    btnPreview.setImageResource(R.mipmap.m_play_btn);
                    currentSlideIndex = -1;
                    animateSlide(ivPreview, currentSlideIndex, false);
                }
                if (previewTimer != null) {
                    previewTimer.cancel();
                }
                seekVideo.setProgress(0);
                controlMusic(musicPath, musicStartTime, 0);
            }

            for (int j = 0; j < effectThumbs.size(); j++) {
                if (v == effectThumbs.get(j)) {
                    selectedEffectIndex = j;
                    for (int i = 0; i < effectBorders.size(); i++) {
                        if (i == selectedEffectIndex) {
                            effectBorders.get(i).setBackgroundResource(R.mipmap.selected_frame);
                        } else {
                            effectBorders.get(i).setBackgroundResource(R.mipmap.filter_border);
                        }
                    }
                    // the first thumbnail is the unfiltered default
                    if (j == 0) {
                        effectApplied = 0;
                        effectFilterIndex = 999;
                    } else {
                        effectApplied = 1;
                        effectFilterIndex = j - 1;
                    }
                    if (slideBitmaps != null && slideBitmaps.size() > 0) {
                        if (effectApplied == 0) {
                            ivPreview.setImageBitmap(slideBitmaps.get(0));
                        } else {
                            // gpuImage is shared by every filter pass; the filter and the source
                            // image must both be set before getBitmapWithFilterApplied is asked
                            // for the result.
                            gpuImage.setFilter(filters.get(effectFilterIndex));
                            gpuImage.setImage(slideBitmaps.get(0));
                            ivPreview.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                        }
                    }
                    ivPreview.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Starts at 2 and doubles while both half-dimensions, divided by the current value, stay above
     * the request, so the result is never below 2. For a 4000 x 3000 image and a 500 x 500
     * request, the halves are 2000 and 1500; 1000 and 750 are both above 500, so the value becomes
     * 4; 500 and 375 are not, so 4 is returned. An image smaller than the request still gets 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Draws one square slide, the screen width on each side, on a white background, from the photo
     * in FrameGlobals.currentBitmap. With a frame, the photo goes into the frame's window and the
     * frame image is drawn over the whole square; without one, the photo is scaled by BitmapScaler
     * and centred. Callers must set FrameGlobals.currentBitmap first, and this method may replace
     * it with its filtered version.
     */
    private Bitmap createSlideBitmap(boolean applyImageFrame, boolean applyImageEffects) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        Bitmap slide;

        int size = FrameGlobals.getScreenWidth();

        slide = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(slide);
        canvas.drawRect(0, 0, size, size, paint);

        FrameItem frameItem;
        FrameRect rectF;

        if (applyImageFrame) {
            frameItem = frameItems.get(FrameGlobals.selectedFrame);
            // A frame path that contains the package name is treated as a custom frame file, whose
            // window comes from its dimen.txt. Any other path is an asset frame positioned by
            // getFrameRect.
            if (frameItem.path.contains(getPackageName())) {
                rectF = readFrameRect(frameItem);
            } else {
                rectF = getFrameRect(size, size);
            }
        } else {
            frameItem = null;
            rectF = null;
        }

        // In this branch the filter follows effectApplied directly, so a selected effect reaches
        // framed slides even though both build tasks pass applyImageEffects false when a frame is
        // set.
        if (applyImageFrame) {
            if (effectApplied != 0) {
                gpuImage.setFilter(filters.get(effectFilterIndex));
                gpuImage.setImage(FrameGlobals.currentBitmap);
                FrameGlobals.currentBitmap = gpuImage.getBitmapWithFilterApplied();
            }
            if (rectF == null) {
                Bitmap resized = BitmapScaler.scale(FrameGlobals.currentBitmap);

                // Centres the scaled photo. With a 1080 canvas and a 1080 x 810 photo, the offset
                // is (0, 540 - 405) = (0, 135).
                canvas.drawBitmap(resized, canvas.getWidth() / 2
                        - resized.getWidth() / 2, canvas.getHeight() / 2
                        - resized.getHeight() / 2, null);
            } else {
                // The photo is stretched to the window's exact width and height, so its aspect
                // ratio is not kept.
                Bitmap windowImage = Bitmap.createScaledBitmap(
                        FrameGlobals.currentBitmap, rectF.width, rectF.height, false);
                canvas.drawBitmap(windowImage, rectF.left, rectF.top, null);
            }

            // If loading the overlay throws IOException, the slide is kept without its frame, but
            // with the photo already drawn.
            try {
                if (!frameItem.path.contains(getPackageName())) {
                    Bitmap frameImage = BitmapLoader.loadFromAssets(context, frameItem.path.replace("assets://", ""),
                            FrameGlobals.frameWidth, FrameGlobals.frameWidth);
                    // Whatever size the loader returns, the overlay is scaled to the full square
                    // so it lines up with the window computed for that same square.
                    Bitmap scaledFrame = Bitmap.createScaledBitmap(frameImage, size, size, false);
                    canvas.drawBitmap(scaledFrame, 0, 0, null);
                } else {
                    String filePath = frameItem.path.replace("file://", "");
                    Bitmap frameImage = BitmapLoader.loadFromFile(context, filePath,
                            FrameGlobals.frameWidth, FrameGlobals.frameWidth);
                    Bitmap scaledFrame = Bitmap.createScaledBitmap(frameImage, size, size, false);
                    canvas.drawBitmap(scaledFrame, 0, 0, null);
                }
            } catch (IOException e) {
            }
        } else {
            // Without a frame, the filter runs only when the caller asks for it; MovieBuildTask
            // asks when effectApplied is not 0.
            if (applyImageEffects) {
                gpuImage.setFilter(filters.get(effectFilterIndex));
                gpuImage.setImage(FrameGlobals.currentBitmap);
                FrameGlobals.currentBitmap = gpuImage.getBitmapWithFilterApplied();
            }
            Bitmap resized = BitmapScaler.scale(FrameGlobals.currentBitmap);
            canvas.drawBitmap(resized, canvas.getWidth() / 2
                    - resized.getWidth() / 2, canvas.getHeight() / 2
                    - resized.getHeight() / 2, null);
        }

        return slide;
    }

    /**
     * Maps FrameGlobals.selectedFrame to the photo window inside a bgWidth x bgHeight area, using
     * percentage margins. For every listed index from 0 to 41 all margins are 0 percent, so the
     * window is the whole area: for 1080 x 1080 it is left 0, top 0, width 1080, height 1080.
     * Index 4 continues into case 5 and ends with the same values. Any other index, including -1,
     * returns null, which callers treat as filling the area with no window.
     */
    private FrameRect getFrameRect(int bgWidth, int bgHeight) {
        int leftMarginPer;
        int topMarginPer;
        int rightMarginPer;
        int bottomMarginPer;

        FrameRect rectF = new FrameRect();

        switch (FrameGlobals.selectedFrame) {
            case 0:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 1:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 2:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 3:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 4:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
            case 5:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 6:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 7:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 8:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 9:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 10:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 11:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 12:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 13:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 14:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 15:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 16:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 17:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 18:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 19:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 20:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 21:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 22:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 23:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 24:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 25:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 26:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 27:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 28:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 29:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 30:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 31:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 32:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 33:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 34:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 35:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 36:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 37:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 38:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 39:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 40:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            case 41:
                leftMarginPer = (bgWidth * 0) / 100;
                topMarginPer = (bgHeight * 0) / 100;
                rightMarginPer = (bgWidth * 0) / 100;
                bottomMarginPer = (bgHeight * 0) / 100;
                rectF.left = leftMarginPer;
                rectF.top = topMarginPer;
                rectF.width = bgWidth - (rectF.left + rightMarginPer);
                rectF.height = bgHeight - (rectF.top + bottomMarginPer);
                break;
            default:
                rectF = null;
                break;
        }
        return rectF;
    }

    /**
     * Gives the window for a custom frame, read from the dimen.txt next to its frame.png. Margins
     * are percentages of FrameGlobals.frameWidth: with 1080 and "10 10 10 10", left and top are
     * 108 and the window is a 1080 - 216 = 864 square. If the file cannot be opened, the result is
     * the full frameWidth square at 0, 0.
     */
    private FrameRect readFrameRect(FrameItem frameItem) {

        String configFilePath = new File(frameItem.path).getParentFile()
                .getPath() + "/dimen.txt";
        configFilePath = configFilePath.replace("file:", "");

        FileInputStream fis;
        BufferedReader reader;
        int leftMarginPer = 0, topMarginPer = 0, rightMarginPer = 0, bottomMarginPer = 0;

        FrameRect rectF = new FrameRect();
        rectF.left = 0;
        rectF.top = 0;
        rectF.width = FrameGlobals.frameWidth;
        rectF.height = FrameGlobals.frameWidth;

        try {
            fis = new FileInputStream(configFilePath);
            InputStreamReader is = new InputStreamReader(fis);
            reader = new BufferedReader(is);
            // Only the first line is read. It must hold at least four whitespace-separated values,
            // since values[0] to values[3] are read without a length check.
            String line = reader.readLine();

            // dimen.txt holds the left, top, right and bottom margins in percent
            // A token that is not an integer comes back as -1, i.e. a -1 % margin. With 1080 that
            // is -10, which widens the window past the edge.
            int[] values = parseInts(line);
            leftMarginPer = values[0];
            topMarginPer = values[1];
            rightMarginPer = values[2];
            bottomMarginPer = values[3];

            rectF.left = (FrameGlobals.frameWidth * leftMarginPer) / 100;
            rectF.top = (FrameGlobals.frameWidth * topMarginPer) / 100;
            // From here on, rightMarginPer and bottomMarginPer hold pixels rather than
            // percentages.
            rightMarginPer = (FrameGlobals.frameWidth * rightMarginPer) / 100;
            bottomMarginPer = (FrameGlobals.frameWidth * bottomMarginPer) / 100;
            rectF.width = FrameGlobals.frameWidth - (rectF.left + rightMarginPer);
            rectF.height = FrameGlobals.frameWidth - (rectF.top + bottomMarginPer);

            reader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rectF;

    }

    /**
     * Formats a millisecond count as zero-padded minutes and seconds. 125000 ms is 2 minutes and
     * 125 - 120 = 5 seconds, so "02:05". Minutes are not folded into hours, so 3600000 ms gives
     * "60:00".
     */
    private String formatTime(long millis) throws ParseException {
        return String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(millis)));
    }

    /**
     * Writes FrameGlobals.currentBitmap as a quality-100 JPEG named frame_ plus the index padded
     * to five digits, so 7 gives frame_00007.jpg. Nothing is written unless the app folder already
     * exists. saveToTemp selects its temp subfolder, which is created one level deep if missing.
     * Write failures are only printed.
     */
    private void saveFrame(int frameIndex, boolean saveToTemp) {
        String folderName;

        String appFolder = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name);
        File dir = new File(appFolder);
        if (dir.exists()) {
            if (saveToTemp) {
                folderName = Environment.getExternalStorageDirectory().getPath()
                        + "/"
                        + getResources().getString(R.string.app_folder_name)
                        + "/" + "temp";
            } else {
                folderName = Environment.getExternalStorageDirectory().getPath()
                        + "/"
                        + getResources().getString(R.string.app_folder_name);
            }

            File folder = new File(folderName);
            if (!folder.exists()) {
                folder.mkdir();
            }
            File file = new File(folderName, "frame"
                    + "_"
                    + String.format(Locale.US, "%05d", frameIndex) + ".jpg");

            // A file of the same name directly in the app folder is deleted first, so no leftover
            // frame of that index remains beside the temp copy.
            File duplicatefile = new File(appFolder, "frame"
                    + "_"
                    + String.format(Locale.US, "%05d", frameIndex) + ".jpg");
            if (duplicatefile.exists()) {
                duplicatefile.delete();
            }

            try {
                FileOutputStream fos = new FileOutputStream(file);
                FrameGlobals.currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows slide index (or index + 1 when index equals currentSlideIndex) and attaches an
     * animation whose fade-out starts after secondsPerSlide seconds; the end callback chains to
     * the next slide. Tracing three slides from idle: slide 0 is shown; at its end 2 > 0, so
     * currentSlideIndex becomes 0 and slide 1 starts; then slide 2; at its end 2 > 2 fails, so the
     * preview resets to slide 0, currentSlideIndex to -1 and isPlaying to false.
     */
    private void animateSlide(final ImageView targetImageView, final int index, final boolean repeat) {
        // 2 seconds per slide gives a 2000 ms hold before the fade-out.
        final int holdMs = (int) (secondsPerSlide * 1000.0f);

        targetImageView.setVisibility(View.INVISIBLE);
        targetImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ivPreview.setScaleType(ImageView.ScaleType.FIT_XY);
        // The equal-index branch is the reset path: the stop sequences call with index -1 while
        // currentSlideIndex is -1, which displays slide 0.
        if (currentSlideIndex != index) {
            if (slideBitmaps.size() > 0) {
                // The filter is applied each time a slide is shown, so slideBitmaps itself stays
                // unfiltered and a new effect choice takes hold on the next slide shown.
                if (effectApplied == 0) {
                    targetImageView.setImageBitmap(slideBitmaps.get(index));
                } else {
                    gpuImage.setFilter(filters.get(effectFilterIndex));
                    gpuImage.setImage(slideBitmaps.get(index));
                    targetImageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                }
            }
        } else {
            if (slideBitmaps.size() > 0) {
                if (effectApplied == 0) {
                    targetImageView.setImageBitmap(slideBitmaps.get(index + 1));
                } else {
                    gpuImage.setFilter(filters.get(effectFilterIndex));
                    gpuImage.setImage(slideBitmaps.get(index + 1));
                    targetImageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                }
            }
        }
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(0);

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(holdMs);
        // The slide stays fully visible for holdMs and then disappears within 1 ms; fadeIn has
        // zero duration, so there is no gradual cross-fade between slides.
        fadeOut.setDuration(1);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);

        targetImageView.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The preview advances only while currentSlideIndex differs from index. The stop
                // sequences set both to -1, so their animation ends in the branch that just
                // re-shows slide currentSlideIndex + 1.
                if (currentSlideIndex != index) {
                    if (slideBitmaps != null && slideBitmaps.size() - 1 > index) {
                        currentSlideIndex = index;
                        animateSlide(targetImageView, index + 1, repeat);
                    } else {
                        // Every call in this class passes repeat as false, so playback ends after
                        // the last slide.
                        if (repeat) {
                            animateSlide(targetImageView, 0, repeat);
                        }
                        currentSlideIndex = -1;
                        isPlaying = false;
                        btnPreview.setImageResource(R.mipmap.m_play_btn);
                        ivPreview.setVisibility(View.VISIBLE);

                        if (slideBitmaps != null && slideBitmaps.size() > 0) {
                            if (effectApplied == 0) {
                                ivPreview.setImageBitmap(slideBitmaps.get(0));
                            } else {
                                gpuImage.setFilter(filters.get(effectFilterIndex));
                                gpuImage.setImage(slideBitmaps.get(0));
                                ivPreview.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                            }
                        }
                        ivPreview.setVisibility(View.VISIBLE);
                    }

                } else {
                    ivPreview.setVisibility(View.VISIBLE);
                    if (slideBitmaps != null && slideBitmaps.size() > 0) {
                        if (effectApplied == 0) {
                            ivPreview.setImageBitmap(slideBitmaps.get(currentSlideIndex + 1));
                        } else {
                            gpuImage.setFilter(filters.get(effectFilterIndex));
                            gpuImage.setImage(slideBitmaps.get(currentSlideIndex + 1));
                            ivPreview.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private String[] listAssets(String folder) {
        String[] paths = null;
        try {
            paths = getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < paths.length; i++) {
            paths[i] = folder + "/" + paths[i];
        }
        return paths;
    }

    /**
     * Runs on the UI thread after a build task has written the composed frames. It shows a
     * blocking progress dialog, releases the preview player, fixes the output path as
     * outputFolder/<name>.mp4, records the slide duration and starts EncodeVideoTask.
     */
    private void createMovie(String string) {
        progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
        progressDialog.setMessage("Creating your Movie.. ");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The duration has to be read before release, since the player is released and set to null
        // right after.
        if (mediaPlayer != null) {
            musicDuration = mediaPlayer.getDuration();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        videoPath = outputFolder;
        File mainfolder = new File(videoPath);
        if (!mainfolder.exists()) {
            mainfolder.mkdirs();
        }
        // videoPath uses outputFolder as it was when the dialog checked the name, so the name
        // check and the file actually written agree.
        videoPath = mainfolder.getAbsolutePath() + "/" + string + ".mp4";

        slideTotal = 0;
        frameCounter = 0;
        effectTag = 1;

        if (slideBitmaps != null && slideBitmaps.size() > 0) {
            // tvSeconds is kept in step with secondsPerSlide by the time seek bar, so this text is
            // the current hold time.
            slideDuration = "" + tvSeconds.getText();
            // The preview bitmaps are no longer needed once the frames are on disk. From here
            // slideBitmaps is null, so preview code that calls slideBitmaps.size() must not run
            // before openVideoRunnable ends the process.
            slideBitmaps.clear();
            slideBitmaps = null;
        } else {
            loadTmpSlidePaths();
            slideTotal = slidePaths.size();
            slideDuration = "" + tvSeconds.getText();
        }

        // outputFolder is switched to the temp folder where the build tasks wrote with
        // saveFrame(..., true), because EncodeVideoTask reads the frame pattern from outputFolder
        // and its onPostExecute deletes the images there.
        if (FrameGlobals.selectedFrame != -1) {
            outputFolder = Environment.getExternalStorageDirectory().getPath()
                    + "/"
                    + getResources().getString(R.string.app_folder_name)
                    + "/" + "temp";
        } else {
            outputFolder = Environment.getExternalStorageDirectory().getPath()
                    + "/"
                    + getResources().getString(R.string.app_folder_name)
                    + "/" + "temp";
        }

        new EncodeVideoTask().execute();
    }

    /**
     * Shows a custom frame file as the overlay and positions the preview inside its window. The
     * window comes from the dimen.txt beside the frame, as percentages of frameSize: with 1047 and
     * "10 10 10 10", left and top are 104 and the side is 1047 - 208 = 839. Both callers run on
     * the UI thread, so the runOnUiThread blocks run at once, and the file read also happens on
     * that thread.
     */
    private void applyCustomFrame() {
        FrameItem frameItem = frameItems.get(FrameGlobals.selectedFrame);
        final String infile = frameItem.path.replace("file://", "");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivSlideFrame.setImageBitmap(BitmapLoader.loadFromFile(context, infile,
                        FrameGlobals.frameWidth, FrameGlobals.frameWidth));
            }
        });
        String configFilePath = new File(frameItem.path).getParentFile()
                .getPath() + "/dimen.txt";
        configFilePath = configFilePath.replace("file:", "");

        FileInputStream fis;
        BufferedReader reader;
        int leftMarginPer = 0, topMarginPer = 0, rightMarginPer = 0, bottomMarginPer = 0;

        FrameRect rectF = new FrameRect();
        rectF.left = 0;
        rectF.top = 0;
        rectF.width = FrameGlobals.frameWidth;
        // This fallback is used when dimen.txt cannot be read: frameWidth x frameWidth at the
        // top-left.
        rectF.height = FrameGlobals.frameWidth;

        getFrameRect(rectF.width, rectF.height);

        try {
            fis = new FileInputStream(configFilePath);
            InputStreamReader is = new InputStreamReader(fis);
            reader = new BufferedReader(is);
            String line = reader.readLine();

            int[] values = parseInts(line);
            leftMarginPer = values[0];
            topMarginPer = values[1];
            rightMarginPer = values[2];
            bottomMarginPer = values[3];

            // Unlike readFrameRect, which scales by frameWidth for the saved slides, this scales
            // by frameSize, the preview window's size.
            rectF.left = (frameSize * leftMarginPer) / 100;
            rectF.top = (frameSize * topMarginPer) / 100;
            rightMarginPer = (frameSize * rightMarginPer) / 100;
            bottomMarginPer = (frameSize * bottomMarginPer) / 100;
            rectF.width = frameSize - (rectF.left + rightMarginPer);
            rectF.height = frameSize - (rectF.top + bottomMarginPer);

            reader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(
                rectF.width, rectF.height);

        rl.setMargins(rectF.left, rectF.top, 0, 0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivPreview.setLayoutParams(rl);
                ivPreview.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        });

    }

    /**
     * Collects slide files from folder that pass FrameFilenameFilter. The listing is sorted by
     * name, so slides follow frame_00001.jpg, frame_00002.jpg … as the photo picker writes them.
     */
    private void loadSlidePaths(String folder) {
        File dir = new File(folder);
        slidePaths = new ArrayList<String>();

        if (dir.exists()) {
            File[] files = dir.listFiles(new FrameFilenameFilter());
            if (files != null) {
                Arrays.sort(files);
                int length = files.length;
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        File file = files[i];
                        // Because frame_00000.jpg is left out, slidePaths.get(0) is
                        // frame_00001.jpg when that file exists.
                        if (!file.getName().equals("frame_00000.jpg")) {
                            slidePaths.add(file.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes every slide image in the tmp folder into slideBitmaps, in name order and downsampled
     * against the screen size. Any exception ends loading quietly and keeps the slides decoded so
     * far.
     */
    private void loadSlideBitmaps() {
        try {

            int h = FrameGlobals.getScreenHeight();
            int w = FrameGlobals.getScreenWidth();

            String folder = Environment.getExternalStorageDirectory().getPath()
                    + "/"
                    + getResources().getString(R.string.app_folder_name)
                    + "/tmp";

            File file;
            if (slideBitmaps != null && slideBitmaps.size() > 0) {
                slideBitmaps.clear();
            }

            File dir = new File(folder);
            if (dir.exists()) {
                // FrameFilenameFilter accepts names starting with "frame_00", so with five-digit
                // numbering only frame_00001 to frame_00999 are taken; frame_01000 would be
                // skipped.
                File[] files = dir.listFiles(new FrameFilenameFilter());
                if (files != null) {
                    // Files sort by path name, and the zero padding makes that match numeric
                    // order.
                    Arrays.sort(files);
                    int length = files.length;
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            file = files[i];
                            if (!file.getName().equals("frame_00000.jpg")) {
                                // The first pass reads only the dimensions that
                                // calculateInSampleSize needs; the second pass decodes at the
                                // reduced size.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                options.inSampleSize = calculateInSampleSize(options,
                                        w, h);
                                options.inJustDecodeBounds = false;

                                slideBitmaps.add(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Deletes .jpg and .png files directly inside folderPath; subfolders and their contents are
     * left alone. The suffix match is case-sensitive.
     */
    private void deleteImages(String folderPath) {
        boolean folderExists = new File(folderPath).exists();
        if (folderExists) {
            File folder = new File(folderPath);
            File[] listOfFiles = folder.listFiles();
            if (listOfFiles != null) {
                for (File file : listOfFiles) {
                    if (file.getName().endsWith(".jpg")
                            || file.getName().endsWith(".png")) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Sets up the shared image loader used for frame thumbnails. Thumbnails default to exact
     * scaling with ARGB_4444, which uses half the memory per pixel of ARGB_8888, and to a
     * weak-reference memory cache. fullImageOptions uses no scaling and ARGB_8888.
     */
    private void initImageLoader() {
        fullImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        frameThumbOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(frameThumbOptions)
                .memoryCache(new WeakMemoryCache())
                .build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Works like deleteImages, but keeps files whose names start with "crop".
     */
    private void deleteNonCropImages(String folderPath) {
        boolean folderExists = new File(folderPath).exists();
        if (folderExists) {
            File folder = new File(folderPath);
            File[] listOfFiles = folder.listFiles();
            if (listOfFiles != null) {
                for (File file : listOfFiles) {
                    if ((file.getName().endsWith(".jpg") || file.getName()
                            .endsWith(".png"))
                            && !file.getName().startsWith("crop")) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Binds views and listeners. It must run before loadSlideBitmaps and FrameThumbTask in
     * onCreate, since those write to tvTotalTime and llFrameList.
     */
    private void initViews() {

        rippleDone = findViewById(R.id.ripple_done);
        rippleDone.setOnRippleCompleteListener(doneClickListener);

        btnClearFrame = findViewById(R.id.ivBtnCleraFilter);
        btnClearFrame.setOnClickListener(clearFrameClickListener);

        llFrameList = findViewById(R.id.llhsList);
        btnAddMusic = findViewById(R.id.ivbtn_add_music);
        btnAddMusic.setOnClickListener(addMusicClickListener);

        llMusicView = findViewById(R.id.ll_music_view);

        btnTime = findViewById(R.id.ivbtn_time);
        btnTime.setOnClickListener(timeTabClickListener);

        btnMusic = findViewById(R.id.ivbtn_music);
        btnMusic.setOnClickListener(musicTabClickListener);

        btnFrame = findViewById(R.id.ivbtn_frame);
        btnFrame.setOnClickListener(frameTabClickListener);

        llEffectList = findViewById(R.id.llhsList_eefcts);
        btnEffects = findViewById(R.id.ivbtn_imageeffcts);
        btnEffects.setOnClickListener(effectsTabClickListener);

        llTimeControl = findViewById(R.id.ll_time_control);
        llMusicControl = findViewById(R.id.ll_music_control);
        llFrameControl = findViewById(R.id.ll_frame_control);
        llEffectsControl = findViewById(R.id.ll_effcts_control);
        tvMusicName = findViewById(R.id.tv_music_name);
        tvMusicName.setText(musicName);
        btnRemoveMusic = findViewById(R.id.ivbtn_remove_music);
        btnRemoveMusic.setOnClickListener(removeMusicClickListener);
        seekBarMusic = findViewById(R.id.seekbar_music);
        viewTimeIndicator = findViewById(R.id.view_time);
        viewMusicIndicator = findViewById(R.id.view_music);
        viewFrameIndicator = findViewById(R.id.view_frame);
        viewEffectsIndicator = findViewById(R.id.view_effcts);
        tvMusicStart = findViewById(R.id.tv_start_music);

        btnPreview = findViewById(R.id.ivBtnPreview);
        btnPreview.setOnClickListener(previewClickListener);
        ivPreview = findViewById(R.id.iv_preview);
        flPreview = findViewById(R.id.flPreview);
        ivSlideFrame = findViewById(R.id.slide_frame);
        seekVideo = findViewById(R.id.seek_video);
        // The video seek bar only displays progress; the user cannot drag it.
        seekVideo.setEnabled(false);

        // Time Creation
        tvSeconds = findViewById(R.id.tv_sec_two);
        tvSeconds.setText("2");

        tvTotalTime = findViewById(R.id.tv_seek_right);
        seekTimer = findViewById(R.id.seek_timer_video);
        // Set before the listener is attached, so it triggers no stop-preview or duration update.
        seekTimer.setProgress(0);
        // With the +2 offset in the listener, the range 0 to 13 gives 2 to 15 seconds per slide.
        seekTimer.setMax(13);
        seekTimer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress,
                                          boolean fromUser) {
                if (isPlaying) {
                    isPlaying = false;
                    if (slideBitmaps.size() > 0) {
                        btnPreview.setImageResource(R.mipmap.m_play_btn);
                        currentSlideIndex = -1;
                        animateSlide(ivPreview, currentSlideIndex, false);
                    }
                    if (previewTimer != null) {
                        previewTimer.cancel();
                    }
                    seekVideo.setProgress(0);
                    controlMusic(musicPath, musicStartTime, 0);
                }

                // the seek bar starts at 2 seconds per slide
                progress += 2;
                tvSeconds.setText(String.valueOf(progress));
                secondsPerSlide = progress;
                // Example: progress 3 gives 5 s, and with 4 slides totalDurationMs is 20000 and
                // the label reads "00:20". The label uses slideBitmaps.size() while the total uses
                // slideCount; onCreate sets both to the same number.
                totalDurationMs = secondsPerSlide * slideCount;
                totalDurationMs *= 1000;
                try {
                    tvTotalTime.setText(formatTime(secondsPerSlide * 1000 * slideBitmaps.size()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // Only the release of the thumb is handled, so the new start offset is taken once, when
        // dragging ends. Progress is in milliseconds because controlMusic case 2 sets the maximum
        // to the track duration.
        seekBarMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying) {
                    isPlaying = false;
                    if (slideBitmaps.size() > 0) {
                        btnPreview.setImageResource(R.mipmap.m_play_btn);
                        currentSlideIndex = -1;
                        animateSlide(ivPreview, currentSlideIndex, false);
                    }
                    if (previewTimer != null) {
                        previewTimer.cancel();
                    }
                    seekVideo.setProgress(0);
                    controlMusic(musicPath, musicStartTime, 0);
                }
                // Example: releasing at 65000 sets musicStartTime to 65000 ms and the label to
                // "01:05".
                musicStartTime = seekBar.getProgress();
                seekBarMusic.setProgress(seekBar.getProgress());
                try {
                    tvMusicStart.setText(formatTime(seekBar.getProgress()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
    }

    /**
     * The order here must match effectNames, because response() labels thumbnails by position and
     * effectClickListener maps position j to filters.get(j - 1).
     */
    private void initFilters() {
        filters.add(new Filter1977(getApplicationContext()));
        filters.add(new FilterAmaro(getApplicationContext()));
        filters.add(new FilterHefe(getApplicationContext()));
        filters.add(new FilterHadson(getApplicationContext()));
        filters.add(new FilterInkwell(getApplicationContext()));
        filters.add(new FilterLomo(getApplicationContext()));
        filters.add(new FilterLordKelvin(getApplicationContext()));
        filters.add(new FilterNashville(getApplicationContext()));
        filters.add(new FilterRise(getApplicationContext()));
        filters.add(new FilterSierra(getApplicationContext()));
        filters.add(new FilterToaster(getApplicationContext()));
        filters.add(new FilterValencia(getApplicationContext()));
        filters.add(new FilterWalden(getApplicationContext()));
        filters.add(new FilterXpRoll(getApplicationContext()));
    }

    /**
     * Asks for the movie name, then starts the frame-composing task. The default name is "My Movie
     * " plus the current date and time in the "MMM dd yyyy HH mm ss" pattern, preselected so
     * typing replaces it. On screens at least 720 px wide the dialog is 320 dp wide; narrower
     * screens use the full width with an 8 dp margin.
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(context, R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_story_caption);
        final WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
        final Window dialogWindow = dialog.getWindow();
        dialogParams.copyFrom(dialogWindow.getAttributes());
        if (FrameGlobals.getScreenWidth() >= 720) {
            dialogParams.width = FrameGlobals.dpToPx(320);
        } else {
            dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogParams.horizontalMargin = FrameGlobals.dpToPx(8);
        }

        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(dialogParams);

        final EditText edStoryName = dialog.findViewById(R.id.edStoryName);

        long elapsedMillis = System.currentTimeMillis();
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(elapsedMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH mm ss");
        edStoryName.setText("My Movie " + sdf.format(cl.getTime()));
        edStoryName.selectAll();
        edStoryName.requestFocus();

        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        String tempfolderName = Environment.getExternalStorageDirectory()
                .getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name)
                + "/"
                + "tmp";

        ImageView ivStoryThumb = dialog.findViewById(R.id.ivStoryThumb);
        try {
            // The thumbnail is the first slide in the tmp folder. If that file is missing,
            // onBackPressed is called, which returns to the image picker; decodeFile then gives no
            // bitmap and the thumbnail stays empty.
            File f = new File(tempfolderName, "frame_00001.jpg");
            if (!f.exists()) {
                onBackPressed();
            }

            ivStoryThumb.setImageBitmap(BitmapFactory.decodeFile(tempfolderName + "/frame_00001.jpg"));
        } catch (Exception e) {

        }

        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvSave = dialog.findViewById(R.id.tvSave);

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A name is rejected when it is empty or when outputFolder already holds
                // <name>.mp4; the dialog then stays open for another try.
                boolean allOk = true;
                movieName = "" + edStoryName.getText();

                if (movieName.equals("")) {
                    Toast.makeText(context, "Please Enter Movie Name.",
                            Toast.LENGTH_SHORT).show();
                    edStoryName.setFocusable(true);
                    edStoryName.setSelected(true);
                    allOk = false;
                } else if (new File(outputFolder, movieName + ".mp4").exists()) {
                    Toast.makeText(context, "Story Name Already Exist.",
                            Toast.LENGTH_SHORT).show();
                    edStoryName.setFocusable(true);
                    edStoryName.setSelected(true);
                    allOk = false;
                }
                if (allOk) {

                    dialog.dismiss();
                    dialog.getWindow()
                            .setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    // With a frame selected, RebuildMovieTask composes every slide with that
                    // frame; otherwise MovieBuildTask composes with or without the effect. Both
                    // finish by calling createMovie(movieName).
                    if (FrameGlobals.selectedFrame != -1) {
                        new RebuildMovieTask().execute();
                    } else {
                        new MovieBuildTask().execute();
                    }
                }

            }
        });
        dialog.show();

    }

    /**
     * Does the same listing as loadSlidePaths, fixed to the tmp folder. createMovie uses it when
     * no preview bitmaps are loaded.
     */
    private void loadTmpSlidePaths() {
        slidePaths = new ArrayList<String>();
        String folder = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name)
                + "/"
                + "tmp";

        File dir = new File(folder);

        if (dir.exists()) {
            File[] files = dir.listFiles(new FrameFilenameFilter());
            if (files != null) {
                Arrays.sort(files);
                int length = files.length;
                if (length > 0) {

                    for (int i = 0; i < length; i++) {
                        File file = files[i];
                        if (!file.getName().equals("frame_00000.jpg")) {
                            slidePaths.add(file.getAbsolutePath());
                        }

                    }
                }
            }
        }

    }

    /**
     * Adds the unfiltered "Default" entry first, so it sits at index 0 of effectThumbs and
     * effectBorders and matches the j == 0 case in effectClickListener. It starts highlighted,
     * matching the initial selectedEffectIndex of 0.
     */
    public void addDefaultEffectThumb() {
        LinearLayout layoutGroup = new LinearLayout(getApplicationContext());
        layoutGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layoutGroup.setGravity(Gravity.CENTER);

        int topBottomPadding = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
        int sidePadding = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);

        layoutGroup.setPadding(sidePadding,
                topBottomPadding, sidePadding, topBottomPadding);
        View layoutChild = getLayoutInflater().inflate(R.layout.effcts_layout, null);

        LinearLayout llThumb = layoutChild.findViewById(R.id.llThumb);
        ImageView ivThumb = layoutChild.findViewById(R.id.ivThumb);
        // EffectThumbTask filters this same 100 x 100 sample image for every other thumbnail, so
        // the entries differ only by the effect.
        ivThumb.setImageBitmap(ThumbnailUtils.extractThumbnail(
                BitmapFactory.decodeResource(getResources(), R.mipmap.flower_img1),
                100, 100));
        TextView tvEffectName = layoutChild.findViewById(R.id.tvEffectName);
        tvEffectName.setText("Default");

        llThumb.setTag(0);
        llThumb.setOnClickListener(effectClickListener);
        effectThumbs.add(llThumb);
        layoutGroup.addView(layoutChild);
        effectBorders.add((FrameLayout) ivThumb.getParent());
        llEffectList.addView(layoutGroup);
        ((FrameLayout) ivThumb.getParent()).setBackgroundResource(R.mipmap.selected_frame);
    }

    /**
     * 1 shows the time panel, 2 music, 3 frames and 4 effects, and updates the four button images
     * and indicators to match; any other value changes nothing.
     */
    public void selectTab(int inputCase) {
        if (inputCase == 1) {
            btnTime.setImageResource(R.mipmap.time_presed);
            btnMusic.setImageResource(R.mipmap.add_music_unpresed);
            btnFrame.setImageResource(R.mipmap.frames_unpresed);
            btnEffects.setImageResource(R.mipmap.effcts_unpresed);
            viewTimeIndicator.setVisibility(View.VISIBLE);
            viewMusicIndicator.setVisibility(View.INVISIBLE);
            viewFrameIndicator.setVisibility(View.INVISIBLE);
            viewEffectsIndicator.setVisibility(View.INVISIBLE);
            llTimeControl.setVisibility(View.VISIBLE);
            llMusicControl.setVisibility(View.GONE);
            llFrameControl.setVisibility(View.GONE);
            llEffectsControl.setVisibility(View.GONE);
        } else if (inputCase == 2) {
            Log.e("", "=== run ===");
            btnTime.setImageResource(R.mipmap.time_unpresed);
            btnMusic.setImageResource(R.mipmap.add_music_presed);
            btnFrame.setImageResource(R.mipmap.frames_unpresed);
            btnEffects.setImageResource(R.mipmap.effcts_unpresed);
            viewTimeIndicator.setVisibility(View.INVISIBLE);
            viewMusicIndicator.setVisibility(View.VISIBLE);
            viewFrameIndicator.setVisibility(View.INVISIBLE);
            viewEffectsIndicator.setVisibility(View.INVISIBLE);
            llTimeControl.setVisibility(View.GONE);
            llMusicControl.setVisibility(View.VISIBLE);
            llFrameControl.setVisibility(View.GONE);
            llEffectsControl.setVisibility(View.GONE);

        } else if (inputCase == 3) {
            btnTime.setImageResource(R.mipmap.time_unpresed);
            btnMusic.setImageResource(R.mipmap.add_music_unpresed);
            btnFrame.setImageResource(R.mipmap.frames_presed);
            btnEffects.setImageResource(R.mipmap.effcts_unpresed);
            viewTimeIndicator.setVisibility(View.INVISIBLE);
            viewMusicIndicator.setVisibility(View.INVISIBLE);
            viewFrameIndicator.setVisibility(View.VISIBLE);
            viewEffectsIndicator.setVisibility(View.INVISIBLE);
            llTimeControl.setVisibility(View.GONE);
            llMusicControl.setVisibility(View.GONE);
            llFrameControl.setVisibility(View.VISIBLE);
            llEffectsControl.setVisibility(View.GONE);

        } else if (inputCase == 4) {
            btnTime.setImageResource(R.mipmap.time_unpresed);
            btnMusic.setImageResource(R.mipmap.add_music_unpresed);
            btnFrame.setImageResource(R.mipmap.frames_unpresed);
            btnEffects.setImageResource(R.mipmap.effcts_presed);
            viewTimeIndicator.setVisibility(View.INVISIBLE);
            viewMusicIndicator.setVisibility(View.INVISIBLE);
            viewFrameIndicator.setVisibility(View.INVISIBLE);
            viewEffectsIndicator.setVisibility(View.VISIBLE);
            llTimeControl.setVisibility(View.GONE);
            llMusicControl.setVisibility(View.GONE);
            llFrameControl.setVisibility(View.GONE);
            llEffectsControl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GPUImage callback, called once per filtered thumbnail. The work is posted to the UI thread
     * because views are created here. Labels come from effectNames in callback order, so they line
     * up with filters only when results arrive in the order of the filters list.
     */
    @Override
    public void response(Bitmap bmp) {
        if (loadingEffects) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout layoutGroup = new LinearLayout(getApplicationContext());
                    layoutGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    layoutGroup.setGravity(Gravity.CENTER);

                    int topBottomPadding = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
                    int sidePadding = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
                    layoutGroup.setPadding(sidePadding, topBottomPadding, sidePadding, topBottomPadding);

                    View layoutChild = getLayoutInflater().inflate(R.layout.effcts_layout, null);
                    LinearLayout llThumb = layoutChild.findViewById(R.id.llThumb);
                    ImageView ivThumb = layoutChild.findViewById(R.id.ivThumb);
                    ivThumb.setImageBitmap(bmp);
                    TextView tvEffectName = layoutChild.findViewById(R.id.tvEffectName);
                    tvEffectName.setText(effectNames[effectNameIndex]);

                    // After the increment, effectNameIndex equals this thumbnail's position in
                    // effectThumbs (the default entry holds 0), which is why it is compared with
                    // selectedEffectIndex below.
                    effectNameIndex++;
                    llThumb.setTag(effectTag);
                    llThumb.setOnClickListener(effectClickListener);

                    // Checked again because the flag is read when the posted runnable actually
                    // runs on the UI thread.
                    if (loadingEffects) {
                        effectThumbs.add(llThumb);

                        layoutGroup.addView(layoutChild);
                        effectBorders.add((FrameLayout) ivThumb.getParent());
                        llEffectList.addView(layoutGroup);

                        if (effectNameIndex == selectedEffectIndex) {
                            ((FrameLayout) ivThumb.getParent()).setBackgroundResource(R.mipmap.selected_frame);
                        }
                    }
                }
            });
        }
    }

    /**
     * inputCase 1 plays from musicStartTime, 2 releases any earlier player and creates and prepares
     * a player for inputFilePath, 3 pauses and releases it, and any other value pauses it. Every
     * case does nothing while music is disabled. inputMusicTime is not read; the field
     * musicStartTime is used instead.
     */
    public void controlMusic(String inputFilePath, int inputMusicTime, int inputCase) {
        if (inputCase == 1) {
            if (DeviceManager.isMusicEnabled()) {
                try {
                    // Seeking before every start makes each preview begin at the chosen offset
                    // rather than where the last one paused.
                    mediaPlayer.seekTo(musicStartTime);
                    mediaPlayer.start();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } else if (inputCase == 2) {
            if (DeviceManager.isMusicEnabled()) {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    // Each track gets a new player. prepare() runs synchronously on the calling
                    // thread, which here is the UI thread.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(inputFilePath);
                    mediaPlayer.prepare();
                    mediaPlayer.seekTo(musicStartTime);
                    // The music seek bar's maximum becomes the track length in milliseconds. The
                    // label shows that length, e.g. 185000 ms as "03:05", overwriting the "00:00"
                    // that onActivityResult set just before.
                    seekBarMusic.setMax(mediaPlayer.getDuration());

                    try {
                        tvMusicStart.setText(formatTime(mediaPlayer.getDuration()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (inputCase == 3) {
            if (DeviceManager.isMusicEnabled()) {
                // The player is released only when it is playing; a paused player is kept.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    Log.e("", "===Run this method ");
                }
            }
        } else {
            if (DeviceManager.isMusicEnabled()) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    Log.e("", "===Run this method ");
                }
            }
        }
    }

    /**
     * Splits line on single whitespace characters and parses each token, turning any token that is
     * not an integer into -1. "5 5 5 5" gives [5, 5, 5, 5]; two spaces in a row produce an empty
     * token and so a -1.
     */
    public int[] parseInts(String line) {
        String tokens[] = line.split("\\s");
        int values[] = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            try {
                values[i] = Integer.parseInt(tokens[i]);
            } catch (NumberFormatException nfe) {
                values[i] = -1;
            }
        }
        return values;
    }

    /**
     * Ticks every 100 ms and moves seekVideo by progressStep. total / (total / 100) is 100 when
     * total is a multiple of 100: 5 slides at 2 s give total 10000 and step 100, which matches
     * real time. The timer thread only posts; the progress work runs on the UI thread. With no
     * slides total is 0 and no timer starts.
     */
    void startPreviewTimer() {
        // secondsPerSlide is a whole number, so total is always a multiple of 1000 and
        // progressStep is always 100.
        int total = (int) (1000.0f * secondsPerSlide * slideBitmaps.size());
        if (total == 0) {
            return;
        }
        progressStep = total / (total / 100);
        seekVideo.setMax(total);
        seekIndex = 0;
        seekVideo.setProgress(0);
        isPlaying = true;
        previewTimer = new Timer();
        previewTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        seekIndex += progressStep;
                        seekVideo.setProgress(seekIndex);
                        Log.e("", "=== SeekIndex " + seekIndex);
                        // Exact equality works because seekIndex grows from 0 in steps of 100. The
                        // stop compares with totalDurationMs, not total; the two agree while
                        // slideCount equals slideBitmaps.size().
                        if (seekIndex == totalDurationMs) {
                            seekVideo.setProgress(0);
                            controlMusic(musicPath, musicStartTime, 0);
                            if (previewTimer != null) {
                                previewTimer.cancel();
                            }
                        }
                    }
                });
            }
        }, 100L, 100L);
    }

    /**
     * Handles the music picker's result under request code 912356. Music is re-enabled, the path
     * and name come from the "audiopath" and "audioname" extras, the offset resets to 0, and case
     * 2 loads the track.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 912356:
                    DeviceManager.setMusicEnabled(true);
                    musicPath = data.getStringExtra("audiopath");
                    tvMusicName.setText("" + data.getStringExtra("audioname"));
                    musicStartTime = 0;

                    btnAddMusic.setVisibility(View.GONE);
                    llMusicView.setVisibility(View.VISIBLE);
                    tvMusicStart.setText("00:00");
                    seekBarMusic.setProgress(0);
                    controlMusic(musicPath, musicStartTime, 2);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Stops the preview and releases the player. It then clears the working images from the tmp
     * folder, keeping "crop" files, and returns to AllMusicSelectImageActivity with the same
     * "scaletype" extra this screen received.
     */
    @Override
    public void onBackPressed() {

        if (isPlaying) {
            isPlaying = false;
            if (slideBitmaps.size() > 0) {
                btnPreview.setImageResource(R.mipmap.m_play_btn);
                currentSlideIndex = -1;
                animateSlide(ivPreview, currentSlideIndex, false);
            }
            if (previewTimer != null) {
                previewTimer.cancel();
            }
            seekVideo.setProgress(0);
            controlMusic(musicPath, musicStartTime, 3);
        }
        if (backState == 99) {
            outputFolder = Environment.getExternalStorageDirectory().getPath()
                    + "/"
                    + getResources().getString(R.string.app_folder_name)
                    + "/"
                    + "tmp";
            deleteNonCropImages(outputFolder);

            Intent in = new Intent(this, AllMusicSelectImageActivity.class);
            in.putExtra("scaletype", scaleType);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        } else {
            backState = 99;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is visible, including during a long encode.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_create_movie1);

        if (getIntent() != null && getIntent().getExtras() != null) {
            scaleType = getIntent().getStringExtra("scaletype");
        }

        // frameWidth must be set before frameSize is derived below and before any slide is
        // composed, since both are sized from it.
        FrameGlobals.frameWidth = FrameGlobals.getScreenWidth();

        musicPath = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name)
                + "/"
                + "music/" + "theme_music_1.mp3";
        context = this;
        effectApplied = 0;
        initFilters();
        gpuImage = new GPUImage(context);
        initImageLoader();
        if (mediaPlayer != null) {
            mediaPlayer = null;
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        interstitialAd.loadAd(adRequest);

        // Music starts enabled, so the controlMusic case 2 call below loads the default theme
        // track.
        DeviceManager.setMusicEnabled(true);
        initViews();
        selectTab(2);

        outputFolder = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name);
        // The first slide is shown straight from disk, before loadSlideBitmaps decodes the
        // downsampled set.
        File file = new File(outputFolder + "/tmp/frame_00001.jpg");
        if (file.exists()) {
            ivPreview.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }

        frameSize = FrameGlobals.frameWidth - ((FrameGlobals.frameWidth * 15) / 480);

        if (slideBitmaps != null) {
            if (slideBitmaps.size() > 0) {
                slideBitmaps.clear();
            }
        } else {
            slideBitmaps = new ArrayList<Bitmap>();
        }

        if (slideBitmaps != null && slideBitmaps.size() <= 0) {

            loadSlideBitmaps();

            slideCount = slideBitmaps.size();

            secondsPerSlide = 2;
            Log.e("", "No Of Slides :" + slideCount);
            Log.e("", "Seconds :" + secondsPerSlide * slideCount);

            // Initial duration: with 2 s and 5 slides, totalDurationMs is 10000 and the label
            // reads "00:10".
            totalDurationMs = secondsPerSlide * slideCount;
            totalDurationMs *= 1000;

            try {
                tvTotalTime.setText(formatTime(secondsPerSlide * 1000
                        * slideBitmaps.size()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Runs after initViews so llFrameList exists; the task's onPreExecute empties the list
        // first.
        frameThumbTask = new FrameThumbTask();
        frameThumbTask.execute();

        // If the theme track cannot be opened, the IOException is printed and no track is
        // prepared.
        controlMusic(musicPath, musicStartTime, 2);

        rippleBack = findViewById(R.id.ripple_back);
        rippleBack.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases the player if it is still held; createMovie and the back path release it earlier
     * and set it to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Runs the native encoder off the UI thread. Without music, the arguments name only the frame
     * images in outputFolder; with music, musicPath is added as a second input after a
     * whole-second start offset. The result is always true, whatever the encoder does.
     */
    class EncodeVideoTask extends AsyncTask<Void, Void, Boolean> {

        String ffmpegArgs[] = null;

        @Override
        protected Boolean doInBackground(Void... arg0) {
            if (!DeviceManager.isMusicEnabled()) {
                // "1/" + slideDuration gives "1/2" for 2 seconds per slide. The frame pattern
                // points at the temp folder that createMovie assigned to outputFolder.
                ffmpegArgs = new String[]{"ve", "-y", "-r",
                        "1/" + slideDuration, "-i", outputFolder + "/frame_%5d.jpg",
                        "-vcodec", "libx264", "-r", "2", "-pix_fmt",
                        "yuv420p", "-preset", "ultrafast", videoPath};
                photomusicvideomaker(ffmpegArgs);
            } else {
                Log.e("", "Duration Seekbar_Max :" + totalDurationMs);
                Log.e("", "mduration" + musicDuration);
                Log.e("", "user Second " + slideDuration);
                Log.e("", "Music timing " + musicStartTime);
                // Converts milliseconds to whole seconds by truncation: 12500 ms becomes 12.
                int musicOffset = musicStartTime / 1000;
                Log.e("", "int music duratiion" + musicOffset);
                ffmpegArgs = new String[]{"ve", "-y", "-r",
                        "1/" + slideDuration, "-i", outputFolder + "/frame_%5d.jpg",
                        "-ss", String.valueOf(musicOffset), "-i",
                        musicPath, "-map", "0:0", "-map", "1:0",
                        "-vcodec", "libx264", "-acodec", "aac", "-r", "2",
                        "-pix_fmt", "yuv420p", "-strict",
                        "experimental", "-shortest",
                        "-preset", "ultrafast",
                        videoPath};
                photomusicvideomaker(ffmpegArgs);
            }
            return true;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread. It removes the frame images from the temp folder and from a
         * "temp" folder beneath it, registers the video with the media scanner so galleries can
         * find it, and opens it 2 s later through openVideoRunnable.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            deleteImages(outputFolder);

            DeviceManager.setStatus(0);
            MediaScannerConnection.scanFile(PhotoMusicVideoMaker.this, new String[]{videoPath}, new String[]{"mp4"}, null);
            handler.postDelayed(openVideoRunnable, 2000L);
            deleteImages(outputFolder + "/" + "temp");
        }
    }

    /**
     * Accepts any name that starts with "frame_00", ignoring case and extension, so
     * "FRAME_00001.PNG" passes too.
     */
    public static class FrameFilenameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            String filenameLowerCase = filename.toLowerCase();

            if (filenameLowerCase.startsWith("frame_00")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Composes each slide from the tmp folder into a square JPEG in the temp folder, applying the
     * selected frame or effect. Each step decodes into FrameGlobals.currentBitmap, composes with
     * createSlideBitmap and writes with saveFrame, so those three must stay in that order. At
     * least one slide path is needed, since slidePaths.get(0) is read after the loop.
     */
    class MovieBuildTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... arg0) {
            String folder = Environment.getExternalStorageDirectory().getPath()
                    + "/"
                    + getResources().getString(R.string.app_folder_name)
                    + "/" + "tmp";
            loadSlidePaths(folder);

            int lastIndex = slidePaths.size() - 1;

            int size = FrameGlobals.getScreenWidth();

            // The loop stops before lastIndex. With four paths, indexes 1, 2 and 3 become
            // frame_00001 to frame_00003.
            for (int i = 0; i < lastIndex; i++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // Decoded against the screen width in both directions, matching the square size
                // createSlideBitmap draws.
                BitmapFactory.decodeFile(slidePaths.get(i + 1), options);
                options.inSampleSize = BitmapLoader.calculateInSampleSize(options,
                        size, size);
                options.inJustDecodeBounds = false;

                FrameGlobals.currentBitmap = BitmapFactory.decodeFile(slidePaths.get(i + 1), options);

                // Framed slides take the frame branch, which applies the effect on its own;
                // unframed slides pass the effect flag explicitly.
                if (FrameGlobals.selectedFrame > -1) {
                    FrameGlobals.currentBitmap = createSlideBitmap(true, false);
                } else {
                    if (effectApplied != 0) {
                        FrameGlobals.currentBitmap = createSlideBitmap(false, true);
                    } else {
                        FrameGlobals.currentBitmap = createSlideBitmap(false, false);
                    }
                }
                saveFrame(i + 1, true);
            }

            // the first slide is written last as frame 0
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(slidePaths.get(0), options);
            options.inSampleSize = BitmapLoader.calculateInSampleSize(options,
                    size, size);
            options.inJustDecodeBounds = false;

            FrameGlobals.currentBitmap = BitmapFactory.decodeFile(slidePaths.get(0), options);

            if (FrameGlobals.selectedFrame > -1) {
                FrameGlobals.currentBitmap = createSlideBitmap(true, false);
            } else {
                if (effectApplied != 0) {
                    FrameGlobals.currentBitmap = createSlideBitmap(false, true);
                } else {
                    FrameGlobals.currentBitmap = createSlideBitmap(false, false);
                }
            }
            saveFrame(0, true);

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            createMovie(movieName);
        }
    }

    /**
     * Does the same composition as MovieBuildTask and is chosen when a frame is selected. The path
     * list is reloaded from tmp only when selectedFrameIndex is above -1; otherwise slidePaths is
     * used as last loaded. Unframed slides are drawn without the effect here, while framed ones
     * get it inside createSlideBitmap.
     */
    class RebuildMovieTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... arg0) {
            if (selectedFrameIndex > -1) {
                String folder = Environment.getExternalStorageDirectory().getPath()
                        + "/"
                        + getResources().getString(R.string.app_folder_name)
                        + "/" + "tmp";
                loadSlidePaths(folder);
            }

            int lastIndex = slidePaths.size() - 1;

            int size = FrameGlobals.getScreenWidth();

            for (int i = 0; i < lastIndex; i++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(slidePaths.get(i + 1), options);
                options.inSampleSize = BitmapLoader.calculateInSampleSize(options,
                        size, size);
                options.inJustDecodeBounds = false;

                FrameGlobals.currentBitmap = BitmapFactory.decodeFile(slidePaths.get(i + 1), options);

                if (FrameGlobals.selectedFrame > -1) {
                    FrameGlobals.currentBitmap = createSlideBitmap(true, false);
                } else {
                    FrameGlobals.currentBitmap = createSlideBitmap(false, false);
                }
                saveFrame(i + 1, true);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(slidePaths.get(0), options);
            options.inSampleSize = BitmapLoader.calculateInSampleSize(options,
                    size, size);
            options.inJustDecodeBounds = false;

            FrameGlobals.currentBitmap = BitmapFactory.decodeFile(slidePaths.get(0), options);

            if (FrameGlobals.selectedFrame > -1) {
                FrameGlobals.currentBitmap = createSlideBitmap(true, false);
            } else {
                FrameGlobals.currentBitmap = createSlideBitmap(false, false);
            }
            saveFrame(0, true);

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            createMovie(movieName);
        }
    }

    /**
     * Builds the effect thumbnail row. onPreExecute shows a progress dialog, starts effectThumbs
     * with the default entry and turns on loadingEffects. doInBackground hands one 100 x 100
     * sample and all filters to GPUImage, which reports each result through response().
     * onPostExecute hides the dialog and resets the label counter.
     */
    private class EffectThumbTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            Bitmap bmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.mipmap.flower_img1), 100, 100);
            GPUImage.getBitmapForMultipleFilters(bmp, filters, PhotoMusicVideoMaker.this);
            // The return value is not used; the thumbnails arrive through response() instead.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            effectProgressDialog.dismiss();
            effectNameIndex = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            effectProgressDialog = new ProgressDialog(PhotoMusicVideoMaker.this);
            effectProgressDialog.setMessage("Apply Effects");
            effectProgressDialog.setCancelable(false);
            effectProgressDialog.show();
            effectThumbs = new ArrayList<LinearLayout>();
            loadingEffects = true;
            addDefaultEffectThumb();
        }

    }

    /**
     * Builds the frame list: asset frames first, then each folder under files/VideoFrame as a
     * custom frame whose image is the frame.png inside it. A frame's position in frameItems is the
     * frame index used everywhere else, so asset frames take the low indexes handled by
     * getFrameRect. Each thumbnail is added on the UI thread, in list order.
     */
    private class FrameThumbTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            assetFrames = listAssets("frames");

            for (String file : assetFrames) {
                frameItems.add(new FrameItem("assets://" + file, file, true));
            }

            File frameFolder = new File(getFilesDir() + "/VideoFrame");
            if (!frameFolder.exists()) {
                frameFolder.mkdirs();
            }

            File[] files = frameFolder.listFiles();
            // Each entry in VideoFrame is treated as a folder, whose frame.png is the overlay and
            // whose dimen.txt holds the window margins.
            for (File file : files) {
                frameItems.add(new FrameItem("file://" + file.getPath()
                        + "/frame.png", file.getName(), true));
            }

            int n = frameItems.size();

            for (int i = 0; i < n; i++) {
                // Once the task is cancelled, no further thumbnails are posted; runnables already
                // posted still run.
                if (!frameThumbTask.isCancelled()) {
                    final int index = i;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            LinearLayout layoutGroup = new LinearLayout(getApplicationContext());
                            // Each cell is a fixed 150 x 150 px and is not scaled for screen
                            // density.
                            layoutGroup.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
                            layoutGroup.setGravity(Gravity.CENTER);
                            layoutGroup.setPadding(5, 5, 5, 5);

                            View child = getLayoutInflater().inflate(R.layout.lay_thumb, null);
                            LinearLayout llThumb = child.findViewById(R.id.llThumb);
                            ImageView ivThumb = child.findViewById(R.id.ivThumb);

                            LinearLayout.LayoutParams rlImg = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);

                            rlImg.setMargins(6, 6, 8, 8);
                            ivThumb.setLayoutParams(rlImg);

                            FrameItem frameItem = frameItems.get(index);

                            imageLoader.displayImage(frameItem.path, ivThumb, frameThumbOptions);

                            // frameClickListener does not read this tag; it matches the clicked
                            // view by identity in frameThumbs.
                            llThumb.setTag("" + index);
                            llThumb.setOnClickListener(frameClickListener);
                            frameThumbs.add(llThumb);

                            layoutGroup.addView(child);
                            llFrameList.addView(layoutGroup);

                            frameBorders.add((LinearLayout) ivThumb.getParent());

                            // When the list is rebuilt, the highlight stays on the current
                            // selection.
                            if (index == selectedFrameIndex) {
                                ((LinearLayout) ivThumb.getParent())
                                        .setBackgroundResource(R.mipmap.frame_select);
                            } else {
                                ((LinearLayout) ivThumb.getParent())
                                        .setBackgroundResource(R.mipmap.frame_unselect);
                            }
                        }
                    });
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Selects the last item, which is the last custom frame listed when any exist, and
            // applies it to the preview. Clearing both flags lets the next rebuild keep the user's
            // own choice.
            if (selectLastFrame || FrameGlobals.frameAdded) {
                FrameGlobals.selectedFrame = frameItems.size() - 1;
                selectedFrameIndex = FrameGlobals.selectedFrame;
                applyCustomFrame();
                selectLastFrame = false;
                FrameGlobals.frameAdded = false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The views and lists are cleared together, so thumbnail positions line up with
            // frameItems again once the list is rebuilt.
            if (llFrameList.getChildCount() > 0) {
                llFrameList.removeAllViews();
            }
            frameBorders.clear();
            frameThumbs = new ArrayList<LinearLayout>();
            frameItems.clear();
        }

    }
}
