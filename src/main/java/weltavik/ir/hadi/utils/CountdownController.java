/*
 * Runs a per-second countdown that shows whole minutes and leftover seconds in two TextViews and
 * tells a listener when time runs out. The constructor checks the listener's type and stores the
 * views. start seeds remainingSeconds and runs an Android CountDownTimer whose ticks decrement it
 * and refresh the views. stop cancels that timer and clears running, which start set.
 */
package weltavik.ir.hadi.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

public final class CountdownController {

    CountDownTimer timer;
    Context context;
    int remainingSeconds;
    TextView minutesView;
    TextView secondsView;
    CountdownController.OnFinishListener callback;
    public boolean  running = false                      ;

    /**
     * callback is typed Object and checked at run time; anything that does not implement
     * OnFinishListener is rejected with IllegalArgumentException.
     */
    public CountdownController(Context activity,Object callback,TextView minutesView, TextView secondsView){

        this.context = activity;

        if(callback instanceof OnFinishListener){
            this.callback = (OnFinishListener) callback;
        }else{
            throw  new IllegalArgumentException("caller must implements "+OnFinishListener.class.getName());
        }

        this.minutesView = minutesView;
        this.secondsView = secondsView;
    }

    void updateViews(){

        // No zero padding is added, so 125 seconds shows as "2" and "5".
        minutesView.setText(remainingSeconds/60+"");

        secondsView.setText(remainingSeconds%60+"");

    }

    public void start(final int remainingSeconds){

        running                 =   true                    ;
        this.remainingSeconds   =   remainingSeconds        ;

        updateViews();

        // Cancelling first keeps an earlier timer from also decrementing the shared
        // remainingSeconds.
        if (timer != null) {
            timer.cancel();
        }

       timer = new CountDownTimer(this.remainingSeconds * 1000, 1_000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Counts one second per tick instead of reading millisUntilFinished.
                CountdownController.this.remainingSeconds -= 1;

                updateViews();

            }

            @Override
            public void onFinish() {

                minutesView.setText("0");
                secondsView.setText("0");
                timer.cancel();

                try{
                    callback.onFinished();
                }catch (Exception e){

                }
            }

        }.start();
    }

    public void stop(){
        
        if(timer != null){
            try{
                timer.cancel();
                running                 = false         ;
            }catch (Exception e){
                
            }
            
        }

    }

    public interface OnFinishListener{

        void onFinished();

    }
}
