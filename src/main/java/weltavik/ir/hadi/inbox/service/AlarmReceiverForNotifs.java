/*
 * Handles an alarm broadcast in two steps. It first takes a wake lock, trying once more if the
 * first attempt throws. It then runs the new-quiz check: directly through a JobCheckNewQuiz on API
 * 26 and later, otherwise by starting CheckNewQuizService. Failures in either step are swallowed.
 */
package weltavik.ir.hadi.inbox.service;

import weltavik.ir.hadi.utils.WakeLockUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiverForNotifs extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            WakeLockUtil.acquireWakeLock(context);
        }catch(Exception e)
        {
            try {
                WakeLockUtil.acquireWakeLock(context);
            }catch(Exception e2)
            {
            }
        }
        try {
            // On API 26 and later the job's onHandleWork is called here, on the receiver's thread,
            // instead of being enqueued.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                JobCheckNewQuiz job = new JobCheckNewQuiz(context);
                job.onHandleWork(new Intent());
            } else {
                context.startService(new Intent(context, CheckNewQuizService.class));
            }
        }catch (Exception e)
        {
        }
    }
}
