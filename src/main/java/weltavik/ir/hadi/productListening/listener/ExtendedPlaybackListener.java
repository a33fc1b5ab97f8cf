/*
 * Callbacks for when playback starts, pauses, resumes, stops and completes.
 */
package weltavik.ir.hadi.productListening.listener;

public interface ExtendedPlaybackListener {
    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onComplete();
}
