package weltavik.ir.hadi.bonusCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.R;

public class BonusCodeTest extends AppSession {

    /**
     * The wait after the tap gives the response time to show its toast before the caller reads it.
     */
    private void send(String code) {
        device.type("fragmnet_code_edit_text", code);
        device.tap("fragmnet_send_code");
        device.waitFor(1);
    }

    /**
     * Reads the text view inside the custom toast layout rather than a plain toast message; with
     * no toast shown yet, getLatestToast gives null and this throws.
     */
    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasy_custom_view_text)).getText().toString();
    }

    /** A valid code is registered, credits the wallet and closes the screen; sent again, it says it is used. */
    @Test
    public void validCodeIsRegisteredOnce() {
        signedIn();
        device.launch();
        device.waitFor(3);
        device.open("app://ads.example?nav=discount");
        device.waitFor(1);
        send("WELCOME50");
        assertEquals(device.app.getString(R.string.bonus_code_registered), toast());
        device.waitFor(2);
        // The longer wait gives the screen time to close itself after the success toast.
        assertTrue(device.top().getClass() != SendBonusActivity.class);
        assertEquals(500000, server.wallet(PHONE));
        device.open("app://ads.example?nav=discount");
        device.waitFor(1);
        send("WELCOME50");
        assertEquals(device.app.getString(R.string.bonus_already_submitted), toast());
        // The second send leaves the wallet where the first left it, so a repeated code credits
        // nothing more.
        assertEquals(500000, server.wallet(PHONE));
    }

    /** An empty code is refused before any request; an unknown code says it is not found. */
    @Test
    public void emptyOrUnknownCodeSaysSo() {
        signedIn();
        device.launch();
        device.waitFor(3);
        device.open("app://ads.example?nav=discount");
        device.waitFor(1);
        send("");
        assertEquals(device.app.getString(R.string.please_fill_neccesary_fields_first), toast());
        send("NOPE");
        assertEquals(device.app.getString(R.string.binus_not_found), toast());
        assertEquals(SendBonusActivity.class, device.top().getClass());
    }
}
