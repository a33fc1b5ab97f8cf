/*
 * Keeps a countdown as a whole number of seconds and splits it into days, hours, minutes and
 * seconds, which refresh() writes into four TextViews as digits converted through
 * AppUtils.toPersianNumber. The timer and running fields are public and are not set anywhere
 * inside this class.
 */
package weltavik.ir.hadi.mainCategoryShow.ad.countdown;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.CountdownController;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

public final class CountdownView {

    public int remainingSeconds;
    TextView daysView;
    TextView hoursView;
    TextView minutesView;
    final TextView secondsView;
    public boolean running = false;
    public CountDownTimer timer;
    CountdownController.OnFinishListener listener;
    Context context;


    public CountdownView(Context context,Object caller, TextView daysView, TextView hoursView, TextView minutesView, TextView secondsView) {
        this.context = context;
        this.minutesView = minutesView;
        this.hoursView = hoursView;
        this.daysView = daysView;
        this.secondsView = secondsView;
        // The cast is unchecked, so a caller that does not implement OnFinishListener makes the
        // constructor throw ClassCastException.
        this.listener = (CountdownController.OnFinishListener) caller;
    }

    private int secondsPart() {
        // Worked example for 90061 seconds: 90061 % 86400 = 3661, 3661 / 3600 = 1 hour, 3661 %
        // 3600 = 61, 61 / 60 = 1 minute and 61 % 60 = 1 second.
        return remainingSeconds % 86400 % 3600 % 60;
    }

    private int hoursPart() {
        return remainingSeconds % 86400 / 3600;
    }

    private int minutesPart() {
        return remainingSeconds % 86400 % 3600 / 60;
    }


    public final void refresh() {
        // The day count is not wrapped, so 90061 seconds shows 1 followed by the localized day
        // label.
        this.daysView.setText(AppUtils.toPersianNumber(context,remainingSeconds / 86400) + " " + context.getString(R.string.day));
        this.hoursView.setText(AppUtils.toPersianNumber(context,hoursPart()));
        this.minutesView.setText(AppUtils.toPersianNumber(context,minutesPart()));
        this.secondsView.setText(AppUtils.toPersianNumber(context,secondsPart()));
    }


}
