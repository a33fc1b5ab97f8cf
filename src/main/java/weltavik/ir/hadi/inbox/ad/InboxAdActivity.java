package weltavik.ir.hadi.inbox.ad;

import weltavik.ir.hadi.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class InboxAdActivity extends AppCompatActivity {

    private String html;
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_ad);
        if (getIntent() != null) {
            this.html = getIntent().getStringExtra("EXTRA_CONTENT");
        }
        this.webView = (WebView) findViewById(R.id.activity_inbox_ad_web_view);
        // An intent without the content shows an empty page.
        if (this.html == null) {
            this.html = "";
        }
        // wrap bare content into a minimal html document
        if (!this.html.startsWith("<html>")) {
            this.html = "<html> <head> </head> <body> " + this.html;
            this.html += " </body>";
        }
        try {
            // Load failures are printed and swallowed so onCreate still completes. Loaded as a
            // document, not a data URL, so a '#' or '%' in the text stays.
            this.webView.loadDataWithBaseURL(null, this.html, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
