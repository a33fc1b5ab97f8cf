/*
 * Looks for unseen inbox messages and posts one notification that opens InboxActivity. Each intent
 * loads the inbox, and only when that emits does it load the product list. Both loads run on the
 * io scheduler and deliver on the main thread, so onHandleIntent returns before either finishes.
 * The unseen count picks the text: none posts nothing, several use a fixed text, and one may be
 * prefixed by the name of the product whose id matches the message's courseId. Load errors are
 * dropped without a retry.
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

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CheckNewQuizService extends IntentService {

    private boolean active=true;
    /**
     * Starting value of the unseen count, initialized to 0; no code in this class changes it.
     */
    int pendingCount =0;
    InboxSync inboxRepo;
    /**
     * Products from every loadNotices emission are appended and never cleared, so a later lookup
     * scans all products this service instance has received.
     */
    List<Product> quizzes = new ArrayList<Product>();
    public CheckNewQuizService() {
        super("CheckNewQuizService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // A new InboxSync is made for each intent, with this service as its context.
        inboxRepo = new InboxSync(this);

        try {
            inboxRepo.loadInbox().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<InboxMessage>>() {
                @Override
                public final void onSubscribe(Disposable disposable) {

                }

                @Override
                public final void onNext(List<InboxMessage> value) {
                    final List<InboxMessage> res = value;
                    // The product load starts once per inbox emission; res keeps that emission's
                    // messages for the counting step.
                    inboxRepo.loadNotices().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Product>>() {
                        @Override
                        public final void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public final void onNext(List<Product> value) {
                            quizzes.addAll(value);
                            int count = pendingCount + 0;
                            // Text used when exactly one message is unseen but no product id
                            // matches its courseId; it has a leading apostrophe that the plural
                            // text lacks.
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
                            // With no unseen messages nothing is posted.
                            if (count == 0)
                                return;

                            if (count > 1) {
                                unseenMessage = "\u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f";
                            }
                            // With one unseen message, a product whose id equals its courseId puts
                            // its name in front of the fixed text, and if several match, the last
                            // one in list order wins. Example: courseId 7 with products 3 and 7
                            // uses product 7's name.
                            if (count == 1 && lastUnseen != null) {
                                for (Product quiz : quizzes) {
                                    if (quiz.id == lastUnseen.courseId)
                                        unseenMessage = quiz.name + "\u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f \u0628\u0631\u0627\u06cc \u062f\u0631\u0633";
                                }
                            }
                            try {
                                // Length is checked after HTML is stripped. Text longer than 23
                                // keeps its first 22 stripped characters plus "...", so 30
                                // characters become 25.
                                if (unseenMessage != null && Html.fromHtml(unseenMessage).toString().length() > 23) {
                                    unseenMessage = Html.fromHtml(unseenMessage).toString().substring(0, 22) + "...";
                                } else {
                                    unseenMessage = Html.fromHtml(unseenMessage).toString();
                                }

                                // CLEAR_TOP with SINGLE_TOP reuses an existing InboxActivity
                                // instead of stacking a new one; isInbox is passed as true.
                                Intent inbox = new Intent(CheckNewQuizService.this, InboxActivity.class);
                                inbox.putExtra("isInbox", true);
                                inbox.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // Request code 0 and flags 0 make every notification share one
                                // PendingIntent for this target.
                                PendingIntent pendingIntent = PendingIntent.getActivity(CheckNewQuizService.this, 0, inbox, 0);

                                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                NotificationCompat.Builder mBuilder =
                                        new NotificationCompat.Builder(CheckNewQuizService.this)
                                                .setSmallIcon(R.mipmap.ic_launcher_slender1)
                                                .setSound(alarmSound).setAutoCancel(true)
                                                .setContentTitle(CheckNewQuizService.this.getString(R.string.app_name)).setContentText(unseenMessage);
                                NotificationManager mNotificationManager = (NotificationManager) CheckNewQuizService.this.getSystemService(NOTIFICATION_SERVICE);
                                mBuilder.setContentIntent(pendingIntent);
                                // The cast applies before the division: epoch milliseconds are
                                // truncated to an int, then divided by 10000, so the ID changes
                                // about every 10 seconds. Example: a truncated value of 1234567
                                // gives ID 123, and a second notification in the same window
                                // replaces the first.
                                mNotificationManager.notify((int) Calendar.getInstance().getTime().getTime() / 10000, mBuilder.build());
                            }catch (Exception e)
                            {
                                // A failure while building or posting is printed, and no
                                // notification appears.
                                e.printStackTrace();
                            }

                        }

                        // Product load errors are ignored, so a failed load posts nothing.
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
            // Catches only exceptions thrown while the chain is being subscribed.
            e.printStackTrace();
        }

    }
}
