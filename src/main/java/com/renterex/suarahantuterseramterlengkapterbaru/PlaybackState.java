package com.renterex.suarahantuterseramterlengkapterbaru;

/**
 * Where an AudioService's sound stands.
 */
public enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
