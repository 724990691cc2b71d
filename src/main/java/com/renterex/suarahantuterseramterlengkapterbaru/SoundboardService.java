/*
 * A background audio service for a soundboard that maps start intents to the playback commands of
 * its AudioService base. Each command arrives as an intent, and onStartCommand compares its action
 * string against the fixed actions below and calls the matching base method. The service asks for
 * transient, duckable audio focus and leaves the base playback callbacks empty. When a player is
 * prepared, it marks playback as playing, updates the notification and then starts the player.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    final int getPlayerType() {
        return 1;
    }

    @Override
    final int getPlayerMode() {
        return 2;
    }

    @Override
    public final String getPlayAction() {
        return "com.renterex.suarahantuterseramterlengkapterbaru.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.renterex.suarahantuterseramterlengkapterbaru.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.renterex.suarahantuterseramterlengkapterbaru.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.renterex.suarahantuterseramterlengkapterbaru.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.renterex.suarahantuterseramterlengkapterbaru.soundboard.action.REWIND";
    }

    @Override
    protected final void onPlaybackPaused() {
    }

    @Override
    protected final void onPlaybackStarted() {
    }

    @Override
    protected final void onPlaybackStopped() {
    }

    @Override
    final void requestFocus() {
        // A request is made only when focus is not yet held and a helper exists; the state changes
        // only when the request is granted, so a refused request is tried again on the next call.
        if (audioFocusState != AudioFocusState.Focused && audioFocusHelper != null ) {
            if (audioFocusHelper.requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
                audioFocusState = AudioFocusState.Focused;
            }
        }
    }

    @Override
    protected final void onPlaybackReset() {
    }

    @Override
    protected final void onPositionChanged(String action, long position) {
    }

    @Override
    protected final void onTitleChanged(String title) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setPlaybackState(PlaybackState.Playing);

        updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");

        startPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored, and an unknown action falls through every branch and does
        // nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                play(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getSkipAction().equals(action)) {
                skip();
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getRewindAction().equals(action)) {
                rewind();
            } else if ("com.renterex.suarahantuterseramterlengkapterbaru.soundboard.action.URL".equals(action)) {
                playUrl(intent);
            } else if ("com.renterex.suarahantuterseramterlengkapterbaru.soundboard.action.PAUSE_IF_PLAYING"
                    .equals(action)) {
                pauseIfPlaying();
            } else if ("com.renterex.suarahantuterseramterlengkapterbaru.soundboard.action.PLAY_IF_PAUSED"
                    .equals(action)) {
                playIfPaused(intent);
            }
        }
        // START_NOT_STICKY means the system does not recreate this service after killing it unless
        // start intents are still pending.
        return START_NOT_STICKY;
    }

    @Override
    final void play(Intent intent) {
        // Restart the sound from the beginning if it is already playing.
        if (playbackState == PlaybackState.Playing) {
            if (player != null) {
                if (player.supports(PlayerFeature.SEEK_TO)) {
                    player.seekTo(0);
                }
            }
        }
        super.play(intent);
    }
}
