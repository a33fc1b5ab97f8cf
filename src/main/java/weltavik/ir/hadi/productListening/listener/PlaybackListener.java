package weltavik.ir.hadi.productListening.listener;

/**
 * Playback state callbacks whose method names carry a 2 suffix.
 */
public interface PlaybackListener {
    void onPause2();

    void onPlay2();

    void onResume2();

    void onStop2();
}
