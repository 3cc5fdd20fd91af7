/*
 * Playback event callbacks that MediaPlayerSingleton sends to its registered listeners.
 */
package vn.mirabex.nightclubstrobelight.media;

public interface OnListener {
    void toPosition(int pos);
    void onSeekCompletion();
    void onError();
    void onPrepare();
    void onCompletion();
}
