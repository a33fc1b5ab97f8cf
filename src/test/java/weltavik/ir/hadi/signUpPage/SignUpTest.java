/*
 * Tests phone sign-up from first launch. A valid number asks the server for a code and starts a
 * countdown, and the simulated SMS completes registration and leads to the referrer screen. An
 * expired countdown offers a retry, and bad numbers or a wrong code keep the user on
 * SignUpActivity. Results are read back from default preferences and the local database.
 */
package weltavik.ir.hadi.signUpPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;

import java.time.Duration;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.R;
import weltavik.ir.hadi.cipherUtils.StringCodec;
import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.promoter.PromoterActivity;

public class SignUpTest extends AppSession {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(device.app);
    }

    /** Opens sign-up from the app's first launch, the intro already seen. */
    private void openSignUp() {
        prefs().edit().putBoolean("shared_prefernece_intro_video_has_showed", false).apply();
        device.launch();
        device.tap("باشه");
    }

    /**
     * A valid number gets a code and the countdown; the SMS fills the code, which registers
     * the phone, stores the token and phone, syncs and opens the referrer screen.
     */
    @Test
    public void smsCodeRegistersAndOpensReferrerScreen() {
        openSignUp();
        device.type("sign_up_activity_phone_number_input", "09121112233");
        device.tap("sign_up_send_code_button");
        device.waitFor(1.5);
        String screen = device.screen();
        // Minutes at 3 and the send button relabelled mark the code-entry stage after the request.
        assertTrue(screen, screen.contains("count_down_widget_minutes_text: 3") && screen.contains("sign_up_send_text: ورود"));
        device.sms();
        device.waitFor(1);
        assertEquals(PromoterActivity.class, device.top().getClass());
        // The phone is stored in international form: 98 replaces the leading 0 of 09121112233.
        assertEquals("989121112233", prefs().getString("shared_preferances_user_phone_number", ""));
        // The token is stored encoded; StringCodec.decrypt must give back 32 characters.
        assertEquals(32, StringCodec.decrypt(prefs().getString("shared_prefrences_sign_in_token", "")).length());
        // A non-empty category table shows that the sync after login ran.
        try (Cursor cursor = DatabaseHelper.getInstance(device.app).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM category", null)) {
            cursor.moveToFirst();
            assertTrue(cursor.getInt(0) > 0);
        }
    }

    /** Once the countdown has run out, the send button asks the server for a new code. */
    @Test
    public void expiredCountdownAsksForANewCode() {
        openSignUp();
        device.type("sign_up_activity_phone_number_input", "09121112233");
        device.tap("sign_up_send_code_button");
        device.waitFor(1.5);
        // Idling the main looper for 241 seconds runs past the end of the countdown, so its finish
        // view shows; settle lets the pending work complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(241));
        device.settle();
        // Retry returns to the number stage; the next send asks for a code again, and the screen
        // must show sms_already_taken.
        device.tap("count_down_finish_button_retry_button");
        device.tap("sign_up_send_code_button");
        device.waitFor(0.5);
        assertTrue(device.screen(), device.screen().contains(device.app.getString(R.string.sms_already_taken)));
    }

    /** An empty or short number is refused with its message, and a wrong code is called wrong. */
    @Test
    public void badNumbersAndWrongCodeAreRefused() {
        openSignUp();
        // An empty number is refused at once with the fill-in message, before any wait.
        device.tap("sign_up_send_code_button");
        assertTrue(device.screen().contains("موارد لازم را پر کنید"));
        device.type("sign_up_activity_phone_number_input", "0912");
        device.tap("sign_up_send_code_button");
        device.waitFor(0.5);
        assertTrue(device.screen(), device.screen().contains("شماره تلفن را درست وارد کنید"));
        // The short number never reached the server, so no SMS was requested.
        assertNull(server.lastSmsPhone());
        device.type("sign_up_activity_phone_number_input", "09121112233");
        device.tap("sign_up_send_code_button");
        // A code the server did not send is typed, so the second tap checks it and is refused.
        device.type("sign_up_activity_activation_code_input", "00000");
        device.tap("sign_up_send_code_button");
        device.waitFor(0.5);
        assertTrue(device.screen(), device.screen().contains("کد وارد شده صحیح نیست"));
        assertEquals(SignUpActivity.class, device.top().getClass());
    }
}
