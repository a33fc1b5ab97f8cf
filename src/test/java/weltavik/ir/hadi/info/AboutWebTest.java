/*
 * Checks the about and contact pages opened from the drawer, which share one web view loading
 * pages of a fixed site. The first test reads the last URL the web view loaded, then calls the
 * page's WebViewClient directly to see a link leave the app as a VIEW intent. The second opens the
 * page with the network off, then leaves it and comes back with the network on, to check that the
 * page loads when shown again.
 */
package weltavik.ir.hadi.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.R;
import weltavik.ir.hadi.inbox.ad.InboxAdActivity;

public class AboutWebTest extends AppSession {

    /** The drawer's about and contact pages load their addresses; a link goes out as a VIEW intent. */
    @Test
    public void aboutAndContactPagesLoadAndSendLinksOut() {
        signedIn();
        device.launch();
        device.waitFor(3);
        drawer("درباره ما");
        WebView web = (WebView) device.find("about_web_view");
        assertEquals("https://www.about-site.example/apbout", shadowOf(web).getLastLoadedUrl());
        // Returning true means the web view does not load the link itself; the app sends it out
        // instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.about-site.example/team"));
        device.settle();
        // The last outgoing intent is the one the link produced.
        Intent out = device.sentOut.get(device.sentOut.size() - 1);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://www.about-site.example/team", out.getDataString());
        device.back();
        drawer("تماس با ما");
        web = (WebView) device.find("about_web_view");
        assertEquals("https://www.about-site.example/apcontact", shadowOf(web).getLastLoadedUrl());
    }

    /** Offline, the page shows the no-network image and loads nothing; back on it with the network up, it loads. */
    @Test
    public void offlineShowsNoNetworkImage() {
        signedIn();
        device.launch();
        device.waitFor(3);
        device.network(false);
        // The finally turns the network back on even when opening the drawer item fails, so later
        // steps and tests run online.
        try {
            drawer("درباره ما");
        } finally {
            device.network(true);
        }
        assertEquals(AboutWebActivity.class, device.top().getClass());
        assertTrue(device.find("about_no_network").isShown());
        WebView web = device.top().findViewById(R.id.about_web_view);
        assertFalse(web.isShown());
        assertNull(shadowOf(web).getLastLoadedUrl());

        // Starting another screen on top and backing out of it makes the about page resume, now
        // with the network up.
        device.start(new Intent(device.app, InboxAdActivity.class).putExtra("EXTRA_CONTENT", "<html>notice</html>"));
        device.back();
        device.waitFor(1);
        assertEquals(AboutWebActivity.class, device.top().getClass());
        // The web view found before leaving is the one now shown, so the page was resumed and not
        // rebuilt.
        assertTrue(web.isShown());
        assertFalse(device.top().findViewById(R.id.about_no_network).isShown());
        assertEquals("https://www.about-site.example/apbout", shadowOf(web).getLastLoadedUrl());
    }
}
