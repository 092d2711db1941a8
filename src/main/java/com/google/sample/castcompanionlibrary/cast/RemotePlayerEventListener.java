/*
 * Callbacks for a remote player's pause, finish and stop events.
 */
package com.google.sample.castcompanionlibrary.cast;

public interface RemotePlayerEventListener {

    void onVideoPaused();

    void onVideoFinished();

    void onVideoStopped();
}
