/*
 * Drives a CountdownView once a second. Each tick lowers the view's remainingSeconds and asks the
 * view to redraw. The finish writes zero into every field, cancels the timer the view holds and
 * notifies the view's listener.
 */
package weltavik.ir.hadi.mainCategoryShow.ad.countdown;

import android.os.CountDownTimer;

/**
 * Ticks every 1000 ms. Each tick subtracts one from remainingSeconds instead of reading
 * millisUntilFinished, so remainingSeconds must match the duration before start.
 */
public final class CountdownViewTimer extends CountDownTimer {

    public CountdownViewTimer(CountdownView view, long duration) {
        super(duration, 1000L);
        this.countdownView = view;
    }

    @Override
    public final void onFinish() {
        countdownView.hoursView.setText("0");
        countdownView.minutesView.setText("0");
        countdownView.daysView.setText("0");
        countdownView.secondsView.setText("0");
        countdownView.timer.cancel();
        // Listener failures are swallowed so finishing never crashes the timer callback.
        try{
            countdownView.listener.onFinished();
        }catch (Exception ignored){

        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // The count lives on the view, so the view and this timer share it. A failing refresh is
        // ignored, and the next tick still runs.
        countdownView.remainingSeconds = countdownView.remainingSeconds - 1;
        try{
            countdownView.refresh();
        }catch (Exception ignored){

        }
    }

    final CountdownView countdownView;
}
