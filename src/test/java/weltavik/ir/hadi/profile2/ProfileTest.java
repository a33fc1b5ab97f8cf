/*
 * Exercises the two profile screens against the test server and local storage. The drawer's
 * Profile2Activity loads the server profile and fills its province and city pickers from the
 * states and cities tables. It checks each field with its own toast, and on save posts the profile
 * and keeps the birth date and place names in shared preferences. The older ProfileActivity takes
 * free text and posts the same fields. toast() reads the custom toast layout's text, and every
 * validation message is compared through it.
 */
package weltavik.ir.hadi.profile2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;
import weltavik.ir.hadi.profile.ProfileActivity;

public class ProfileTest extends AppSession {

    /** The drawer's profile shows the server's profile; saving a new name, province and city sends it and closes. */
    @Test
    public void profileFromDrawerLoadsAndSaves() {
        signedIn();
        device.launch();
        device.waitFor(3);
        drawer("پروفایل");
        String screen = device.screen();
        assertTrue(screen, screen.contains("cart_info_fragmnt_edit_name: مریم")
                && screen.contains("cart_info_fragmnt_edit_city: تهران"));
        SQLiteDatabase db = DatabaseHelper.getInstance(device.app).getReadableDatabase();
        // The counts leave out any row with id -1, so 2 and 4 are the province and city rows
        // alone.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "states", "id != -1"));
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "cities", "id != -1"));

        device.type("cart_info_fragmnt_edit_name", "زهرا");
        ((Spinner) device.find("profile_gender")).setSelection(0);
        device.tap("cart_info_fragmnt_edit_province");
        device.waitFor(1);
        // Each picker opens a list whose entries are tapped by their visible names; the one-second
        // waits let the list show.
        device.tap("اصفهان");
        device.tap("cart_info_fragmnt_edit_city");
        device.waitFor(1);
        device.tap("کاشان");
        device.tap("activity_profile_confirm_button");
        device.waitFor(2);

        // A successful save closes the profile and leaves the main category screen on top.
        assertEquals(CategoryShowMainActivityActivity.class, device.top().getClass());
        JsonObject profile = server.profileOf(PHONE);
        assertEquals("زهرا", profile.get("first_name").getAsString());
        // Province and city are sent as ids (4 and 402 for the names picked), not as names.
        assertEquals("4", profile.get("state").getAsString());
        assertEquals("402", profile.get("city").getAsString());
        // The birthday was not edited: it goes back in the Persian calendar, while the preference
        // keeps the same day, 1370/5/12, as Gregorian 1991-08-03.
        assertEquals("1370/5/12", profile.get("birthday").getAsString());
        assertEquals("آقای", profile.get("title").getAsString());
        assertEquals("1991-08-03", PreferenceManager.getDefaultSharedPreferences(device.app).getString("PREFS_BIRTH_DATE", ""));
    }

    /** Saved with the province and city that the profile came with, their names are kept on the device too. */
    @Test
    public void savedWithLoadedProvinceAndCityKeepsTheirNames() {
        signedIn();
        device.launch();
        device.waitFor(3);
        drawer("پروفایل");
        device.type("cart_info_fragmnt_edit_name", "زهرا");
        device.tap("activity_profile_confirm_button");
        device.waitFor(2);
        // With province and city untouched, the loaded city id 801 is sent back and both place
        // names are kept in preferences.
        assertEquals("801", server.profileOf(PHONE).get("city").getAsString());
        assertEquals("تهران", PreferenceManager.getDefaultSharedPreferences(device.app).getString("PREFS_PROFILE_BIRTH_STATE", null));
        assertEquals("تهران", PreferenceManager.getDefaultSharedPreferences(device.app).getString("PREFS_PROFILE_BIRTH_CITY", null));
    }

    /** The form's checks: each wrong field stops the save with its own message, and nothing is sent. */
    @Test
    public void formChecksSayWhatIsWrong() {
        // An empty state on the server makes the form start without a province, so the province
        // check fires first, then the city check.
        server.setProfile(PHONE, "state", "");
        signedIn();
        device.launch();
        device.waitFor(3);
        drawer("پروفایل");
        device.tap("activity_profile_confirm_button");
        assertEquals("استان را انتخاب کنید", toast());
        device.tap("cart_info_fragmnt_edit_province");
        device.waitFor(1);
        device.tap("اصفهان");
        device.tap("activity_profile_confirm_button");
        assertEquals("شهر را انتخاب کنید", toast());
        device.tap("cart_info_fragmnt_edit_city");
        device.waitFor(1);
        device.tap("کاشان");
        // Each row is field, bad value, good value and expected message; the bad values are too
        // short, a Persian digit with spaces around, a stray symbol, and a short value padded with
        // spaces.
        String[][] cases = {
                {"cart_info_fragmnt_edit_name", "مر", "مریم", "نام را درست وارد کنید"},
                {"cart_info_fragmnt_edit_name", " مریم۲ ", "مریم", "نام را درست وارد کنید"},
                {"cart_info_fragmnt_edit_lastname", "اح ", "احمدی", "نام خانوادگی را درست وارد کنید"},
                {"cart_info_fragmnt_edit_lastname", "احمدی!", "احمدی", "نام خانوادگی را درست وارد کنید"},
                {"cart_info_fragmnt_edit_country", " ای ", "ایران", "کشور را وارد کنید"}};
        for (String[] c : cases) {
            device.type(c[0], c[1]);
            device.tap("activity_profile_confirm_button");
            // The bad value serves as the assertion message, so a failing row names itself.
            assertEquals(c[1], c[3], toast());
            // The field is put right before the next row, so each toast comes from one bad field
            // alone.
            device.type(c[0], c[2]);
        }
        // No save got through: the screen is still open and the server's state is still empty.
        assertEquals(Profile2Activity.class, device.top().getClass());
        assertEquals("", server.profileOf(PHONE).get("state").getAsString());
    }

    /** The older profile screen, started as the system would, loads the same profile and saves it as free text. */
    @Test
    public void olderProfileScreenLoadsAndSaves() {
        signedIn();
        // Started directly by intent, not from the drawer.
        device.start(new Intent(device.app, ProfileActivity.class));
        device.waitFor(1);
        String screen = device.screen();
        // This screen shows the city as its id, 801, rather than a name.
        assertTrue(screen, screen.contains("text_namew: مریم") && screen.contains("profile_text_cityw: 801"));
        device.type("text_last_namew", "رضایی");
        device.type("text_email", "maryam@mail.example");
        device.tap("profile_send_id");
        device.waitFor(2);
        // Saving finishes the activity, so nothing is left on top.
        assertEquals(null, device.top());
        JsonObject profile = server.profileOf(PHONE);
        assertEquals("رضایی", profile.get("last_name").getAsString());
        assertEquals("maryam@mail.example", profile.get("email").getAsString());
        // The state goes back as 8 though the test never touched it, so it comes from the loaded
        // profile.
        assertEquals("8", profile.get("state").getAsString());
        assertEquals("1370/5/12", profile.get("birthday").getAsString());
        assertEquals("1991-08-03", PreferenceManager.getDefaultSharedPreferences(device.app).getString("PREFS_BIRTH_DATE", ""));
    }

    /** The text of the app's latest toast, which has a layout of its own. */
    static String toast() {
        // Looks the text up in the toast's own view by R.id.toasy_custom_view_text, so it reads
        // only toasts built with the app's custom layout.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toasy_custom_view_text);
        return text.getText().toString();
    }
}
