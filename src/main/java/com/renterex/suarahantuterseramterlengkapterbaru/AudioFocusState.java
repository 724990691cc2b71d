package com.renterex.suarahantuterseramterlengkapterbaru;

/**
 * Whether an AudioService holds audio focus, and if not, whether it may play quietly (duck).
 */
public enum AudioFocusState {
    Focused,
    NoFocusNoDuck,
    NoFocusCanDuck
}
