/*
 * Bridges AudioManager focus callbacks to an AudioService by writing the service's audioFocusState
 * field directly. requestAudioFocus reports whether focus was granted at once. The helper itself
 * is the registered listener, so abandonAudioFocus drops that same registration.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up an AudioService's audio focus on the music stream, and tells the service
 * when focus is lost (it pauses) or gained.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioService service;
    private final AudioManager audioManager;

    public AudioFocusHelper(AudioService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestAudioFocus(int durationHint) {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A gain only records the state; resuming playback is left to the service.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            service.audioFocusState = AudioFocusState.Focused;
        } else {
            // Every loss, including a transient one that allows ducking, pauses without giving up
            // focus, so the listener stays registered for a later gain.
            service.audioFocusState = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                    ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
            service.pause(false);
        }
    }
}
