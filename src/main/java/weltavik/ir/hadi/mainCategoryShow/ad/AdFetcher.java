/*
 * Owns the ad strip on a screen: a vertical LinearLayout placed inside the caller's FrameLayout,
 * plus the counters, views, timers and Rx disposables that AdLoadConsumer fills in. loadAd starts
 * a network check, and AdLoadConsumer receives its result, requests ads from the repository and
 * appends one row per ad. The same object serves as the countdown finish listener and the slider
 * click listener, and routes slide clicks to UrlRouterActivity.
 */
package weltavik.ir.hadi.mainCategoryShow.ad;

import weltavik.ir.hadi.mainCategoryShow.ad.countdown.CountdownView;
import weltavik.ir.hadi.urlRouter.UrlRouterActivity;
import weltavik.ir.hadi.utils.CountdownController;
import weltavik.ir.hadi.utils.NetworkChecker;
import weltavik.ir.hadi.views.slider.CustomSliderAdapter;
import weltavik.ir.hadi.views.slider.CustomViewPager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdFetcher implements CountdownController.OnFinishListener, CustomSliderAdapter.SlideClickListener {
    /**
     * Always the AdRepository built in the constructor; being final, it cannot be replaced later.
     */
    final AdDataSource repository;
    final FrameLayout container;
    final Context context;
    /**
     * Set by AdLoadConsumer.onError and read by its delayed runnables to choose between showing
     * and collapsing the container; reset at each loadAd.
     */
    boolean loadFailed = false;
    int animatedHeight;
    ViewGroup.LayoutParams containerParams;
    ValueAnimator heightAnimator;
    /**
     * Number of rows built so far: a positive value makes loadAd return early, and it also sets
     * the weight sum and the height animation.
     */
    int adCount = 0;
    LinearLayout adsLayout;
    CustomViewPager sliderPager;
    public CountdownView countdown;
    TextView hourText, minuteText, dayText, secondsText;
    /**
     * Holds the network-check subscription and the ad request, so clear() in loadAd cancels both.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    CustomSliderAdapter sliderAdapter;

    public AdFetcher(Context context, FrameLayout container) {
        repository = new AdRepository(context);
        this.container = container;
        this.context = context;
        // Built once and reused: rows are appended to it, and it is detached and re-added to the
        // container after each row.
        adsLayout = new LinearLayout(this.context);
        adsLayout.setOrientation(LinearLayout.VERTICAL);
        adsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.container.addView(adsLayout);
    }

    public static native String getAppAddress();

    /**
     * Loads the ads into the container once. While rows are shown, later calls do nothing; a
     * load still pending is dropped for the new one. The network check comes first, and
     * AdLoadConsumer requests the ads only when it passes.
     */
    public final void loadAd() {
        if (adCount > 0) {
            return;
        }
        disposables.clear();
        loadFailed = false;
        disposables.add(NetworkChecker.observeInternetAccess()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AdLoadConsumer(this)));
    }

    /**
     * Countdown completion has no effect here; the finished row stays in place.
     */
    @Override
    public final void onFinished() {

    }

    /**
     * Wraps the given url as the query of a fixed app URI and hands it to UrlRouterActivity; any
     * exception while building or starting the intent is caught and the click does nothing.
     */
    @Override
    public final void openUrl(String url) {
        try {
            Intent intent = new Intent(context, UrlRouterActivity.class);
            intent.setData(Uri.parse("app://ads.example?" + url));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Runs when the network check reports no access; its body is empty, so the container keeps
     * what it had.
     */
    static void onNothingLoaded(){

    }
}
