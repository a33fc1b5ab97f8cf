/*
 * Checks the main screen: the category tree drawn from local data, and the background, icons and
 * ads supplied by the server. It also covers moving down a category and back in place, and the
 * side effects the screen starts, which are OneSignal setup and a repeating alarm for
 * AlarmReceiverForNotifs. openMainScreen signs in and launches, then waits long enough for the
 * screen's downloads. Later tests cover the unread badge, every footer and drawer target, and the
 * one-time spotlight tour. Results come from the screen dump, from Robolectric shadows of views
 * and the alarm manager, and from the extras of whatever activity a tap starts.
 */
package weltavik.ir.hadi.mainCategoryShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Field;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.R;
import weltavik.ir.hadi.bonusCode.SendBonusActivity;
import weltavik.ir.hadi.cart.CartActivity;
import weltavik.ir.hadi.deleteContent.DeleteContentActivity;
import weltavik.ir.hadi.inbox.InboxActivity;
import weltavik.ir.hadi.inbox.service.AlarmReceiverForNotifs;
import weltavik.ir.hadi.info.AboutWebActivity;
import weltavik.ir.hadi.productShow.ProductShowActivity;
import weltavik.ir.hadi.profile2.Profile2Activity;
import weltavik.ir.hadi.promoter.PromoterActivity;
import weltavik.ir.hadi.subscrition.SubscriptionShowActivity;
import weltavik.ir.hadi.utils.AppUtils;

public class MainScreenTest extends AppSession {

    private void openMainScreen() {
        signedIn();
        device.launch();
        device.waitFor(4);
    }

    /**
     * The main screen shows the local tree with the root's sections and prices, the
     * server's background and icons, moves down a category in place with its intro video and
     * back, and starts the push stand-in and the 150-minute alarm.
     */
    @Test
    public void showsTheTreeAndNavigatesDownAndBack() throws Exception {
        // initDone is a static flag; resetting it by reflection makes the later isInitDone check
        // show that this main screen ran the setup, not an earlier test.
        Field pushStarted = OneSignal.class.getDeclaredField("initDone");
        pushStarted.setAccessible(true);
        pushStarted.set(null, false);
        openMainScreen();
        String screen = device.screen();
        assertTrue(screen, screen.contains("درس رایگان: الفبا") && screen.contains("زبان انگلیسی"));
        // The height checks that the image view holds the bitmap decoded from what the server
        // gave.
        assertEquals(64, ((BitmapDrawable) ((ImageView) device.find("main_background_image")).getDrawable())
                .getBitmap().getHeight());
        assertTrue(OneSignal.isInitDone());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) device.app
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 150 minutes is 150 * 60 * 1000 = 9,000,000 milliseconds between repeats.
        assertEquals(150 * 60 * 1000, alarm.getIntervalMs());
        // The alarm's pending intent must target the receiver class by name.
        assertEquals(AlarmReceiverForNotifs.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        device.tap("زبان انگلیسی");
        device.waitFor(3);
        screen = device.screen();
        assertTrue(screen, screen.contains("title_select_item: دوره‌های زبان") && screen.contains("شنیداری"));
        // A PicassoDrawable in the flag icon shows the icon was loaded through Picasso rather than
        // set from a resource.
        assertEquals("PicassoDrawable",
                ((ImageView) ((View) device.find("شنیداری").getParent()).findViewById(R.id.flag_iimage_view))
                        .getDrawable().getClass().getSimpleName());
        // Going down into category 1 fetches its intro video into the data directory, and the
        // video view plays it from that path.
        File video = new File(AppUtils.getDataDirectory(device.app) + "/videos/intro_cat1.mp4");
        assertTrue(video.length() > 0);
        assertEquals(video.getAbsolutePath(),
                shadowOf((VideoView) device.find("showcase_video_view")).getVideoURIString());

        // Back moves up the tree in place rather than leaving the screen, so the sub-category
        // title is gone.
        device.back();
        device.waitFor(2);
        assertFalse(device.screen().contains("شنیداری"));
        device.tap("درس رایگان: الفبا");
        CategorySection section = device.top().getIntent().getParcelableExtra("ProductShowActivity_EXTRA_PRODUCT");
        assertEquals(401, section.id);
        // The root lesson's first product price, 30000, arrives through the parcelable unchanged.
        assertEquals(30000, section.products.get(0).price);
    }

    /** A countdown, an HTML and a slider ad are shown, and an ad tap opens its link's screen. */
    @Test
    public void adsOfEachTypeOpenTheirLinks() {
        openMainScreen();
        assertTrue(device.screen().contains("ad_counter_day"));
        // The HTML ad is loaded as data with a base URL, so its text is read from that load's
        // data.
        assertTrue(shadowOf((WebView) device.find("ad_web_view")).getLastLoadDataWithBaseURL().data
                .contains("درس‌های تازه رسید"));
        // Two children in the slider's pager mean two slides were built.
        assertEquals(2, ((ViewGroup) device.find("ad_slider_viewpager")).getChildCount());

        device.tap("ad_counter_day");
        assertEquals(SubscriptionShowActivity.class, device.top().getClass());
        device.back();
        ((ViewGroup) device.find("ad_slider_viewpager")).getChildAt(0).performClick();
        device.settle();
        // The first slide links to product 101, which reaches the opened screen as
        // EXTRA_URL_ROUTER_PRODUCT_ID.
        assertEquals(101, device.top().getIntent().getIntExtra("EXTRA_URL_ROUTER_PRODUCT_ID", 0));
    }

    /** The first message check counts everything as seen; a later teacher's reply is counted. */
    @Test
    public void unreadBadgeCountsARepliedMessage() throws Exception {
        openMainScreen();
        // No badge appears after the first check, because that check counts every message as seen.
        assertFalse(device.screen().contains("footer_finance_message_indicator"));
        // Sleeping just over a second puts the reply at least a whole second after the first
        // check.
        Thread.sleep(1100);
        server.replyMessage(1, "پاسخ استاد");
        // Tapping home opens the main screen again, which checks again and shows a count of one in
        // Persian digits.
        device.tap("footer_home");
        device.waitFor(2);
        assertTrue(device.screen(), device.screen().contains("footer_finance_message_indicator: ۱"));
    }

    /** Each footer button and drawer item opens the screen it names. */
    @Test
    public void footerAndDrawerOpenTheirScreens() {
        openMainScreen();
        // Each pair holds a view or menu id and the activity it must open.
        Object[][] targets = {
                {R.id.footer_finance, SubscriptionShowActivity.class}, {R.id.footer_message, InboxActivity.class},
                {R.id.nav_subscription, SubscriptionShowActivity.class}, {R.id.nav_inbox, InboxActivity.class},
                {R.id.nav_profile, Profile2Activity.class}, {R.id.nav_identider_code, PromoterActivity.class},
                {R.id.nav_about, AboutWebActivity.class}, {R.id.nav_contact, AboutWebActivity.class},
                {R.id.nav_bonus_code, SendBonusActivity.class}, {R.id.nav_cart, CartActivity.class},
                {R.id.nav_cleaning, DeleteContentActivity.class}};
        for (Object[] target : targets) {
            int id = (Integer) target[0];
            // Footer ids exist in the main screen's layout and are tapped by entry name; drawer
            // ids are menu items, so they are fired through the NavigationView's menu.
            if (device.top().findViewById(id) != null) {
                device.tap(device.app.getResources().getResourceEntryName(id));
            } else {
                ((NavigationView) device.top().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
                device.settle();
            }
            // The entry name serves as the failure message, naming the target that opened the
            // wrong screen.
            assertEquals(device.app.getResources().getResourceEntryName(id), target[1], device.top().getClass());
            device.back();
        }
        Activity main = device.top();
        device.tap("footer_home");
        // Home starts a new main screen instance rather than keeping the current one.
        assertTrue(device.top() instanceof CategoryShowMainActivityActivity && device.top() != main);
    }

    /** The spotlight tour shows on the first main screen only; the drawer shows the phone. */
    @Test
    public void tourShowsOnceAndDrawerShowsThePhone() {
        openMainScreen();
        // The tour's text is showing on this first main screen.
        assertTrue(device.screen().contains("بازگشت به صفحه اصلی"));
        ((DrawerLayout) device.find("drawer_layout")).openDrawer(GravityCompat.START, false);
        // The drawer, opened without animation, shows the signed-in PHONE after menu_phone_text.
        assertTrue(device.screen().contains("menu_phone_text: " + PHONE));
        device.tap("footer_home");
        device.waitFor(3);
        // The second main screen shows no tour, which proves the tour appears only once.
        assertFalse(device.screen().contains("بازگشت به صفحه اصلی"));
    }
}
