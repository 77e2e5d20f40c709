package com.valletix.statussaver.utils;

import android.media.MediaPlayer;

import com.valletix.statussaver.interfaces.TaskCompleted;

import java.io.IOException;

/**
 * One MediaPlayer shared by every list, so only one file plays at a time.
 */
public class MediaPlayerHelper {
    private static MediaPlayerHelper instance;
    private MediaPlayer mediaPlayer;
    private boolean prepared = false;

    private MediaPlayerHelper() {
    }

    public static synchronized MediaPlayerHelper getInstance() {
        if (instance == null)
            instance = new MediaPlayerHelper();
        return instance;
    }

    private MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        return mediaPlayer;
    }

    public void setSource(String path) throws IOException {
        MediaPlayer player = getMediaPlayer();
        // Reset returns the shared player to idle, which setDataSource requires whatever the
        // player was doing before.
        player.reset();
        // The flag is cleared first so that, if setDataSource or prepare throws, stop will not act
        // on a half-set player.
        prepared = false;
        player.setDataSource(path);
        // Prepare blocks the calling thread until the file is ready.
        player.prepare();
        prepared = true;
    }

    public void play() {
        getMediaPlayer().start();
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    /**
     * Safe to call at any time: it only acts on a player that has a prepared source.
     */
    public void stop() {
        if (mediaPlayer != null && prepared) {
            // The flag is cleared before stop so a second call does nothing.
            prepared = false;
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    /**
     * The callback gets null when playback reaches the end.
     */
    public void setOnCompletion(final TaskCompleted taskCompleted) {
        getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                taskCompleted.TaskSuccessful(null);
            }
        });
    }
}
