/*
 * Runs the same unseen-message check as CheckNewQuizService, but through a Context stored at
 * construction. On API 26 and later it posts on a notification channel that it creates.
 * AlarmReceiverForNotifs builds it with a context and calls onHandleWork directly; the two loads
 * run on io and deliver to the main thread. Every error is swallowed without printing.
 */
package weltavik.ir.hadi.inbox.service;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.inbox.InboxActivity;
import weltavik.ir.hadi.inbox.model.InboxMessage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class JobCheckNewQuiz extends JobIntentService {
    /**
     * Starting value of the unseen count, initialized to 0; no code in this class changes it.
     */
    int pendingCount =0;
    InboxSync inboxRepo;
    List<Product> quizzes = new ArrayList<Product>();
    /**
     * Every context-dependent call in onHandleWork goes through this field. Only the one-argument
     * constructor sets it; the no-argument constructor leaves it null.
     */
    Context context;
    public JobCheckNewQuiz(Context context) {
this.context=context;
    }

    public JobCheckNewQuiz()
    {}


    @Override
    public void onHandleWork(Intent intent) {
        // InboxSync receives the stored context, not this service.
        inboxRepo = new InboxSync(context);

        try {
            inboxRepo.loadInbox().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<InboxMessage>>() {
                @Override
                public final void onSubscribe(Disposable disposable) {

                }

                @Override
                public final void onNext(List<InboxMessage> value) {
                    final List<InboxMessage> res = value;
                    // The product load starts once per inbox emission; res holds that emission's
                    // messages.
                    inboxRepo.loadNotices().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Product>>() {
                        @Override
                        public final void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public final void onNext(List<Product> value) {
                            quizzes.addAll(value);
                            int count = pendingCount + 0;
                            // Used when one message is unseen but no product matches its courseId;
                            // it differs from the plural text by a leading apostrophe.
                            String unseenMessage = "'\u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f";
                            InboxMessage lastUnseen = null;
                            // Counts unseen messages; lastUnseen ends as the last one in list
                            // order.
                            for (InboxMessage message : res) {
                                if (!message.seen) {
                                    count++;
                                    lastUnseen = message;
                                    new StringBuilder("createNotifIfNecessary:  push seen found ").append(message.text);
                                    new StringBuilder("createNotifIfNecessary: type ").append(message.type);

                                }
                            }
                            if (count == 0)
                                return;

                            if (count > 1) {
                                unseenMessage = "\u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f";
                            }
                            // With one unseen message, the last product whose id equals its
                            // courseId prefixes its name. Example: courseId 4 with products 4 and
                            // 9 uses product 4's name.
                            if (count == 1 && lastUnseen != null) {
                                for (Product quiz : quizzes) {
                                    if (quiz.id == lastUnseen.courseId)
                                        unseenMessage = quiz.name + "\u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f \u0628\u0631\u0627\u06cc \u062f\u0631\u0633";
                                }
                            }
                            // Any failure from here to the notify call is swallowed, and no
                            // notification appears.
                            try {
                                // Length is measured after HTML stripping. Over 23 keeps 22
                                // stripped characters plus "...", so 30 characters become 25.
                                if (unseenMessage != null && Html.fromHtml(unseenMessage).toString().length() > 23) {
                                    unseenMessage = Html.fromHtml(unseenMessage).toString().substring(0, 22) + "...";
                                } else {
                                    unseenMessage = Html.fromHtml(unseenMessage).toString();
                                }

                                Intent inbox = new Intent(context, InboxActivity.class);
                                inbox.putExtra("isInbox", true);
                                inbox.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // Request code 0 and flags 0 make all these notifications share
                                // one PendingIntent.
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, inbox, 0);

                                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                // The builder below uses the same ID, so on API 26 and later the
                                // notification goes to the channel created here.
                                String channelID="CHANNEL_ID_ALL";
                                try {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                        // When a channel with this ID already exists, its sound
                                        // and importance stay as first created; only its name can
                                        // change through this call.
                                        NotificationChannel channel = new NotificationChannel(channelID, "CHANNEL_NAME_ALL", NotificationManager.IMPORTANCE_HIGH);
                                        channel.setSound(Uri.parse("android.resource://" + "weltavik.ir.hadi" + "/" + R.raw.message_received), null);
                                        channel.enableVibration(true);
                                        mNotificationManager.createNotificationChannel(channel);
                                    }
                                }catch(Exception e)
                                {}

                                // On API 26 and later the channel's sound applies; this builder
                                // sound is used on older versions.
                                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                NotificationCompat.Builder mBuilder =
                                        new NotificationCompat.Builder(context,channelID)
                                                .setSmallIcon(R.mipmap.ic_launcher_slender1)
                                                .setSound(alarmSound).setAutoCancel(true)
                                                .setContentTitle(context.getString(R.string.app_name)).setContentText(unseenMessage);

                                mBuilder.setContentIntent(pendingIntent);
                                // The int cast truncates the milliseconds before dividing by
                                // 10000, so notifications posted within the same ten-second window
                                // share an ID and replace each other.
                                mNotificationManager.notify((int) Calendar.getInstance().getTime().getTime() / 10000, mBuilder.build());
                            }catch (Exception e)
                            {
                            }

                        }

                        @Override
                        public final void onError(Throwable throwable) {

                        }

                        @Override
                        public final void onComplete() {

                        }
                    });

                }

                @Override
                public final void onError(Throwable throwable) {

                }

                @Override
                public final void onComplete() {

                }
            });
        }catch(Exception e)
        {
        }
    }

}
