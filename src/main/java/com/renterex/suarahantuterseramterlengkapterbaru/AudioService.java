/*
 * Drives a single AudioPlayer through the states held in playbackState. playUrl resets the player,
 * sets the source and moves to Preparing before prepareAsync, and play, pause, skip and stop then
 * move among Playing, Paused and Stopped. Subclasses supply the action names, the focus request
 * and the playback hooks, which run after the matching state change. Audio focus goes through an
 * AudioFocusHelper made in onCreate, whose callbacks write audioFocusState and may call
 * pause(false). updateNotification posts an ongoing notification under one fixed id, which stop
 * cancels.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

/**
 * A service that plays one sound at a time through an AudioPlayer, holds audio focus while it
 * plays and shows what plays in an ongoing notification. Subclasses name the actions and react
 * to the playback hooks.
 */
public abstract class AudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = "AudioService";
    private static final String NOTIFICATION_CHANNEL = "playback";
    /**
     * A single id, so each updateNotification replaces the last one and stop can cancel it.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Starts as Stopped, so the first play with a data Uri goes through playUrl.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    AudioPlayer player;
    /**
     * Counted as having no focus until the helper reports a gain.
     */
    AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;
    AudioFocusHelper audioFocusHelper;

    private String currentTitle;

    abstract int getPlayerType();

    abstract int getPlayerMode();

    public abstract String getPlayAction();

    public abstract String getPauseAction();

    public abstract String getStopAction();

    public abstract String getSkipAction();

    public abstract String getRewindAction();

    protected abstract void onPlaybackPaused();

    protected abstract void onPlaybackStarted();

    protected abstract void onPlaybackStopped();

    protected abstract void onPlaybackReset();

    protected abstract void onPositionChanged(String action, long position);

    protected abstract void onTitleChanged(String title);

    abstract void requestFocus();

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocusHelper = new AudioFocusHelper(this);
    }

    /**
     * Plays the sound the intent's data Uri names, titled by its Intent.EXTRA_TITLE or else the
     * Uri's last segment; onPrepared starts it.
     */
    void playUrl(Intent intent) {
        final Uri uri = intent.getData();
        final String title = intent.getStringExtra(Intent.EXTRA_TITLE);
        // With no EXTRA_TITLE, a Uri ending in /track.mp3 gives the title track.mp3.
        currentTitle = title != null ? title : uri.getLastPathSegment();
        // The player is created on first use and kept across sounds until stop releases it, so its
        // listeners are set only once.
        if (player == null) {
            player = new AudioPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
        }
        // reset returns the player to idle, which setDataSource needs. It also clears
        // AudioPlayer's prepared flag, so seeking is refused until the new sound is ready.
        player.reset();
        onPlaybackReset();
        onTitleChanged(currentTitle);
        try {
            player.setDataSource(this, uri);
        } catch (IOException e) {
            Log.w(TAG, "Cannot play " + uri, e);
            // Falling back to Stopped lets a later play retry with a Uri.
            setPlaybackState(PlaybackState.Stopped);
            return;
        }
        // While Preparing, play and pause do nothing, since they act only on Paused, Stopped or
        // Playing.
        setPlaybackState(PlaybackState.Preparing);
        player.prepareAsync();
    }

    /**
     * Resumes a paused sound, or with none loaded plays the intent's Uri; a playing sound goes on.
     */
    void play(Intent intent) {
        // Preparing and Playing match neither branch, so a repeated play neither restarts nor
        // reloads the sound.
        if (playbackState == PlaybackState.Paused) {
            setPlaybackState(PlaybackState.Playing);
            startPlayer();
        } else if (playbackState == PlaybackState.Stopped && intent.getData() != null) {
            playUrl(intent);
        }
    }

    void pause(boolean giveUpFocus) {
        // Only a playing sound is paused, but focus is given up whenever asked, in any state.
        if (playbackState == PlaybackState.Playing) {
            setPlaybackState(PlaybackState.Paused);
            player.pause();
            onPlaybackPaused();
        }
        if (giveUpFocus) {
            giveUpAudioFocus();
        }
    }

    void pauseIfPlaying() {
        if (playbackState == PlaybackState.Playing) {
            pause(true);
        }
    }

    void playIfPaused(Intent intent) {
        if (playbackState == PlaybackState.Paused) {
            play(intent);
        }
    }

    void rewind() {
        // Seeking needs a prepared sound of known duration; otherwise rewind does nothing, not
        // even the hook.
        if (player != null && player.supports(PlayerFeature.SEEK_TO)) {
            player.seekTo(0);
            onPositionChanged(getRewindAction(), 0);
        }
    }

    /**
     * Ends the current sound as its completion does.
     */
    void skip() {
        // Any state but Stopped is ended, Preparing included; reset drops the loaded sound before
        // the completion path runs.
        if (playbackState != PlaybackState.Stopped) {
            player.reset();
            onCompletion(player);
        }
    }

    void stop() {
        // The state goes to Stopped first. The player is released and set to null, so the next
        // playUrl builds a new one.
        setPlaybackState(PlaybackState.Stopped);
        if (player != null) {
            player.release();
            player = null;
        }
        onPlaybackStopped();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        giveUpAudioFocus();
        stopSelf();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Unlike stop, completion keeps the player, the notification and audio focus.
        setPlaybackState(PlaybackState.Stopped);
        onPlaybackStopped();
    }

    void startPlayer() {
        // Focus is requested before each start, whether playback begins or resumes.
        requestFocus();
        player.start();
        onPlaybackStarted();
    }

    void setPlaybackState(PlaybackState state) {
        // A plain assignment that runs no hook, so callers run the hooks themselves.
        playbackState = state;
    }

    String getCurrentTitle() {
        return currentTitle;
    }

    /**
     * Shows the text in the ongoing notification, on the channel that Android 8 and later need.
     */
    void updateNotification(String text) {
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final Notification.Builder builder;
        // Channels exist from Android 8, and creating the same channel id again on each update is
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        // Ongoing keeps the user from swiping the notification away while it is shown.
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .build());
    }

    private void giveUpAudioFocus() {
        audioFocusHelper.abandonAudioFocus();
        // Recorded right away, without waiting for any focus callback.
        audioFocusState = AudioFocusState.NoFocusNoDuck;
    }
}
