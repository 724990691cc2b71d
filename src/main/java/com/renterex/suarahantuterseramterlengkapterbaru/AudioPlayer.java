package com.renterex.suarahantuterseramterlengkapterbaru;

import android.media.MediaPlayer;

/**
 * The MediaPlayer of an AudioService: it also tells which features the prepared sound supports.
 */
public class AudioPlayer extends MediaPlayer {

    private boolean prepared;

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
                listener.onPrepared(mediaPlayer);
            }
        });
    }

    @Override
    public void reset() {
        prepared = false;
        super.reset();
    }

    /**
     * Seeking needs a prepared sound of known duration (a live stream has none).
     */
    public boolean supports(PlayerFeature feature) {
        return feature == PlayerFeature.SEEK_TO && prepared && getDuration() > 0;
    }
}
