/*
 * Turns current/total progress reports into a whole percentage and shows it on a progress bar
 * whose maximum is set to 100, and as "N%" text in a label. The label update is posted through the
 * handler passed in, while the bar is set directly on the reporting thread; failures in either are
 * swallowed.
 */
package weltavik.ir.hadi.productShow.download;

import weltavik.ir.hadi.data.ProgressListener;

import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows progress reports as a percentage on a progress bar and a label.
 **/

public final class ProgressUpdater implements ProgressListener {

    public  interface ProgressCallback { }


    ProgressCallback file;
    ProgressBar progressBar;

    /** label to show progress in % */
    TextView label;
    /** progress state is percent of current vs total */
    public int progress;

    Handler handler;

    public ProgressUpdater(ProgressBar progressBar, ProgressCallback file, TextView label, Handler uiHandler) {
        this.label = label;
        this.progressBar = progressBar;
        this.progressBar.setMax(100);
        this.progress = 0;
        this.file = file;
        handler = uiHandler;
    }



    @Override
    public final void onProgress(long current, long total) {
        // E.g. current 1 and total 3 give 33.33, which rounds half up to 33. A total of 0 gives
        // NaN or Infinity in double arithmetic, and the int cast turns these into 0 or
        // Integer.MAX_VALUE.
        double percentage = current * 100d / total;
        progress = (int) (percentage + 0.5);


        try {
            // The runnable reads the progress field when it runs, so a later report may already
            // have replaced the value.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    label.setText(progress + "%");
                }
            });
        } catch (Exception e) {
        }

            try {
                progressBar.setProgress(progress);
            } catch (Exception e) {
            }
        }

}
