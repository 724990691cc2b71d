package com.renterex.suarahantuterseramterlengkapterbaru;

/**
 * A feature an AudioPlayer may support for the sound it holds.
 */
public enum PlayerFeature {
    SEEK_TO
}
