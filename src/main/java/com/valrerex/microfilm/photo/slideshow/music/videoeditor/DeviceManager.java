package com.valrerex.microfilm.photo.slideshow.music.videoeditor;

/**
 * Process-wide switches of the editor: whether the movie gets music, and the encoder's status.
 */
public class DeviceManager {
    private static Boolean musicEnabled = true;
    private static int status = 0;

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static void setMusicEnabled(Boolean enabled) {
        musicEnabled = enabled;
    }

    public static void setStatus(int newStatus) {
        status = newStatus;
    }
}
