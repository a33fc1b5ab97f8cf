/*
 * Callback for transfer progress: bytes handled so far and the expected total.
 */
package weltavik.ir.hadi.data;

public interface ProgressListener {
    void onProgress(long progress, long total);
}
