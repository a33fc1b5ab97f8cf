/*
 * Shows the payment gateway page for a reservation number inside a WebView and reports back to the
 * calling screen. onCreate reads EXTRA_RES_NUM, loads the page for that number and sets loaded.
 * onBackPressed then sets result code 12 with extra_is_web_form_launche = 1, but only if loading
 * was reached.
 */
package weltavik.ir.hadi.subscrition;

import weltavik.ir.hadi.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

public class SubscriptionBrowserActivity extends AppCompatActivity {


    WebView webView;
    /**
     * Reservation number from the intent; 0 means none was given.
     */
    int resNum = 0;
    /**
     * Set only after loadUrl is called, so the back handler can tell a shown page from an early
     * exit.
     */
    boolean loaded = false;

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed(), which finishes the activity and
        // delivers the result.
        if (loaded){

            Intent returnIntent = new Intent();
            returnIntent.putExtra("extra_is_web_form_launche",1);
            setResult(12,returnIntent);

        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_browser2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0, which takes the early-exit branch below.
            resNum = intent.getIntExtra("EXTRA_RES_NUM",
                    0);
        }else {
            Intent returnIntent = new Intent();
            setResult(12,returnIntent);
        }
        // A missing intent or a zero number sets result 12 without the flag and closes the
        // screen, with no gateway page to load.
        if (resNum == 0){
            Intent returnIntent = new Intent();
            setResult(12,returnIntent);
            finish();
            return;
        }


        // The number is appended as a path segment, e.g. resNum 4711 ends the path in "/4711".
        String URL = "https://www.store.example/gateway/request/" + resNum;
        webView = (WebView) findViewById(R.id.subscription_browser);
        webView.loadUrl(URL);
        loaded = true;
    }
}
