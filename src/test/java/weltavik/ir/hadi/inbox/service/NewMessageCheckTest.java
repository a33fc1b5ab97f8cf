/*
 * Checks the background check for new messages, which the main screen schedules on an alarm.
 * openApp launches the app so the alarm is set, and device.alarm fires it and returns how many
 * came due. The check's results are read from the quiz table and from the notifications posted to
 * the notification manager. reopenApp backs out of the main screen and launches again, so a later
 * check follows an earlier one. The first check on a device takes every existing message as seen,
 * so only what the server gains after it is announced.
 */
package weltavik.ir.hadi.inbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;

import java.util.List;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.inbox.InboxActivity;

public class NewMessageCheckTest extends AppSession {

    private static final String OPINION = "آفرین، درست است";

    /**
     * Lists what has been posted, read through Robolectric's shadow of the notification manager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** Opens the app from the launcher; the main screen sets the check's alarm, which then comes due. */
    private void openApp() {
        device.launch();
        device.waitFor(3);
    }

    /** Leaves the main screen with back twice and opens the app again. */
    private void reopenApp() {
        device.back();
        device.back();
        openApp();
    }

    /** An opinion given since the last check is fetched, stored and announced; the notice opens the inbox. */
    @Test
    public void alarmCheckStoresANewOpinionAndNotifies() {
        signedIn();
        openApp();
        // This first check marks everything already on the server as seen.
        assertEquals(1, device.alarm());
        server.answerQuiz(1, OPINION);
        reopenApp();
        assertEquals(1, device.alarm());
        try (Cursor row = DatabaseHelper.getInstance(device.app).getReadableDatabase()
                .rawQuery("SELECT teacher_opinion, push_seen FROM quiz WHERE id = ?", new String[] {"1"})) {
            assertTrue(row.moveToFirst());
            assertEquals(OPINION, row.getString(0));
            // push_seen is 1 once the stored opinion has been announced.
            assertEquals(1, row.getInt(1));
        }
        assertEquals(1, notifications().size());
        // Starting the notification's saved content intent does what a tap on the notification
        // would.
        device.start(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
        assertEquals(InboxActivity.class, device.top().getClass());
        assertTrue(device.screen(), device.screen().contains(OPINION));
    }

    /** A reply to a question that an earlier check already saw is announced. */
    @Test
    public void alarmCheckAnnouncesAReplyToASeenQuestion() {
        signedIn();
        openApp();
        assertEquals(1, device.alarm());
        server.replyMessage(3, "پاسخ استاد");
        // No relaunch is needed: the alarm stays scheduled, so firing it again runs a second
        // check.
        assertEquals(1, device.alarm());
        assertEquals(1, notifications().size());
    }

    /** The first check takes everything as seen, and a later one finding nothing new posts nothing. */
    @Test
    public void checksWithNothingUnseenPostNothing() {
        // The opinion exists before the first check, so that check counts it as already seen.
        server.answerQuiz(1, OPINION);
        signedIn();
        openApp();
        assertEquals(1, device.alarm());
        reopenApp();
        assertEquals(1, device.alarm());
        assertTrue(notifications().isEmpty());
    }
}
