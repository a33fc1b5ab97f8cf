/*
 * Covers the referrer screen that follows sign-up. signUpNewNumber registers 09121112233 from
 * first launch via the simulated SMS and answers yes to having a referrer. send types a number,
 * taps send and returns the screen text after a second. Each case must end on a message or on the
 * main category screen.
 */
package weltavik.ir.hadi.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;

public class PromoterTest extends AppSession {

    /** Signs a new number up from the app's first launch, which ends on the referrer screen. */
    private void signUpNewNumber() {
        // With this flag false, launch takes the first-run path, whose dialog button leads to
        // sign-up.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putBoolean("shared_prefernece_intro_video_has_showed", false).apply();
        device.launch();
        device.tap("باشه");
        device.type("sign_up_activity_phone_number_input", "09121112233");
        device.tap("sign_up_send_code_button");
        // device.sms() delivers the code, so registration completes without typing it.
        device.sms();
        device.waitFor(1);
        // Sign-up must end on PromoterActivity before the yes button is tapped.
        assertEquals(PromoterActivity.class, device.top().getClass());
        device.tap("fragment_promoter_yes_button");
    }

    private String send(String referrer) {
        device.type("fragment_promoter_number_container_phone_number", referrer);
        device.tap("fragment_promoter_number_container_send");
        device.waitFor(1);
        return device.screen();
    }

    /** A registered user's number is accepted and leads to the main screen. */
    @Test
    public void registeredReferrerIsAccepted() {
        signUpNewNumber();
        String screen = send("09120000001");
        // The accepted toast shows first, and the move to the main screen comes after another
        // second.
        assertTrue(screen, screen.contains("toast: کد معرف ثبت شد"));
        device.waitFor(1);
        assertEquals(screen, CategoryShowMainActivityActivity.class, device.top().getClass());
    }

    /** Back right after the accepted number leads to the main screen once, without the delayed step failing. */
    @Test
    public void backRightAfterAcceptedReferrerLeadsToMain() {
        signUpNewNumber();
        device.type("fragment_promoter_number_container_phone_number", "09120000001");
        device.tap("fragment_promoter_number_container_send");
        // At 0.7 s the accepted toast is up but the delayed move to main has not run; back lands
        // before it, and after 1.5 s more the main screen must be on top once.
        device.waitFor(0.7);
        assertTrue(device.screen().contains("toast: کد معرف ثبت شد"));
        device.back();
        device.waitFor(1.5);
        assertEquals(CategoryShowMainActivityActivity.class, device.top().getClass());
    }

    /** An empty, own or unknown number is refused with its message; then "No" leads to the main screen. */
    @Test
    public void badReferrersAreRefusedAndNoLeadsToMain() {
        signUpNewNumber();
        // An empty number and the user's own number share the fix-the-number message; a
        // well-formed unknown number gets the not-found message instead.
        assertTrue(send("").contains("toast: لطفا شماره تلفن را اصلاح کنید"));
        assertTrue(send("09121112233").contains("toast: لطفا شماره تلفن را اصلاح کنید"));
        assertTrue(send("09129999999").contains("toast: معرف یافت نشد"));
        // No opens the main screen at once, with no wait.
        device.tap("fragment_promoter_no_button");
        assertEquals(CategoryShowMainActivityActivity.class, device.top().getClass());
    }
}
