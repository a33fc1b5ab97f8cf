/*
 * Drives a listening screen for one product. It checks connectivity and loads the product through
 * ListeningDataSource, then takes one of three paths: an owned product gets its quiz and a local
 * or freshly downloaded video; an unowned one gets an activation price, preview text and intro
 * videos; offline, it falls back to cached product data. Each view-model subscription runs on the
 * io scheduler, delivers on the main thread and goes into the shared disposables, which onDestroy
 * and the purchase flow dispose. The fragment is also the callback for the quiz views and the
 * download progress reporter. Handlers read a small set of boolean flags that the load, download
 * and quiz steps set. Every view and helper is built in onViewCreated before checkConnectivity
 * starts the chain, so nothing else may run earlier.
 */
package weltavik.ir.hadi.productListening;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.cipherUtils.VideoPlayerHelper;
import weltavik.ir.hadi.data.model.Offer;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.data.model.ProductFile;
import weltavik.ir.hadi.productListening.fillout.FillInView;
import weltavik.ir.hadi.productListening.listener.ExtendedPlaybackListener;
import weltavik.ir.hadi.productListening.listener.PlaybackListener;
import weltavik.ir.hadi.productListening.question.QuestionPager;
import weltavik.ir.hadi.productShow.ProductShowFragment;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.productShow.ViewHider;
import weltavik.ir.hadi.productShow.download.CachedFile;
import weltavik.ir.hadi.productShow.download.ProgressUpdater;
import weltavik.ir.hadi.subscrition.SubscriptionShowActivity;
import weltavik.ir.hadi.utils.AppPreferences;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.DoubleClickListener;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.utils.NetworkChecker;
import weltavik.ir.hadi.utils.VideoUtils;
import weltavik.ir.hadi.views.CustomTypeFaceTextView;
import weltavik.ir.hadi.views.DescriptionDialogRunnable;
import weltavik.ir.hadi.views.DialogHelper;
import weltavik.ir.hadi.views.DimenUtils;
import weltavik.ir.hadi.views.NoNetworkView;
import weltavik.ir.hadi.views.SpotlightHelper;
import weltavik.ir.hadi.views.TimedDialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

/**
 * Implements the page and answer callbacks that setupTest hands to QuestionPager and FillInView.
 * It is also the progress callback that onViewCreated passes to ProgressUpdater, so those views
 * and the downloader report back into this fragment.
 */
public final class ListeningFragment extends Fragment
        implements FillInView.AnswerCallback, PlaybackListener, ProgressUpdater.ProgressCallback {

    /**
     * Request code passed to startActivityForResult when a purchase fails with the no money error
     * and the subscription screen is opened.
     */
    public static final int REQUEST_CODE = 100;

    /**
     * Packs the three ints into the arguments read back in onCreate. A positive
     * cameFromSubscription wins over cameFromCallCenter, and zero for both leaves comeFrom at its
     * default of 0.
     */
    public static ListeningFragment newInstance(int id, int cameFromSubscription, int cameFromCallCenter) {
        ListeningFragment fragment = new ListeningFragment();
        Bundle args = new Bundle();
        args.putInt("PARENT_ID", id);
        args.putInt("COME_FROM_SUBSCRIPTION", cameFromSubscription);
        args.putInt("COME_FROM_CALL_CENTER", cameFromCallCenter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set when the product result is usable, after a purchase, or when an offline local copy is
     * found; setPlayerListeners starts playback only while it is true.
     */
    boolean isPlayerReady;
    /**
     * Set to true by setPlayerListeners and to CachedFile.cached by downloadInlineSuccess.
     */
    boolean isDownloaded;
    View activationButtonContainer;
    View testButtonContainer;
    NoNetworkView messageView;
    private NestedScrollView textScrollView;
    ConstraintLayout navigationHelperContainer;
    ImageView navigationRightIcon;
    ImageView navigationLeftIcon;
    private SeekBar volumeSeekBar;
    AudioManager audioManager;
    /**
     * Music stream volume read once in onViewCreated, only to seed the volume seek bar.
     */
    private int currentVolume;
    /**
     * Maximum music stream volume, used to map the 0 to 100 seek bar onto the device scale; it
     * stays 0 when the AudioManager is null.
     */
    int maxVolume;
    int parentId;
    private FrameLayout fullscreenButton;
    FrameLayout playerParent;
    FrameLayout testContainer;
    TextView activationPriceText;
    TextView downloadPercentText;
    TextView titleText;
    private TextView fillOutText;
    ImageView openCloseIcon;
    /**
     * Used only by inlineOfflineError to delay the zoom-in of the text container.
     */
    Handler uiHandler;
    /**
     * Queue for hideControlsTask and for the show step of showNavigationHelper, so the 5-second
     * hide and the 20 ms show are ordered on one handler.
     */
    Handler hideHandler;
    /**
     * Runs only fillOutHideTask, so removing its callbacks in onAnswer cancels exactly the pending
     * banner hide.
     */
    private Handler fillOutHandler;
    ConstraintLayout fillOutContainer;
    private ConstraintLayout testSolvingRight;
    private ConstraintLayout testSolvingLeft;
    private Runnable fillOutHideTask;
    Runnable hideControlsTask;
    private TranslateAnimation fillOutAnimation;
    /**
     * Set true on entering showIntroVideos and again for each intro file that arrives; set false
     * only when the product has no files.
     */
    boolean isFileReady;
    /**
     * Name of the last intro file that arrived cached.
     */
    String downloadedFileName;
    /**
     * Name of the intro file currently handed to the player.
     */
    String currentFileName;
    /**
     * Source of every network and disk Observable. It is built in onViewCreated, so no load may
     * start before the view exists.
     */
    ListeningDataSource viewModel;
    /**
     * Collects the subscriptions of every view-model call. inlinePurchaseStart and the
     * post-purchase reload dispose it and replace it with a fresh instance, and onDestroy disposes
     * whichever instance is current.
     */
    CompositeDisposable disposables;
    PlayerView playerView;
    ProgressBar videoProgressBar;
    ConstraintLayout textContainer;
    CardView activationButton;
    CardView testSolvingButton;
    private CardView topContainer;
    private ProgressBar progressBar;
    Product product;
    /**
     * Progress reporter shared by fetchVideo, resolveVideo and purchaseVideos; its progress field
     * is reset to 0 before a fresh product download.
     */
    ProgressUpdater downloadManager;
    /**
     * File of the last cached download, kept at the path it had before being moved into the videos
     * directory.
     */
    File localFile;
    /**
     * Bare file name of the video to play, set from a finished download or an offline local copy.
     */
    String fileName;
    /**
     * Player returned by VideoUtils or VideoPlayerHelper. Each play call replaces it, and onStop
     * stops and releases it.
     */
    SimpleExoPlayer player;
    /**
     * Start position passed to the player helpers; the purchase flow resets it to 0.
     */
    long playbackPosition;
    /**
     * CallerType of the screen that opened this one. SUBSCRIPTION skips the intro videos and
     * starts the purchase without a click.
     */
    int comeFrom;
    /**
     * Holds only the id of the first offer, as a string, built by loadProduct and sent to
     * purchaseVideos.
     */
    ArrayList<String> offerIds;
    /**
     * Quiz view built by setupTest; null until then, and the solving controls check it before
     * forwarding clicks.
     */
    ExtendedPlaybackListener currentTestView;
    /**
     * Shared by expandPlayer and collapseOrExpandPlayer; each call replaces it with a new
     * animator.
     */
    ValueAnimator heightAnimator;
    private ValueAnimator scrollAnimator;
    /**
     * Player layout params captured when an animation starts and mutated on every frame.
     */
    ViewGroup.LayoutParams layoutParams;
    /**
     * True while the player is shrunk to zero height and gone. expandPlayer sets it and
     * collapseOrExpandPlayer clears it, in both cases when the animation starts rather than when
     * it ends.
     */
    boolean isPlayerExpanded;
    /**
     * Toggled by each press of the test solving button, starting from false.
     */
    boolean isSolving;
    /**
     * Set only for the pager quiz types 3, 6 and 7; without it showNavigationHelper does nothing.
     */
    boolean hasTest;
    /**
     * True from the start of a download or purchase until its result or error arrives.
     */
    boolean isDownloading;
    /**
     * Upper end of the 0 to 100 volume scale.
     */
    public final int maxVolumePercent = 100;

    /**
     * Pager callback for the first page: hides the left navigation icon and the left solving
     * control, whose clicks both go to pauseTestHelper.
     */
    @Override
    public void onFirstPage() {
        navigationLeftIcon.setVisibility(ImageView.INVISIBLE);
        ViewAnimations.fadeOutWithOption(testSolvingLeft, true, 100);
    }

    @Override
    public void onAnswer(String answer, boolean isSuccess) {
        fillOutText.setText(answer);
        fillOutHandler.removeCallbacks(fillOutHideTask);
        ViewAnimations.fadeInWithDuration(fillOutContainer, 80);
        fillOutHandler.postDelayed(fillOutHideTask, 2000);
        if (isSuccess) {
            fillOutContainer.startAnimation(fillOutAnimation);
        }
    }

    @Override
    public void onMiddlePage() {
        navigationLeftIcon.setVisibility(ImageView.VISIBLE);
        navigationRightIcon.setVisibility(ImageView.VISIBLE);
        if ((testSolvingRight.getVisibility() == View.GONE) || (testSolvingRight.getVisibility() == View.INVISIBLE))
            ViewAnimations.zoomIn(testSolvingRight, 100);
        if ((testSolvingLeft.getVisibility() == ImageView.GONE) || (testSolvingLeft.getVisibility() == ImageView.INVISIBLE))
            ViewAnimations.zoomIn(testSolvingLeft, 100);
    }

    @Override
    public void onLastPage() {
        navigationRightIcon.setVisibility(ImageView.GONE);
        ViewAnimations.fadeOutWithOption(testSolvingRight, true, 100);
    }

    @Override
    public void scrollToTop() {
        if (Math.abs(textScrollView.getScrollY()) < 50)
            return;
        new StringBuilder().append("scrollToTop: ")
                          .append(textScrollView.getScrollY());
        scrollAnimator = ValueAnimator.ofInt(textScrollView.getScrollY(), 0);
        // Duration scales linearly up to 800 px and is capped at 400 ms. A scroll of 200 px takes
        // 400 * 200 / 800 = 100 ms, and anything from 800 px up takes the full 400 ms.
        scrollAnimator.setDuration((textScrollView.getScrollY() < 800) ? ((long) (400 * (textScrollView.getScrollY() / 800f))) : 400);
        // Each frame scrolls to the animated value, counting down from the starting offset to 0.
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int toValue = (int) animation.getAnimatedValue();
                textScrollView.scrollTo(0, toValue);
                textScrollView.requestLayout();
            }
        });

        scrollAnimator.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            parentId = getArguments().getInt("PARENT_ID",0);
            int fromSubscription = getArguments().getInt("COME_FROM_SUBSCRIPTION",0);
            if (fromSubscription > 0)
                comeFrom = ProductShowFragment.CallerType.SUBSCRIPTION;
             else
                if (getArguments().getInt("COME_FROM_CALL_CENTER") > 0)
                    comeFrom = ProductShowFragment.CallerType.CALL_CENTER;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_listening, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        testButtonContainer = view.findViewById(R.id.fragment_listening_test_button_container);
        activationButtonContainer = view.findViewById(R.id.fragment_listening_activation_button_container);
        topContainer = view.findViewById(R.id.fragment_listening_top_container);
        playerView = view.findViewById(R.id.fragment_listening_exo_player);
        videoProgressBar = view.findViewById(R.id.fragment_listening_video_progress);
        downloadPercentText = view.findViewById(R.id.product_download_progressBar_percent);
        progressBar = view.findViewById(R.id.fragment_listening_progress);
        titleText = view.findViewById(R.id.fragment_listening_title);
        textContainer = view.findViewById(R.id.fragment_listening_text_container);
        textScrollView = view.findViewById(R.id.fragment_listening_text_container_scroll_view);
        activationButton = view.findViewById(R.id.fragment_listening_activation_button);
        testSolvingButton = view.findViewById(R.id.fragment_listening_test_solving_button2);
        playerParent = view.findViewById(R.id.fragment_listening_exo_player_parent);
        testContainer = view.findViewById(R.id.fragment_listening_test_container);
        navigationHelperContainer = view.findViewById(R.id.fragment_listening_navigation_helper_container);
        navigationLeftIcon = view.findViewById(R.id.fragment_listening_navigation_helper_left);
        navigationRightIcon = view.findViewById(R.id.fragment_listening_navigation_helper_right);
        activationPriceText = view.findViewById(R.id.fragment_listening_activation_price_tag);
        volumeSeekBar = view.findViewById(R.id.exo_volume_seek_bar);
        fullscreenButton = view.findViewById(R.id.exo_fullscreen_button);
        testSolvingRight = view.findViewById(R.id.fragment_listening_test_solving_right);
        testSolvingLeft = view.findViewById(R.id.fragment_listening_test_solving_left);
        openCloseIcon = view.findViewById(R.id.fragment_listening_open_close_icon);
        fillOutContainer = view.findViewById(R.id.fragment_listening_fillout_text_show_case_container);
        fillOutText = view.findViewById(R.id.fragment_listening_fillout_text_show_case);
        fillOutHandler = new Handler();
        uiHandler = new Handler();
        // The player's fullscreen control is never offered on this screen.
        fullscreenButton.setVisibility(FrameLayout.GONE);


        // Typed as the ListeningDataSource interface; every load in the class goes through this
        // instance.
        viewModel = new ListeningViewModel(getContext());

        disposables = new CompositeDisposable();


        // The reporter gets the progress bar, the percent text, this fragment as callback and its
        // own main-thread handler.
        downloadManager = new ProgressUpdater(videoProgressBar, this, downloadPercentText, new Handler());

        hideHandler = new Handler();
        // Scales the navigation helper down over 400 ms and hides it through ViewHider 10 ms
        // before the animation ends. It also detaches both icon listeners, so taps on the hidden
        // icons do nothing. At 400 ms it pushes the container 1500 px down. showNavigationHelper
        // undoes each of these steps.
        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                try {
                    View parent = navigationHelperContainer;
                    if (parent.getVisibility() != View.GONE) {
                        try {
                            final ScaleAnimation zoomOutAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            zoomOutAnimation.setDuration(400);
                            zoomOutAnimation.setFillAfter(true);
                            parent.startAnimation(zoomOutAnimation);
                            // The 390 ms hide lands just before the 400 ms zoom-out finishes, so
                            // the view is already hidden when setFillAfter holds the zero scale.
                            new Handler().postDelayed(new ViewHider(parent), 390);

                        } catch (Exception ignored) {
                        }
                    }
                    navigationLeftIcon.setOnClickListener(null);
                    navigationRightIcon.setOnClickListener(null);
                    // The translation runs after the zoom-out completes; showNavigationHelper
                    // resets it to 0 before zooming back in.
                    hideHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigationHelperContainer.setTranslationY(1500.0f);
                        }
                    }, 400);
                } catch (Exception ignored) {
                }
            }
        };
        // Fades the fill-out banner away; onAnswer schedules it 2 seconds after each answer.
        fillOutHideTask = new Runnable() {
            @Override
            public void run() {
                ViewAnimations.fadeOutWithOption(fillOutContainer, true, 80);

            }
        };
        // The shake used by onAnswer. Three repeats after the first run give four 80 ms
        // passes.
        fillOutAnimation = new TranslateAnimation(-5, 5, 0, 0);
        fillOutAnimation.setRepeatCount(3);
        fillOutAnimation.setDuration(80);
        fillOutAnimation.setInterpolator(new BounceInterpolator());

        // If the player view already has a parent, that parent is emptied, which also removes the
        // player view, and a play_view layout is added to playerParent. setPlayerListeners and the
        // intro flow later swap playerView back in. Any failure, such as a null activity, is
        // ignored.
        try {
            if (playerView.getParent() != null) {
                ((ViewGroup) playerView.getParent()).removeAllViews();
                View playView = getActivity().getLayoutInflater().inflate(R.layout.play_view, null, false);
                playerParent.addView(playView);
            }
        } catch (Exception ignored) {
        }

        // Seeds the seek bar with the current music volume as a percentage. Volume 7 of a maximum
        // of 15 gives (int) (100 * 7 / 15f) = 46.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeSeekBar.setProgress((int) (100*(currentVolume / (float) maxVolume)));
        }

        openCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlayerExpanded)
                    collapseOrExpandPlayer();
                else
                    expandPlayer();
            }
        });

        testSolvingRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTestHelper();
            }
        });
        testSolvingLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseTestHelper();
            }
        });

        // Attached after the initial setProgress, so seeding the bar does not write the volume
        // back. Progress is mapped to the device scale with truncation: 46 of a maximum of 15
        // gives (int) (15 * 0.46) = 6, so a starting volume of 7 reads back as 6 after a move.
        // Flag 0 changes the volume without showing the system volume panel.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                new StringBuilder().append("calcVolumeFromSeekBar: cacluted volume ")
                                   .append((int) (maxVolume * (progress / 100f)));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                             (int) (maxVolume * (progress / 100f)),
                                             0);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Initial icon listeners; hideControlsTask removes them and showNavigationHelper sets them
        // again.
        navigationLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseTestHelper();
            }
        });
        navigationRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTestHelper();
            }
        });
        // Every scroll change, in either direction, goes to showNavigationHelper, which only acts
        // while a pager quiz is shown.
        textScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                showNavigationHelper();
                int delta = scrollY - oldScrollY;
                if ((Math.abs(delta) <= 24) || (scrollY <= oldScrollY)) {
                    Math.abs(delta);
                }
            }
        });

        // Tapping the text area also brings the navigation helper back.
        textContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNavigationHelper();
            }
        });

        // A double tap only restores a hidden player, because collapseOrExpandPlayer acts only
        // while isPlayerExpanded is true.
        topContainer.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick() {
                collapseOrExpandPlayer();
            }
        });
        // Needs a quiz view from setupTest; otherwise it asks the user to retry. Presses alternate
        // between onResume and onStop on the quiz view, starting with onResume since isSolving
        // begins false, and every press then calls onComplete.
        testSolvingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTestView == null) {
                    MessageUtils.showToast(getContext(), getString(R.string.please_retry));
                    return;
                }
                if (isSolving) {
                    currentTestView.onStop();

                } else {
                    currentTestView.onResume();
                }
                isSolving = !isSolving;
                currentTestView.onComplete();
            }
        });

        // Starts the load only after every listener and helper above exists.
        checkConnectivity();

    }

    /**
     * Forwards to the quiz view's onPause; does nothing until setupTest has created one.
     */
    private void pauseTestHelper() {
        if (currentTestView != null)
            currentTestView.onPause();
    }

    /**
     * Forwards to the quiz view's onStart; does nothing until setupTest has created one.
     */
    private void startTestHelper() {
        if (currentTestView != null)
            currentTestView.onStart();
    }

    // Brings the navigation helper back while a test is shown; hides it again after 5 seconds if it was gone
    private void showNavigationHelper() {
        // The 5-second hide is scheduled only when the helper is GONE at the time of the call.
        // While it is visible, repeated scrolls add no further hide tasks.
        if (hasTest) {
            if (navigationHelperContainer.getVisibility() == View.GONE)
                hideHandler.postDelayed(hideControlsTask, 5000);
            // After 20 ms, moves the container back from the 1500 px offset, zooms it in over 350
            // ms if it is not VISIBLE, and reattaches the icon listeners that hideControlsTask
            // removed.
            hideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigationHelperContainer.setTranslationY(0.0f);
                    View parent = navigationHelperContainer;
                    if (parent.getVisibility() != View.VISIBLE)
                        try {
                            final ScaleAnimation zoomInAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            parent.setVisibility(View.VISIBLE);
                            zoomInAnimation.setDuration(350);
                            zoomInAnimation.setFillAfter(true);
                            parent.startAnimation(zoomInAnimation);
                        } catch (Exception e) {
                        }

                    navigationLeftIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pauseTestHelper();
                        }
                    });
                    navigationRightIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startTestHelper();
                        }
                    });
                }
            }, 20);
        }
    }

    /**
     * Shrinks the player to zero height over 400 ms and sets it GONE when the animation ends. The
     * early return stops a second call from restarting the animation while the player is already
     * hidden. The flag flips as soon as the animation starts, so a tap during it goes to
     * collapseOrExpandPlayer.
     */
    private void expandPlayer() {
        if (isPlayerExpanded)
            return;
        // Always starts from a fixed 116 dp, not from the player's current height.
        heightAnimator = ValueAnimator.ofInt(DimenUtils.dpToPx(116), 0);
        heightAnimator.setDuration(400);
        layoutParams = playerView.getLayoutParams();
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int toValue = (int) animation.getAnimatedValue();
                layoutParams.height = toValue;
                playerView.setLayoutParams(layoutParams);
                playerView.requestLayout();
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playerView.setVisibility(View.GONE);
            }
        });
        heightAnimator.start();
        isPlayerExpanded = !isPlayerExpanded;

    }
    /**
     * Acts only while the player is hidden. It makes the player visible and animates from its
     * current height back to 116 dp over 400 ms, clearing the flag at the start.
     */
    private void collapseOrExpandPlayer() {
        if (isPlayerExpanded) {
            playerView.setVisibility(View.VISIBLE);
            heightAnimator = ValueAnimator.ofInt(playerView.getHeight(), DimenUtils.dpToPx(116));
            heightAnimator.setDuration(400);
            layoutParams = playerView.getLayoutParams();
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int toValue = (int) animation.getAnimatedValue();
                    layoutParams.height = toValue;
                    playerView.setLayoutParams(layoutParams);
                    playerView.requestLayout();
                }
            });
            heightAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            heightAnimator.start();
            isPlayerExpanded = !isPlayerExpanded;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(getContext())
                         .edit()
                         .putBoolean("LISTENING_SHOW_SHARED_PREFS_FIST_TIME", false)
                         .apply();

        try {
            if (player != null) {
                player.stop();
                player.release();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * setPlayWhenReady(false) pauses the player without releasing it, so the position is kept.
     */
    void pauseVideo() {
        try {
            if (player != null)
                player.setPlayWhenReady(false);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the spinner, then asks NetworkChecker for internet access off the main thread. A true
     * emission runs doRequest and a false one runs inlineOfflineView with the retry message.
     * Exceptions from either path are swallowed.
     */
    void checkConnectivity() {
        showProgress();

        NetworkChecker
                .observeInternetAccess()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object isConnected) {
                        if ((Boolean) isConnected) {
                            try {
                                doRequest();
                            } catch (Exception ignored) {
                            }
                            return;
                        }
                        try {
                            final String message = getString(R.string.network_problem_try_again);
                            inlineOfflineView(message);
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Fetches the product result and branches on it. A usable result shows the text and quiz, then
     * plays a local copy or downloads one. AUTH_ERROR and UNKNOWN show the empty page with a
     * toast. NOT_OWNER shows the activation price, the preview text and the intro videos. Any
     * other failed kind gets no handling.
     */
    private void doRequest() {
        viewModel
                .fetchProductResult(parentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(Object result) {
                        // The view model emits ListeningResult values as plain Objects, so each
                        // emission is cast here.
                        ListeningResult listeningResult = (ListeningResult) result;
                        try {
                            // The title is set before the branch, for failed results too; a
                            // missing first item is ignored.
                            titleText.setText(listeningResult.getFirstItem().name);
                        } catch (Exception ignored) {
                        }
                        if (!listeningResult.isFailedOrEmpty()) {
                            // Owned product: show the test, then play the local copy or download it
                            ViewAnimations.fadeInWithDuration(textContainer, 300);
                            ViewAnimations.fadeOutWithOption(activationButtonContainer, true, 50);
                            // The test button and solving button fade in 250 ms after the text
                            // container starts fading in.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ViewAnimations.fadeInWithDuration(testButtonContainer, 250);
                                    ViewAnimations.fadeInWithDuration(testSolvingButton, 250);
                                }
                            }, 250);

                            // Set before loading, so the later setPlayerListeners call starts
                            // playback directly.
                            isPlayerReady = true;
                            try {
                                // loadProduct throws when there is no product or no offer. The
                                // branch then stops before setupTest, with the text and test
                                // buttons already fading in.
                                loadProduct(listeningResult);
                            } catch (Exception e) {
                                return;
                            }
                            ViewAnimations.fadeOutWithOption(activationButtonContainer, true, 200);
                            ViewAnimations.fadeInWithDuration(activationButtonContainer, 200);
                            // Uses the product that loadProduct just stored.
                            setupTest();
                            try {
                                // Looks for a downloaded copy keyed by product id and the first
                                // file name containing cquiz, or an empty name when there is none.
                                showProgress();
                                viewModel
                                        .getLocalCopyIfExists(product.id, findQuizFileName(product))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer() {
                                            @Override
                                            public void onSubscribe(Disposable disposable) {
                                                disposables.add(disposable);
                                            }

                                            @Override
                                            public void onNext(Object localCopy) {
                                                String localFileName = (String) localCopy;
                                                try {
                                                    // A non-empty name plays at once. An empty name
                                                    // starts fetchVideo with the progress reset to 0. A
                                                    // null emission throws here and the catch swallows
                                                    // it, so nothing is played.
                                                    if (localFileName.length() > 0) {
                                                        setPlayerListeners(localFileName);
                                                    } else {
                                                        isDownloading = true;
                                                        showDelayedMessage(getString(R.string.please_wait_until_file_is_downloaded));
                                                        ViewAnimations.fadeInWithDuration(videoProgressBar, 200);
                                                        ViewAnimations.fadeInWithDuration(downloadPercentText, 50);
                                                        downloadManager.progress = 0;
                                                        viewModel
                                                                .fetchVideo(product.id, downloadManager)
                                                                .subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(new Observer() {
                                                                    @Override
                                                                    public void onSubscribe(Disposable disposable) {
                                                                        disposables.add(disposable);
                                                                    }

                                                                    @Override
                                                                    public void onNext(Object downloaded) {
                                                                        // A cached download is moved into the videos
                                                                        // directory. Its name, not its path, goes to
                                                                        // setPlayerListeners, which resolves it against the
                                                                        // data directory again.
                                                                        CachedFile fileAndIsCached = (CachedFile) downloaded;
                                                                        isDownloading = false;
                                                                        try {
                                                                            downloadInlineSuccess(fileAndIsCached);
                                                                            fileName = fileAndIsCached.file.getName();
                                                                            setPlayerListeners(fileName);
                                                                        } catch (Exception ignored) {
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onError(Throwable e) {
                                                                        // On failure the user sees the raw exception text as
                                                                        // a toast and then the download error dialog.
                                                                        isDownloading = false;
                                                                        MessageUtils.showToast(getContext(), e.toString());
                                                                        DialogHelper.showMessageDialog(getContext(), getString(R.string.download_error));

                                                                    }

                                                                    @Override
                                                                    public void onComplete() {

                                                                    }
                                                                });
                                                    }
                                                } catch (Exception ignored) {}
                                            }
                                            // The spinner is hidden when the local-copy lookup
                                            // ends, whether it succeeds or fails.
                                            @Override
                                            public void onError(Throwable e2) {
                                                hideProgress();
                                            }
                                            @Override
                                            public void onComplete() {
                                                hideProgress();
                                            }
                                        });

                            } catch (Exception ignored) {   }

                        } else if (listeningResult.isFailedOrEmpty() && listeningResult.errorKind == ListeningResult.ErrorKind.AUTH_ERROR) {
                            // AUTH_ERROR: no product is loaded, and showEmptyPage with null only
                            // shows its own toast.
                            showEmptyPage(null);
                            MessageUtils.showToast(getContext(), getString(R.string.authrnticatio_error));
                        } else if (listeningResult.isFailedOrEmpty() && listeningResult.errorKind == ListeningResult.ErrorKind.NOT_OWNER) {
                            //
                            // SETUP ACTIVATION
                            //

                            try {
                                // The product and its offers are needed for the price label and
                                // for offerIds used by the purchase.
                                loadProduct(listeningResult);
                            } catch (Exception e) {
                                return;
                            }

                            // If a special offer is priced 50000 and a main one 60000, the label
                            // shows 5000, because getActivationPrice prefers the special offer and
                            // divides by 10.
                            activationPriceText.setText(getString(R.string.activation_price) + " :  " + getActivationPrice() + " " + getString(R.string.tooman));
                            ViewAnimations.fadeOutWithOption(testSolvingButton, true, 200);
                            // The quiz area is replaced by a centred 14 sp text view with the
                            // product's preview text; a missing preview leaves it blank.
                            testContainer.removeAllViews();
                            TextView textView = new CustomTypeFaceTextView(getContext());
                            try {
                                textView.setText(listeningResult.getFirstItem().previewText);
                            } catch (Exception e) {  }
                            textView.setGravity(Gravity.CENTER);
                            textView.setTextSize(14);
                            testContainer.addView(textView);

                            ViewAnimations.fadeInWithDuration(activationButtonContainer, 200);
                            ViewAnimations.fadeOutWithOption(testButtonContainer, true, 150);

                            //
                            // Show INTROS
                            //

                            try {
                                // Returns early when comeFrom is SUBSCRIPTION, so only other
                                // callers get intro videos.
                                showIntroVideos(listeningResult);
                            } catch (Exception e) {
                            }

                            if (comeFrom == ProductShowFragment.CallerType.SUBSCRIPTION) {
                                // Coming back from the subscription page: activate right away
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On this path the activation button gets no click
                                        // listener, so this call is the only way the purchase
                                        // starts.
                                        inlinePurchaseStart();
                                    }
                                }, 210);
                            }
                            else
                                    activationButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A normal entry needs a tap and a confirmation dialog
                                            // before the purchase starts.
                                            inlineActivationClick();
                                        }
                                    });
                        } else if (listeningResult.isFailedOrEmpty() && listeningResult.errorKind == ListeningResult.ErrorKind.UNKNOWN) {
                            // UNKNOWN: the page is left empty apart from the two toasts.
                            showEmptyPage(null);
                            MessageUtils.showToast(getContext(), getString(R.string.unknwon_problem));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hides the spinner. showEmptyPage adds a network toast only when the
                        // failure is a TimeoutException.
                        hideProgress();
                        showEmptyPage(e);
                    }

                    @Override
                    public void onComplete() {
                        // The spinner is hidden once the product stream completes; the owned
                        // branch shows it again for the local-copy lookup.
                        hideProgress();
                    }
                });

    }

    /**
     * Returns the first file name containing cquiz in any letter case, or an empty string when
     * nothing matches. A null file list, or a null name met before a match, throws inside the try
     * and also yields the empty string.
     */
    private static String findQuizFileName(Product product) {
        try {
            for (ProductFile file : product.files) {
                if (file.getFileName().toLowerCase().contains("cquiz")) {
                    new StringBuilder().append("findSingleFile: ")
                                       .append(file.getFileName());
                    return file.getFileName();
                }
            }
        } catch (Exception ignored) {}
        return "";
    }

    /**
     * Stores the first item as product and builds offerIds from its first offer. It shows a toast
     * and throws when the product is null or its offer list is null or empty, so callers can stop
     * their branch.
     */
    private void loadProduct(ListeningResult listeningResult) throws Exception {
        product = listeningResult.getFirstItem();
        if (product == null) {
            MessageUtils.showToast(getContext(), getString(R.string.nothing_found));
            throw new Exception("Found No Product");
        }
        offerIds = new ArrayList<>();
        if ((product.offers != null) && (product.offers.size() > 0)) {
            // Only the first offer's id is sent to the purchase; getActivationPrice picks its
            // price by offer name instead.
            offerIds.add("" + product.offers.get(0).id);
        } else {
            MessageUtils.showToast(getContext(), " Found No Offers! Please Contact Admin ");
            throw new Exception("Found No Offers");
        }
    }

    // Prefers a special offer over the main one; the price is shown divided by 10
    final int getActivationPrice() {
        // Two passes: a special offer wins wherever it sits in the list, otherwise the first main
        // offer is used. Names match case-insensitively by prefix, so Special-2 counts. With
        // neither, 0 is returned. Integer division truncates: 12345 becomes 1234.
        for (Offer offer : product.offers) {
            if (offer.name.toLowerCase().startsWith("special"))
                return offer.price / 10;
        }
        for (Offer offer : product.offers) {
            if (offer.name.toLowerCase().startsWith("main"))
                return offer.price / 10;
        }
        return 0;
    }

    //
    // spotlights
    // and dialogs
    //

    private void showDelayedMessage(final String message) {
        // Shows the description dialog 750 ms later; any exception from showing it is ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogHelper.showDescriptionDialog(getContext(), message);
                } catch (Exception ignored) {}
            }
        }, 750);

    }


    /**
     * Always shows a fixed toast. A TimeoutException adds a network toast. Nothing else on the
     * page changes.
     */
    private void showEmptyPage(Throwable throwable) {
        MessageUtils.showToast(getContext(), " setupEmpty Page Called ");
        if (throwable == null)
            return;
        if (throwable instanceof TimeoutException)
            MessageUtils.showToast(getContext(), getString(R.string.network_problem));

    }

    /**
     * Skipped when coming from a subscription. With files present, it shows a timed message for
     * 2500 ms and resolves each file whose name starts with intro, case-sensitive. Each cached
     * result is moved into the videos directory and played about one second later.
     */
    void showIntroVideos(ListeningResult listeningResult) {
        if (comeFrom == ProductShowFragment.CallerType.SUBSCRIPTION)
            return;
        // Set before the file check; only an empty or null file list turns it back to false.
        isFileReady = true;
        if ((listeningResult.getFirstItem().files != null) && (listeningResult.getFirstItem().files.size() > 0)) {
            DialogHelper.showTimedDescriptionDialog(getContext(),
                    " \u0644\u0637\u0641\u0627 \u062a\u0627 \u062f\u0631\u06cc\u0627\u0641\u062a \u0648\u06cc\u062f\u06cc\u0648\u06cc \u0646\u0645\u0648\u0646\u0647 \u062a\u062f\u0631\u06cc\u0633 \u0634\u06a9\u06cc\u0628\u0627 \u0628\u0627\u0634\u06cc\u062f",
                    2500);
            // Each intro file starts its own download. When there are several, each later success
            // replaces playerParent's content and the player with its own.
            for (ProductFile productFile : listeningResult.getFirstItem().files) {
                if (productFile.getFileName().startsWith("intro")) {
                    try {
                        videoProgressBar.setVisibility(View.VISIBLE);
                        downloadPercentText.setVisibility(View.VISIBLE);
                        viewModel
                                .resolveVideo(productFile.getDiskName(), productFile.getPath(), downloadManager)
                                .onErrorResumeNext(new Function() {
                                    @Override
                                    public Object apply(Object throwable) {
                                        // Any resolve error becomes an empty uncached CachedFile,
                                        // so the stream ends normally and the hidden-progress
                                        // cleanup in onComplete runs.
                                        return Observable.just(new CachedFile(null, false));
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer() {
                                    @Override
                                    public void onSubscribe(Disposable disposable) {
                                        disposables.add(disposable);
                                    }

                                    @Override
                                    public void onNext(Object downloaded) {
                                        CachedFile cachedFile = (CachedFile) downloaded;
                                        // Only a present and cached file is used; uncached or
                                        // empty results just wait for onComplete to hide the
                                        // progress views.
                                        if ((cachedFile.file != null) && (cachedFile.file != null) && cachedFile.cached) {
                                            try {
                                                downloadedFileName = cachedFile.file.getName();
                                                isFileReady = true;
                                                downloadPercentText.setVisibility(View.GONE);
                                                videoProgressBar.setVisibility(View.GONE);
                                                localFile = cachedFile.file;
                                                if (cachedFile.cached) {
                                                    // The file is moved into the videos directory under
                                                    // the same name, where the player helper looks it
                                                    // up.
                                                    final File targetFile = new File(AppUtils.getDataDirectory(getContext()) + File.separator + "videos" + File.separator + cachedFile.file.getName());
                                                    localFile.renameTo(targetFile);
                                                }
                                                final String introFileName = cachedFile.file.getName();
                                                currentFileName = introFileName;
                                                ViewAnimations.fadeInWithDuration(testContainer, 350);
                                                // Playback starts 985 ms after the 350 ms fade-in of
                                                // the test container begins.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            playerParent.removeAllViews();
                                                            playerParent.addView(playerView);
                                                            // Puts playerView back in its parent and prepares
                                                            // the player from the bare file name at the saved
                                                            // position.
                                                            player = VideoUtils.preparePlayer(getContext(), playerView, introFileName, playbackPosition);
                                                            playerParent.setOnClickListener(null);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }, 985);
                                            } catch (Exception e) {}
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On error or completion the download progress views are
                                        // hidden.
                                        downloadPercentText.setVisibility(View.GONE);
                                        videoProgressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onComplete() {
                                        downloadPercentText.setVisibility(View.GONE);
                                        videoProgressBar.setVisibility(View.GONE);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else
            isFileReady = false;
    }

    /**
     * Builds the quiz view for product.quizType. Types 3 and 7 build the same multiple-choice
     * pager, 6 builds a multi-answer pager, 4 a fill-in view with no answer, and 5 a match-box
     * fill-in view with its answer. Any other type leaves the container and currentTestView as
     * they were.
     */
    void setupTest() {
        new StringBuilder().append("setupTest: called ")
                                .append(product.quizType);
        switch (product.quizType) {
            case 3: {
                testContainer.removeAllViews();
                QuestionPager questionPager = new QuestionPager(getContext());
                questionPager.setPageChangeListener(this);
                // Quiz text and answer are turned from HTML into plain text before they reach the
                // pager.
                questionPager.setContent(   Html.fromHtml(product.quizText).toString(),
                                            Html.fromHtml(product.quizAnswer).toString());
                questionPager.setType(QuestionPager.ItemType.MULTICHOICE);
                testContainer.addView(questionPager);
                currentTestView = questionPager;
                // Pager types set hasTest, so scrolling and taps bring up the navigation arrows.
                hasTest = true;
                break;
            }

            case 7: {
                //
                // Multiple Choice
                //
                testContainer.removeAllViews();
                QuestionPager questionPager = new QuestionPager(getContext());
                questionPager.setPageChangeListener(this);
                questionPager.setContent(   Html.fromHtml(product.quizText).toString(),
                                            Html.fromHtml(product.quizAnswer).toString());
                questionPager.setType(QuestionPager.ItemType.MULTICHOICE);
                testContainer.addView(questionPager);
                currentTestView = questionPager;
                hasTest = true;
                break;
            }
            case 4:{
                //fill Out
                testContainer.removeAllViews();
                FillInView fillInView = new FillInView(getContext());
                fillInView.setFillOutListener(this);
                testContainer.addView(fillInView);
                // The fill-in view's children are cleared after it is attached and before
                // setQuestionAndAnswer fills it.
                fillInView.removeAllViews();
                fillInView.setQuestionAndAnswer(Html.fromHtml(product.quizText).toString(), "");
                currentTestView = fillInView;
                // Fill-in types hide both side controls and leave hasTest as it was, since they
                // have no pages to move between.
                testSolvingRight.setVisibility(View.GONE);
                testSolvingLeft.setVisibility(View.GONE);
                break;
             }
            case 5:{
                //Match Box
                testContainer.removeAllViews();
                FillInView fillInView = new FillInView(getContext());
                // Match-box mode is set before the listener and content, so setQuestionAndAnswer
                // builds in that mode.
                fillInView.setType(ListningActivity.QuestionType.MATCH_BOX);
                fillInView.setFillOutListener(this);
                testContainer.addView(fillInView);
                fillInView.removeAllViews();
                fillInView.setQuestionAndAnswer(Html.fromHtml(product.quizText).toString(), Html.fromHtml(product.quizAnswer).toString());
                currentTestView = fillInView;
                testSolvingRight.setVisibility(View.GONE);
                testSolvingLeft.setVisibility(View.GONE);
                break;
            }
            case 6:{
                //Multi Answer
                testContainer.removeAllViews();
                QuestionPager questionPager = new QuestionPager(getContext());
                questionPager.setPageChangeListener(this);
                questionPager.setContent(   Html.fromHtml(product.quizText).toString(),
                                            Html.fromHtml(product.quizAnswer).toString());
                questionPager.setType(QuestionPager.ItemType.MULTIANSWER);
                testContainer.addView(questionPager);
                currentTestView = questionPager;
                hasTest = true;
                break;
            }


        }
    }

    /**
     * Fades the central spinner in over 150 ms.
     */
    void showProgress() {
        ViewAnimations.fadeInWithDuration(progressBar, 150);
    }

    /**
     * Fades the central spinner out over 120 ms.
     */
    void hideProgress() {
        ViewAnimations.fadeOutWithOption(progressBar, true, 120);
    }

    /**
     * Offline path. It shows a toast and hides the spinner, and shows the connectivity dialog
     * until onStop has cleared the first-visit flag. It then reads the cached product to rebuild
     * the quiz, reads it again for the title, and looks for a local video. The activation button
     * only reports a network problem.
     */
    private void inlineOfflineView(final String message) {
        MessageUtils.showToast(getContext(), " Offline View Called ");

        hideProgress();

        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("LISTENING_SHOW_SHARED_PREFS_FIST_TIME", true))
            DialogHelper.showDescriptionWithBuilder(getString(R.string.check_connectivity) + " \n\n\n" + getString(R.string.CONNECT_TO_NET), getContext());


        viewModel
                .getProductData(parentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(Object loaded) {
                        product = (Product) loaded;
                        // The error view is shown only when both the quiz answer and the quiz text
                        // are null or empty; either one present is enough to build the quiz.
                        if (AppUtils.isNullOrEmpty(product.quizAnswer) && AppUtils.isNullOrEmpty(product.quizText)) {
                            inlineOfflineError(message);
                            return;
                        }
                        try {
                            setupTest();
                        } catch (Exception ignored) {        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        inlineOfflineError(message);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // A second read of the same cached data, used only to fill in the title.
        viewModel
                .getProductData(parentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object loaded) {
                        titleText.setText(((Product) loaded).name);
                    }
                });
        activationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showToast(getContext(), getString(R.string.network_problem));
            }
        });
        // Looks up a local copy by parent id with an empty quiz file name, unlike the online path,
        // which passes the cquiz name.
        viewModel.getLocalCopyIfExists(parentId, "")
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new Observer() {
                     @Override
                     public void onSubscribe(Disposable disposable) {
                         disposables.add(disposable);
                     }

                     @Override
                     public void onNext(Object localCopy) {
                         String localFileName = (String) localCopy;
                         // A found copy is marked ready and played after 2 seconds, and the
                         // activation button keeps reporting a network problem.
                         if ((localFileName != null) && (localFileName.length() > 0)) {
                             isPlayerReady = true;
                             fileName = localFileName;
                             new Handler().postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     try {
                                         setPlayerListeners(fileName);
                                     } catch (Exception ignored) {   }
                                 }
                             }, 2000);
                             activationButton.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     MessageUtils.showToast(getActivity(), getContext().getResources().getString(R.string.network_problem));
                                 }
                             });
                             return;
                         }
                         // With no local copy, the player is shrunk away, since there is nothing
                         // to play.
                         expandPlayer();

                     }

                     @Override
                     public void onError(Throwable e) {

                     }

                     @Override
                     public void onComplete() {

                     }
                 });

    }

    /**
     * The message, when non-empty, goes into a description_dialog layout inside a TimedDialog that
     * DescriptionDialogRunnable receives 800 ms later. The context must be an AppCompatActivity
     * for the layout inflater; otherwise the cast throws and no dialog appears.
     */
    private void inlineOfflineError(final String listeningResult) {
        if ((listeningResult != null) && (listeningResult.length() > 0)) {
            final Context context = getContext();
            if (context != null)
                try {
                    final TimedDialog loadingDialog = new TimedDialog(context, (byte) 0);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final View dialogView = ((AppCompatActivity)context).getLayoutInflater().inflate(R.layout.description_dialog, null, false);
                    loadingDialog.setContentView(dialogView);
                    final TextView textView = dialogView.findViewById(R.id.description_dialog_text);
                    textView.setText(listeningResult);
                    builder.setView(dialogView);
                    builder.create();
                    new Handler().postDelayed(new DescriptionDialogRunnable(loadingDialog), 800);
                } catch (Exception ignored) { }
        }
        // The text container zooms in 200 ms later, whether or not a message was shown.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewAnimations.zoomIn(textContainer, 150);
            }
        }, 200);

        messageView = new NoNetworkView(getContext());
        messageView.setGravity(Gravity.CENTER);
        // setPadding takes raw pixels, so these values are not scaled by screen density.
        messageView.setPadding(16, 56, 16, 56);
        testContainer.setForegroundGravity(Gravity.CENTER);
        testContainer.setPadding(16, 56, 16, 56);
        testContainer.addView(messageView);
        // Tapping anywhere on the test container retries by reopening ListningActivity for the
        // same parent id.
        testContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart the activity to retry loading
                Intent intent = new Intent(getContext(), ListningActivity.class);
                intent.putExtra("PARENT_ID", parentId);
                // CLEAR_TOP brings an existing ListningActivity to the top of the task and clears
                // anything above it; finish then closes the current activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Takes a bare file name. The full path built here is only used for a log string, while the
     * player helper receives the name. It swaps playerView back in, pauses the current player,
     * fades out the download and activation views, fades in the test and text, hides the spinner
     * and schedules the open/close spotlight at 2.5 seconds.
     */
    private void setPlayerListeners(String fileName) {
        final String finalFileName = fileName;
        File localFile = new File(AppUtils.getDataDirectory(getContext()) + "/videos/" + fileName);

        new StringBuilder().append("setPlayerListeners: file name ")
                           .append(localFile.getAbsolutePath());
        // Any file reaching this method counts as downloaded.
        isDownloaded = true;
        playerParent.removeAllViews();
        playerParent.addView(playerView);
        // Pauses the old player before a new one from VideoPlayerHelper replaces the reference.
        pauseVideo();
        ViewAnimations.fadeOutWithOption(videoProgressBar, true, 285);
        ViewAnimations.fadeOutWithOption(downloadPercentText, true, 285);
        ViewAnimations.fadeOutWithOption(activationButtonContainer, true, 250);
        ViewAnimations.fadeInWithDuration(testButtonContainer, 350);
        ViewAnimations.fadeInWithDuration(textContainer, 350);
        hideProgress();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    SpotlightHelper.showSpotlight(getActivity(), openCloseIcon, getString(R.string.listening_open_close_helper_message), getString(R.string.open_close_player), "open_close_1");
                } catch (Exception e) {}
            }
        }, 2500);


        // Playback starts at playbackPosition only while isPlayerReady is true; otherwise nothing
        // is started here.
        if (isPlayerReady) {
            if (isPlayerReady)
                    try {
                        playerParent.removeAllViews();
                        playerParent.addView(playerView);
                        player = VideoPlayerHelper.playVideo(playerView, getContext(), finalFileName, playbackPosition);
                    } catch (Exception ex) {}
                 else
                    playerParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isPlayerReady) {
                                playerParent.removeAllViews();
                                playerParent.addView(playerView);
                                try {
                                    player = VideoPlayerHelper.playVideo(playerView, getContext(), finalFileName, playbackPosition);
                                } catch ( Exception e ) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Resets both the saved seek position and the local one to 0, then asks for confirmation. The
     * first listener only dismisses the dialog, and the second starts the purchase.
     */
    private void inlineActivationClick() {
        AppPreferences.savePlayerSeekPosition(getContext(), 0L);
        playbackPosition = 0;
        DialogHelper.showOkCancelDialog(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inlinePurchaseStart();
            }
        }, getString(R.string.no_str), getString(R.string.click_to_activate), getString(R.string.continuee));
    }

    /**
     * Buys the offers in offerIds and downloads through downloadManager. disposables is replaced
     * by a new instance after dispose() on the old one, and the purchase subscription goes into the new
     * one.
     */
    private void inlinePurchaseStart() {
        // Disposing the old container cancels every pending load, including an intro download or
        // local lookup still running. The activation listener is removed, so another tap cannot
        // start a second purchase.
        isDownloading = true;
        // Only the subscription caller gets the wait message here; the other paths show it before
        // fetchVideo.
        if (comeFrom == ProductShowFragment.CallerType.SUBSCRIPTION)
            showDelayedMessage(getString(R.string.please_wait_until_file_is_downloaded));
        hideProgress();
        ViewAnimations.fadeOutWithOption(activationButtonContainer, true, 250);
        ViewAnimations.fadeInWithDuration(videoProgressBar, 200);
        ViewAnimations.fadeInWithDuration(downloadPercentText, 50);
        activationButton.setOnClickListener(null);
        playbackPosition = 0;
        disposables.dispose();
        disposables = new CompositeDisposable();
        viewModel
                .purchaseVideos(offerIds, downloadManager)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(Object downloaded) {
                        CachedFile fileAndIsCached = (CachedFile) downloaded;
                        isDownloading = false;
                        isPlayerReady = true;
                        try {
                            downloadInlineSuccess(fileAndIsCached);
                        } catch (Exception ignored) {}

                        // Reload the page once the purchase is done
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The container is swapped again, so loads left over from the
                                // purchase are cancelled before the reload subscribes.
                                disposables.dispose();
                                disposables = new CompositeDisposable();
                                checkConnectivity();
                            }
                        }, 800);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clears the download flag before mapping the error to a user message.
                        isDownloading = false;
                        try {
                            inlinePurchaseError(e);
                        }catch ( Exception ignored ) {}


                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Resets the progress bar to 0, fades the download views in, records the cached flag and the
     * file, and moves a cached file into the videos directory under the same name.
     */
    private void downloadInlineSuccess(CachedFile fileAndIsCached) {
        videoProgressBar.setProgress(0);
        ViewAnimations.fadeInWithDuration(videoProgressBar, 200);
        ViewAnimations.fadeInWithDuration(downloadPercentText, 23);
        new StringBuilder().append("setDownloaded: called ")
                .append(fileAndIsCached.file.getAbsolutePath());
        isDownloaded = fileAndIsCached.cached;
        localFile = fileAndIsCached.file;
        if (fileAndIsCached.cached) {
            final File targetFile = new File(AppUtils.getDataDirectory(getContext()) + File.separator + "videos" + File.separator + fileAndIsCached.file.getName());
            localFile.renameTo(targetFile);
        }
    }

    /**
     * Picks a message from substrings of the exception text, checked in order, so the first match
     * wins. The no money error opens a dialog that can lead to the subscription screen. The auth
     * error, not owner, nothing to purchase and disk space shortage errors each show a toast, and
     * anything else shows the unknown problem toast.
     */
    private void inlinePurchaseError(Throwable e) {
        if (e.toString().contains("-2 no money")) {
            DialogHelper.showNoMoneyDialog(getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores parentId under a preference key and opens
                            // SubscriptionShowActivity with extra_come_from_products set to 1,
                            // then finishes this activity.
                            Intent i = new Intent(getContext(), SubscriptionShowActivity.class);
                            PreferenceManager.getDefaultSharedPreferences(getContext())
                                             .edit()
                                             .putInt("SHARED_PREFERNECE_COME_FROM_LISTENING_TO_SUBSCRIPTION", parentId)
                                             .apply();
                            i.putExtra("extra_come_from_products", 1);
                            startActivityForResult(i,REQUEST_CODE);
                            getActivity().finish();
                        }
                    },"\u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u0648\u062c\u0648\u062f\u06cc", getContext().getResources().getString(R.string.subscription_not_enough_money));

        } else if (e.toString().contains("-1 auth error")) {
            MessageUtils.showToast(getContext(), "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0634\u0646\u0627\u0633\u0627\u06cc\u06cc \u06a9\u0627\u0631\u0628\u0631");
        } else if (e.toString().contains("2 not owner")) {
            MessageUtils.showToast(getContext(), getString(R.string.cant_offer_to_you));
        } else if (e.toString().contains("-3 nothing to purchase")) {
            MessageUtils.showToast(getContext(), getString(R.string.already_purchased));
        } else if (e.toString().contains("-10 disk space shortage")) {
            MessageUtils.showToast(getContext(), getString(R.string.local_storage_is_full));
        } else
            MessageUtils.showToast(getContext(), getString(R.string.unknwon_problem));

    }

}
