package weltavik.ir.hadi.urlRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.bonusCode.SendBonusActivity;
import weltavik.ir.hadi.cart.CartActivity;
import weltavik.ir.hadi.category.CategoryActivity;
import weltavik.ir.hadi.deleteContent.DeleteContentActivity;
import weltavik.ir.hadi.productListening.ListningActivity;
import weltavik.ir.hadi.productShow.ProductShowActivity;
import weltavik.ir.hadi.profile2.Profile2Activity;
import weltavik.ir.hadi.promoter.PromoterActivity;
import weltavik.ir.hadi.subscrition.SubscriptionShowActivity;

public class RouterTest extends AppSession {

    private void openMainScreen() {
        signedIn();
        device.launch();
        device.waitFor(4);
    }

    /** Each kind of app:// link opens its screen with its id, or the browser. */
    @Test
    public void eachLinkOpensItsScreen() {
        openMainScreen();
        // Rows are query, expected activity, extra name and expected value; nav rows give an empty
        // extra name and expect the default 0.
        Object[][] links = {
                {"cat=11", CategoryActivity.class, "extra_initial_category", 11},
                {"prd=101", ProductShowActivity.class, "EXTRA_URL_ROUTER_PRODUCT_ID", 101},
                {"lsn=201", ListningActivity.class, "PARENT_ID", 201},
                {"nav=charge", SubscriptionShowActivity.class, "", 0},
                {"nav=profile", Profile2Activity.class, "", 0},
                {"nav=discount", SendBonusActivity.class, "", 0},
                {"nav=presenter", PromoterActivity.class, "", 0},
                {"nav=freemem", DeleteContentActivity.class, "", 0},
                {"nav=cart", CartActivity.class, "", 0}};
        for (Object[] link : links) {
            device.open("app://ads.example?" + link[0]);
            assertEquals((String) link[0], link[1], device.top().getClass());
            assertEquals(link[3], device.top().getIntent().getIntExtra((String) link[2], 0));
            // Back returns to the main screen before the next link.
            device.back();
        }
        // lnk leaves the app: the first outgoing intent is a browsable ACTION_VIEW carrying the
        // URL after lnk= unchanged.
        device.open("app://ads.example?lnk=https://www.about-site.example/news");
        Intent out = device.sentOut.get(0);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://www.about-site.example/news", out.getDataString());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    /** The first key present, in the order cat, prd, nav, lnk, lsn, decides the screen. */
    @Test
    public void firstKeyDecides() {
        openMainScreen();
        // cat decides over prd though prd comes first in the query, so CategoryActivity gets 12.
        device.open("app://ads.example?prd=101&cat=12");
        assertEquals(12, device.top().getIntent().getIntExtra("extra_initial_category", 0));
        device.back();
        // nav outranks lsn, so the charge screen opens.
        device.open("app://ads.example?lsn=201&nav=charge");
        assertEquals(SubscriptionShowActivity.class, device.top().getClass());
    }
}
