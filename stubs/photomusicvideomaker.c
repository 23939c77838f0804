/*
 * Stand-in for the app's bundled video encoder, the native library photomusicvideomaker. The
 * editor calls it with ffmpeg's arguments (argv[0] is the program name); this runs Debian's
 * ffmpeg with argv[1..], waits for it and returns its exit status. ffmpeg gets /dev/null as
 * stdin and writes its output to stderr, so it stays off the host's stdout.
 */
#include <fcntl.h>
#include <jni.h>
#include <spawn.h>
#include <stdlib.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jint JNICALL
Java_com_valrerex_microfilm_photo_slideshow_music_videoeditor_PhotoMusicVideoMaker_photomusicvideomaker(
        JNIEnv *env, jclass cls, jobjectArray argv) {
    static const char *prefix[] = {"ffmpeg", "-hide_banner", "-loglevel", "error"};
    const int n_prefix = sizeof(prefix) / sizeof(prefix[0]);
    jsize argc = (*env)->GetArrayLength(env, argv);
    char **args = calloc(argc + n_prefix + 1, sizeof(char *));
    jstring *strings = calloc(argc, sizeof(jstring));
    int i, status = -1;
    pid_t pid;
    posix_spawn_file_actions_t actions;

    for (i = 0; i < n_prefix; i++) {
        args[i] = (char *) prefix[i];
    }
    for (i = 1; i < argc; i++) {
        strings[i] = (jstring) (*env)->GetObjectArrayElement(env, argv, i);
        args[n_prefix + i - 1] = (char *) (*env)->GetStringUTFChars(env, strings[i], NULL);
    }

    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_adddup2(&actions, 2, 1);
    if (posix_spawnp(&pid, "ffmpeg", &actions, NULL, args, environ) == 0) {
        waitpid(pid, &status, 0);
        status = WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    }
    posix_spawn_file_actions_destroy(&actions);

    for (i = 1; i < argc; i++) {
        (*env)->ReleaseStringUTFChars(env, strings[i], args[n_prefix + i - 1]);
        (*env)->DeleteLocalRef(env, strings[i]);
    }
    free(strings);
    free(args);
    return status;
}
