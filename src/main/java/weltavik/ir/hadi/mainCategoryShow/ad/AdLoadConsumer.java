/*
 * Receives the internet-check result from AdFetcher.loadAd and, when access is available,
 * subscribes to the fetcher's repository and builds one row view per advertisement into the
 * fetcher's vertical adsLayout. The row kind comes from contentType: 3 gives a countdown banner, 1
 * an HTML WebView and 2 an image slider. Each row raises the fetcher's adCount, which sets the
 * layout weight sum and the container height animation that runs after fixed delays. State is
 * shared through the fetcher's package-visible fields: the fetcher holds the views, timers and
 * disposables, and this class fills them in.
 */
package weltavik.ir.hadi.mainCategoryShow.ad;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.advertisement.response.Advertisement;
import weltavik.ir.hadi.data.image.ImageLoader;
import weltavik.ir.hadi.mainCategoryShow.ad.countdown.CountdownView;
import weltavik.ir.hadi.mainCategoryShow.ad.countdown.CountdownViewTimer;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.urlRouter.UrlRouterActivity;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.DateUtils;
import weltavik.ir.hadi.views.DimenUtils;
import weltavik.ir.hadi.views.slider.CustomSliderAdapter;
import weltavik.ir.hadi.views.slider.CustomViewPager;
import weltavik.ir.hadi.views.slider.SliderUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Called on the main thread, because loadAd observes the check there, so it may touch views
 * directly.
 */
public final class AdLoadConsumer implements Consumer<Boolean> {
    /**
     * The fetcher whose repository, views, counters and disposables this consumer reads and
     * writes; it is fixed at construction.
     */
    final AdFetcher fetcher;

    public AdLoadConsumer(AdFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void accept(Boolean aBoolean) {
        // True means the network check passed, and only then are ads requested; false goes
        // straight to the fetcher's nothing-loaded handler.
        if (aBoolean) {
            // Loading runs on the io scheduler and each callback below runs on the main thread,
            // which the view work needs. The handle for this request arrives through onSubscribe,
            // not as a return value.
            fetcher.repository.loadAds()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AdUiModel>() {
                        @Override
                        public final void onSubscribe(Disposable d) {
                            // Adding the handle to the fetcher's composite lets the next loadAd,
                            // which clears it, cancel this request.
                            fetcher.disposables.add(d);
                        }

                        // One model arrives per repository response. An empty or null item list
                        // builds no rows and starts no height animation.
                        @Override
                        public final void onNext(AdUiModel uiModel) {
                            {
                                Handler handler;
                                new StringBuilder("onNext: empty uiModel : ").append(uiModel.isEmpty());
                                if (!uiModel.isEmpty()) {
                                    handler = new Handler();
                                    for (Iterator<Advertisement> iterator = uiModel.items.iterator(); iterator.hasNext(); ) {
                                        final Advertisement advertisement = iterator.next();
                                        // Each ad gets the response's server time string, so its
                                        // countdown is measured from server time, not the device
                                        // clock.
                                        advertisement.systemTime = uiModel.message;
                                        // Types other than 3, 1 and 2 match no case, so they add
                                        // no row and leave adCount unchanged.
                                        switch (advertisement.contentType) {
                                            case 3: {
                                                // Counted before the row is built so that the weight
                                                // sum includes it; the else branch below takes the
                                                // count back when no time is left.
                                                fetcher.adCount++;
                                                try {
                                                    LayoutInflater inflater = LayoutInflater.from(fetcher.context);
                                                    final View rowLayout = inflater.inflate(R.layout.ad_counter, null, false);
                                                    // Stays 0 unless expiry is present and parses, so a
                                                    // missing or unparsable expiry drops the row.
                                                    int remaining = 0;
                                                    if (null != advertisement) {
                                                        try {
                                                            if (null != advertisement.expiry) {
                                                                new StringBuilder().append("calculateRemaining: expire ").append(advertisement.expiry);
                                                                Calendar calendar = Calendar.getInstance();
                                                                calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                                // systemTime is read as seconds since the epoch and
                                                                // scaled to milliseconds; the 1000L literal makes
                                                                // the product a long, so large second counts do not
                                                                // overflow int.
                                                                java.util.Date postTimeStamp = new java.util.Date(AppUtils.parseIntSafe(advertisement.systemTime) * 1000L);
                                                                calendar.setTime(postTimeStamp);
                                                                // Setting the time zone does not move the instant,
                                                                // so now holds the same moment as postTimeStamp.
                                                                java.util.Date now = calendar.getTime();
                                                                new StringBuilder().append("calculateRemaining: now ").append(now.toString());
                                                                java.util.Date expiryDate = DateUtils.parseUtcDate(advertisement.expiry);
                                                                new StringBuilder().append("calculateRemaining: expirte ").append(expiryDate.toString());
                                                                long diff = expiryDate.getTime() - now.getTime();
                                                                // diff is in milliseconds; only whole seconds are
                                                                // kept, and a fixed 16,200 s (4 h 30 min) is added.
                                                                // Example: a server time of 1,000 s and an expiry at
                                                                // 4,600 s give a diff of 3,600,000 ms, so remaining
                                                                // = 3,600 + 16,200 = 19,800 s.
                                                                remaining = (int) (diff / 1000) + 4 * 3600 + 30 * 60;
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                    // Only a positive remaining time produces a
                                                    // countdown row. Zero or negative, which includes
                                                    // every parse failure, goes to the else branch.
                                                    if (remaining > 0) {
                                                        View view = rowLayout;
                                                        // These fetcher fields are overwritten by each
                                                        // countdown row, so they point at the text views of
                                                        // the last one built.
                                                        fetcher.dayText = view.findViewById(R.id.ad_counter_day);
                                                        fetcher.hourText = view.findViewById(R.id.ad_counter_hour);
                                                        fetcher.minuteText = view.findViewById(R.id.ad_counter_minute);
                                                        ImageView image = view.findViewById(R.id.ad_counter_image);
                                                        fetcher.secondsText = view.findViewById(R.id.ad_counter_seconds);
                                                        // With less than one full day (86,400 s) left,
                                                        // integer division gives 0 and the day field is
                                                        // hidden. For example, 19,800 s shows only hours,
                                                        // minutes and seconds.
                                                        if (remaining / (24 * 60 * 60) == 0) {
                                                            fetcher.dayText.setVisibility(View.GONE);
                                                        }
                                                        // fetcher.countdown, like the text fields, keeps
                                                        // only the most recent countdown view; the fetcher
                                                        // is passed in along with the four text views.
                                                        fetcher.countdown = new CountdownView(fetcher.context, fetcher, fetcher.dayText, fetcher.hourText, fetcher.minuteText, fetcher.secondsText);
                                                        if (remaining / (24 * 60 * 60) == 0) {
                                                            fetcher.dayText.setVisibility(View.GONE);
                                                        }
                                                        try {
                                                            // A missing first image throws here and is caught,
                                                            // so the row still shows its countdown, just without
                                                            // a picture.
                                                            String imagePath = advertisement.images.get(0).path;
                                                            // getAppAddress() is implemented in this native library
                                                            System.loadLibrary("CPP");
                                                            // The image URL is the native base address followed
                                                            // by the ad's relative path.
                                                            ImageLoader.load(fetcher.context, AdFetcher.getAppAddress() + imagePath, image);
                                                        } catch (Exception e) {
                                                        }
                                                        CountdownView countdown = fetcher.countdown;
                                                        countdown.running = true;
                                                        // The view gets the span in seconds, and the timer
                                                        // below gets the same span in milliseconds: 19,800 s
                                                        // becomes 19,800,000 ms.
                                                        countdown.remainingSeconds = remaining;
                                                        try {
                                                            countdown.refresh();
                                                        } catch (Exception e) {
                                                        }
                                                        // Any timer this view already holds is cancelled
                                                        // before the reference is replaced, so the old timer
                                                        // stops before it is lost.
                                                        if (countdown.timer != null) {
                                                            countdown.timer.cancel();
                                                        }
                                                        countdown.timer = new CountdownViewTimer(countdown, countdown.remainingSeconds * 1000).start();
                                                        // Tapping the row sends the ad's link to
                                                        // UrlRouterActivity in the same app URI form that
                                                        // AdFetcher.openUrl uses.
                                                        rowLayout.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Intent intent = new Intent(fetcher.context, UrlRouterActivity.class);
                                                                intent.setData(Uri.parse("app://ads.example?" + advertisement.link));
                                                                fetcher.context.startActivity(intent);
                                                            }
                                                        });
                                                        // The picture starts fading in 1,200 ms after the
                                                        // row is built and takes 1,100 ms; any failure in
                                                        // the animation is ignored.
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    ViewAnimations.fadeInWithDuration(image, 1100);
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        }, 1200);
                                                        // Each row is 136 dp high with weight 1. setMargins
                                                        // takes pixels, so the 4 and 16 are raw pixels, not
                                                        // dp.
                                                        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(136), 1.0f);
                                                        params.setMargins(0, 4, 0, 16);
                                                        rowLayout.setLayoutParams(params);
                                                        // The weight sum equals the row count so far, which
                                                        // gives each weighted row an equal share; with two
                                                        // rows it is 2.
                                                        fetcher.adsLayout.setWeightSum(fetcher.adCount);
                                                        fetcher.adsLayout.addView(rowLayout);
                                                        // adsLayout was added to the container in the
                                                        // AdFetcher constructor. Removing all children
                                                        // detaches it first, so addView does not fail on a
                                                        // view that already has a parent.
                                                        fetcher.container.removeAllViews();
                                                        fetcher.container.addView(fetcher.adsLayout);
                                                    } else {
                                                        // Takes back the earlier increment so that the
                                                        // weight sum and height animation leave out a
                                                        // countdown that has already ended.
                                                        fetcher.adCount--;
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                            break;
                                            case 1: {
                                                // Counted before the row is built so that the weight
                                                // sum set below includes it.
                                                fetcher.adCount++;
                                                LayoutInflater inflater = LayoutInflater.from(fetcher.context);
                                                View rowLayout = inflater.inflate(R.layout.ad_html, null, false);
                                                WebView wv = (WebView) rowLayout.findViewById(R.id.ad_web_view);
                                                wv.getSettings().setDefaultTextEncodingName("utf-8");
                                                // A transparent, software-rendered WebView lets
                                                // whatever lies behind the row show through the ad
                                                // markup.
                                                wv.setBackgroundColor(fetcher.context.getResources().getColor(R.color.transparent));
                                                wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                                                String mimeType = "text/html; charset=utf-8";
                                                String encoding = "utf-8";
                                                String html = advertisement.text;
                                                // Text that does not start with <html> after
                                                // trimming is wrapped in a minimal UTF-8 document
                                                // with a body font. The check is case-sensitive, so
                                                // text starting with <!DOCTYPE or <HTML> gets
                                                // wrapped as well.
                                                if (!html.trim().startsWith("<html>")) {
                                                    html = "<!DOCTYPE HTML><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body   style=\"font-family:IRAN Sans\"> " + html + "</body> </html>";
                                                }
                                                // Loaded as a document, not a data URL, so a '#' or '%' in the text stays.
                                                wv.loadDataWithBaseURL(null, html, mimeType, encoding, null);
                                                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(136), 1.0f);
                                                params.setMargins(0, 4, 0, 16);
                                                params.weight =1;
                                                rowLayout.setLayoutParams(params);
                                                // Same sizing, weight-sum and reattach steps as the
                                                // countdown row, so every row type shares the layout
                                                // equally.
                                                fetcher.adsLayout.setWeightSum(fetcher.adCount);
                                                fetcher.adsLayout.addView(rowLayout);
                                                fetcher.container.removeAllViews();
                                                fetcher.container.addView(fetcher.adsLayout);
                                                break;
                                            }
                                            case 2: {
                                                fetcher.adCount++;
                                                try {
                                                    View rowLayout = LayoutInflater.from(fetcher.context).inflate(
                                                            R.layout.ad_slider, null,
                                                            false);
                                                    // The pager and adapter are kept on the fetcher, so
                                                    // only the last slider ad stays referenced. The
                                                    // fetcher is passed as the listener to both the
                                                    // adapter and setupSlider.
                                                    fetcher.sliderPager = (CustomViewPager) rowLayout.findViewById(R.id.ad_slider_viewpager);
                                                    fetcher.sliderAdapter = new CustomSliderAdapter(fetcher.context, fetcher);
                                                    SliderUtils.setupSlider(fetcher.context, fetcher.sliderAdapter, fetcher.sliderPager,
                                                            advertisement.images, fetcher);

                                                    android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(136), 1.0f);
                                                    params.setMargins(0, 4, 0, 16);
                                                    params.weight =1;
                                                    rowLayout.setLayoutParams(params);
                                                    // Same weight-sum and reattach steps as the other
                                                    // row types.
                                                    fetcher.adsLayout.setWeightSum(fetcher.adCount);
                                                    fetcher.adsLayout.addView(rowLayout);
                                                    fetcher.container.removeAllViews();
                                                    fetcher.container.addView(fetcher.adsLayout);
                                                } catch (Exception e) {
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // Once all rows are built, a 1,000 ms delay runs. The
                                    // container becomes visible only if no error was reported in
                                    // the meantime, and its height animation follows 600 ms later.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!fetcher.loadFailed) {
                                                fetcher.container.setVisibility(View.VISIBLE);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Heights are in pixels. If an error arrived during
                                                        // the delays, the container collapses from 140 dp
                                                        // per row to 0. With no rows there is nothing to
                                                        // grow. Otherwise it grows by one 140 dp step:
                                                        // adCount 2 animates from 140 dp to 280 dp.
                                                        int[] heights;
                                                        if (fetcher.loadFailed) {
                                                            heights = new int[]{DimenUtils.dpToPx(140) * fetcher.adCount, 0};
                                                        } else if (0 == fetcher.adCount) {
                                                            return;
                                                        } else {
                                                            heights = new int[]{DimenUtils.dpToPx(140) * (fetcher.adCount - 1), DimenUtils.dpToPx(140) * fetcher.adCount};
                                                        }
                                                        fetcher.heightAnimator = ValueAnimator.ofInt(heights);
                                                        // Duration scales with the row count at 350 ms each,
                                                        // so two rows take 700 ms.
                                                        fetcher.heightAnimator.setDuration(350 * fetcher.adCount);
                                                        // The params object is fetched once and changed on
                                                        // every frame. Setting it again and requesting
                                                        // layout makes each new height take effect.
                                                        fetcher.containerParams = fetcher.container.getLayoutParams();
                                                        fetcher.heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                            @Override
                                                            public void onAnimationUpdate(ValueAnimator animator) {
                                                                //Update Height
                                                                fetcher.animatedHeight = (int) animator.getAnimatedValue();
                                                                fetcher.containerParams.height = fetcher.animatedHeight;
                                                                fetcher.container.setLayoutParams(fetcher.containerParams);
                                                                fetcher.container.requestLayout();
                                                            }
                                                        });
                                                        // The end listener only calls the base class and
                                                        // adds no behaviour of its own.
                                                        fetcher.heightAnimator.addListener(new AnimatorListenerAdapter() {
                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                super.onAnimationEnd(animation);
                                                            }
                                                        });
                                                        fetcher.heightAnimator.start();
                                                    }
                                                }, 600);
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                        }
                        @Override
                        public final void onComplete() {
                        }
                        @Override
                        public final void onError(Throwable e) {
                            // Marks the failure first; the pending delayed runnables read this
                            // flag, so they skip showing the container and run a collapse instead.
                            fetcher.loadFailed = true;
                            int[] heights;
                            // loadFailed was just set, so the first branch is the one taken: the
                            // container shrinks from 140 dp × adCount to 0, and with no rows it
                            // animates from 0 to 0.
                            if (fetcher.loadFailed) {
                                heights = new int[]{DimenUtils.dpToPx(140) * fetcher.adCount, 0};
                            } else if (0 == fetcher.adCount) {
                                return;
                            } else {
                                heights = new int[]{DimenUtils.dpToPx(140) * (fetcher.adCount - 1), DimenUtils.dpToPx(140) * fetcher.adCount};
                            }
                            fetcher.heightAnimator = ValueAnimator.ofInt(heights);
                            // Same frame-by-frame height update as the success path, at 350 ms per
                            // row; with adCount 0 the duration is 0.
                            fetcher.heightAnimator.setDuration(350 * fetcher.adCount);
                            fetcher.containerParams = fetcher.container.getLayoutParams();
                            fetcher.heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    //Update Height
                                    fetcher.animatedHeight = (int) animator.getAnimatedValue();
                                    fetcher.containerParams.height = fetcher.animatedHeight;
                                    fetcher.container.setLayoutParams(fetcher.containerParams);
                                    fetcher.container.requestLayout();
                                }
                            });
                            fetcher.heightAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                }
                            });
                            fetcher.heightAnimator.start();
                        }

                    });
            // Returning here means onNothingLoaded runs only when the network check fails.
            return;
        }
        // No internet access: the fetcher's handler has an empty body, so nothing is shown or
        // animated.
        AdFetcher.onNothingLoaded();
    }
}
