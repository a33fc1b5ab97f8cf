/*
 * Shows one of two web pages in a WebView, chosen by the EXTRA_TYPE intent extra. Internet access
 * is checked each time the activity resumes. With access, the WebView is configured and loads the
 * page, and any link tapped inside it is handed to an external viewer. Without access, a
 * no-network image replaces the page. onPause disposes the pending check, and the back button
 * first loads entries popped from history before leaving the activity.
 */
package weltavik.ir.hadi.info;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.utils.NetworkChecker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class AboutWebActivity extends AppCompatActivity {
    WebView webView;
    ImageView noNetworkImage;
    ProgressBar progressBar;
    Disposable subscription;
    /**
     * Stays empty when EXTRA_TYPE is missing or is neither 1 nor 2, and that empty value is still
     * passed to loadUrl.
     */
    String url = "";
    List<String> history = new ArrayList<>();
    String currentUrl = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_web);

        // getSupportActionBar can return null when the theme has no action bar. The resulting
        // exception is caught, so creation continues without the up button.
        try {
            getDelegate().getSupportActionBar().setDisplayShowHomeEnabled(true);
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getIntent() != null) {
            // The default of 0 matches neither case.
            if (getIntent().getIntExtra("EXTRA_TYPE", 0) == 1) {
                url = "https://www.about-site.example/apbout";
            } else if (getIntent().getIntExtra("EXTRA_TYPE", 0) == 2) {
                url = "https://www.about-site.example/apcontact";
            }
        }

        // about web view
        webView = (WebView) findViewById(R.id.about_web_view);
        // The bar is made VISIBLE only when it is GONE. At 100 it becomes INVISIBLE, which this
        // check does not turn back to VISIBLE. progressBar is assigned below but before any page
        // loads, so the callback finds it set.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                if (newProgress == 100) {
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
            }
        });
        // no network image and progress bar
        noNetworkImage = (ImageView) findViewById(R.id.about_no_network);
        progressBar = (ProgressBar) findViewById(R.id.about_progress_bar);

    }


    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, since onPause cancels it: a page that found no network
        // loads once the network is back.
        NetworkChecker.observeInternetAccess()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onPause can cancel a check that is still pending.
                        subscription = d;
                    }

                    @Override
                    public void onSuccess(Boolean connected) {
                        if (connected) {
                            // Settings and the WebViewClient are applied again on each resume that
                            // finds a connection.
                            WebSettings webSetting = webView.getSettings();
                            // run js
                            webSetting.setJavaScriptEnabled(true);
                            // app cache enabled
                            webSetting.setAppCacheEnabled(true);
                            // built-in zoom controls enabled
                            webSetting.setBuiltInZoomControls(true);
                            // program supports zooming
                            webSetting.setSupportZoom(true);
                            // disable controls
                            webSetting.setDisplayZoomControls(false);
                            // set default text encoding
                            webSetting.setDefaultTextEncodingName("utf-8");
                            webSetting.setAllowContentAccess(true);
                            // supports loading width specified by web
                            webSetting.setUseWideViewPort(true);
                            // set custom web client
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    if (url.startsWith("http")) {
                                        if (url.contains("_blank")) {
                                        }
                                    }
                                    // Every link leaves the WebView and goes to an external
                                    // ACTION_VIEW handler. Returning true stops the WebView from
                                    // loading it itself. A link that no app handles does nothing.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException noHandler) {
                                    }
                                    return true; // then it is not handled by default action
                                }
                            });
                            // load, showing the page in place of an earlier no-network image
                            webView.setVisibility(WebView.VISIBLE);
                            noNetworkImage.setVisibility(ImageView.GONE);
                            // Runs on every connected resume, so coming back from an external
                            // viewer reloads the page from the start.
                            webView.loadUrl(url);
                            try {
                                currentUrl = url;
                            } catch (Exception ignore) {
                            }
                        } else {
                            // Hides the progress bar too, because a load may have left it visible.
                            // Exceptions are only printed.
                            try {
                                progressBar.setVisibility(ProgressBar.INVISIBLE);
                                webView.setVisibility(WebView.GONE);
                                noNetworkImage.setVisibility(ImageView.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A failed check is shown the same way as no connection.
                    @Override
                    public void onError(Throwable e) {
                        try {
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                            webView.setVisibility(WebView.GONE);
                            noNetworkImage.setVisibility(ImageView.VISIBLE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }



                });
    }

    /**
     * With an empty history the default back action runs. Otherwise the last entry is removed,
     * becomes currentUrl and is loaded.
     */
    @Override
    public void onBackPressed() {
        if (history.size() == 0) {
            super.onBackPressed();
            return;
        }
        String lastUrl = history.remove(history.size() - 1);
        currentUrl = lastUrl;
        webView.loadUrl(lastUrl);
    }


    /**
     * Disposing here stops onSuccess from touching the views while the activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // onResume subscribes again.
        try {
            if (subscription != null) subscription.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
