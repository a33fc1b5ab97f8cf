/*
 * Hosts a CategoryFragment screen inside a navigation drawer, with a toolbar cart action, a custom
 * bottom footer and a full-screen background image. The fragment reports back through onHideBars,
 * onShowBars and onLoaded, which flip the shared zoomed and animating flags and slide the footer
 * away or back, detaching its click listeners while it is hidden. The background path comes from
 * the launching intent or, failing that, from default preferences, and is fetched after a short
 * Handler delay with a URL prefix returned by the native CPP library, loaded just before each
 * native call. Failed loads step through other fetch modes and end at the bundled back3.jpg asset,
 * with the current path kept in backgroundUrl so retries can rebuild the same URL.
 * onCreateOptionsMenu also runs a one-time spotlight tour gated by two preference flags.
 */
package weltavik.ir.hadi.category;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.bonusCode.SendBonusActivity;
import weltavik.ir.hadi.cart.CartActivity;
import weltavik.ir.hadi.data.category.model.Attachment;
import weltavik.ir.hadi.data.category.model.ImageFile;
import weltavik.ir.hadi.data.image.ImageLoader;
import weltavik.ir.hadi.deleteContent.DeleteContentActivity;
import weltavik.ir.hadi.inbox.InboxActivity;
import weltavik.ir.hadi.info.AboutWebActivity;
import weltavik.ir.hadi.mainCategoryShow.CategoryItem;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.profile.BirthDatePrefs;
import weltavik.ir.hadi.profile2.Profile2Activity;
import weltavik.ir.hadi.promoter.PromoterActivity;
import weltavik.ir.hadi.subscrition.SubscriptionShowActivity;
import weltavik.ir.hadi.utils.VideoUtils;
import weltavik.ir.hadi.views.DialogHelper;
import weltavik.ir.hadi.views.ElasticInterpolator;
import weltavik.ir.hadi.views.ShowcaseItem;
import weltavik.ir.hadi.views.SpotlightHelper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the fragment's bar callbacks through CategoryFragmentListener and drawer item taps
 * through OnNavigationItemSelectedListener, so both kinds of event end up in this activity's
 * methods.
 */
public class CategoryActivity extends AppCompatActivity implements CategoryFragment.CategoryFragmentListener,
        NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawerLayout;
    CategoryFragment categoryFragment;
    FrameLayout mainContainer;
    ConstraintLayout mainBackground;
    FrameLayout bottomNav;
    private ConstraintLayout cartMenuView;
    /**
     * Read from the intent in onCreate, defaulting to 0, and passed unchanged to
     * CategoryFragment.newInstance.
     */
    private int initialCategory = 0;
    /**
     * Set true when the hide animation starts and false when the restore animation starts, so a
     * second hide or a second show in a row does nothing.
     */
    private boolean animating = false;
    private ImageFile iconImage;
    private Attachment categoryFile;
    /**
     * Holds the path suffix of the background being fetched; the failure callbacks read it to
     * rebuild the URL, so it must be set before any load whose callback may fail.
     */
    String backgroundUrl = "";
    private String previewText;
    private ImageFile backgroundItem;
    private static final String EXTRA_INITIAL_CATEGORY = "extra_initial_category";
    private static final String EXTRA_ICON_IMAGE = "EXTRA_ICON_IMAGE";
    private static final String EXTRA_FILE = "EXTRA_FILE";
    private static final String EXTRA_PREVIEW_TEXT = "EXTRA_PREVIEW_TEXT";
    private static final String EXTRA_BACKGROUND_IMAGE = "EXTRA_BACKGROUND_IMAGE";
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final String EXTRA_CATEGORY_ITEM = "EXTRA_CATEGORY_ITEM";
    private String itemName;
    private CategoryItem categoryItem;

    ProgressBar progressBar;

    ImageView homeButton, financeButton, messageButton, inboxBubble;
    TextView financeMessageIndicator, titleView;
    ImageView backgroundImageView;
    Animation slideAnimation, scaleAnimation;
    AnimationSet animationSet;
    /**
     * Starts at 1 and is read before it is incremented, so tap n sees the value n: taps 6, 12, 18
     * and so on match the modulo test.
     */
    double clickCount = 1;

    /**
     * True while the footer is hidden; it selects which branch animateContainer runs.
     */
    private boolean zoomed;

    private String searchQuery = "";

    /**
     * If the fragment finishes loading while the footer is hidden, the footer is brought back.
     */
    @Override
    public void onLoaded() {
        if (zoomed) {
            onShowBars();
        }
    }

    /**
     * Hiding (zoomed true, not animating) squeezes the view to 0.4 of its width and stretches it
     * to 2.0 of its height around its centre over 400 ms, while moving it 380 px down over 500 ms.
     * fillAfter keeps it there, since the view stays in the layout. Showing (zoomed false,
     * animating) runs from 0.5 and 2.2 back to full size and from 380 px back to 0 over 420 ms.
     * The animating flag ensures each branch runs at most once before the other.
     */
    private void animateContainer(View view) {
        if (zoomed) {
            if (!animating) {
                animating = true;
                animationSet = new AnimationSet(true);
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                // ABSOLUTE values are pixels, so the 380 px drop does not scale with screen
                // density.
                slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 380f);
                slideAnimation.setDuration(500);
                slideAnimation.setFillAfter(true);


                // Both pivots are RELATIVE_TO_SELF 0.5, so the view scales about its own centre.
                scaleAnimation = new ScaleAnimation(1.0f, 0.4f,
                        1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(400);

                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(slideAnimation);
                view.startAnimation(animationSet);
            }
        } else {
            if (animating) {
                animating = false;
                animationSet = new AnimationSet(true);
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 380f, Animation.ABSOLUTE, 0f);
                slideAnimation.setDuration(420);
                slideAnimation.setFillAfter(true);
                scaleAnimation = new ScaleAnimation(0.5f, 1.0f,
                        2.2f, 1.00f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(420);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(slideAnimation);
                view.startAnimation(animationSet);
            }
        }

    }

    @Override
    public void onShowBars() {
        if (bottomNav != null) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("shared_preference_showcase_category_activity_first", false);
            // Reattaches the footer listeners that onHideBars removed.
            setupFooterClicks();
            zoomed = false;
            animateContainer(bottomNav);
        }
    }

    // Address prefixes provided by the native CPP library
    static native String getSystemAddressBack();

    /**
     * Gives the prefix used when loadBackground is called with online set to true, and for the
     * offline default-background load.
     */
    native private static String getSystemAddressBackMain();

    @Override
    public void onHideBars() {
        if (bottomNav != null) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("shared_preference_showcase_category_activity_first", false);
            homeButton.setOnClickListener(null);
            financeButton.setOnClickListener(null);
            messageButton.setOnClickListener(null);
            zoomed = true;
            animateContainer(bottomNav);
            try {
                // Collapses the fragment's video to height 0 and stops playback; an exception is
                // only printed, so the footer still hides.
                categoryFragment.animateVideoHeight(categoryFragment.videoHeight, 0, true);
                categoryFragment.stopVideo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set outside the try block, so the video counts as collapsed even if the collapse or
            // stop call threw.
            categoryFragment.videoExpanded = false;
        }
    }

    /**
     * While the video is expanded, back only collapses it, restores the thumbnail after 380ms and
     * returns, setting videoPrepared to false on the way. Otherwise the activity finishes only
     * while videoPrepared is false; super.onBackPressed is never called.
     */
    @Override
    public void onBackPressed() {
        if (categoryFragment.videoExpanded) {
            categoryFragment.videoPrepared = false;
            try {
                categoryFragment.animateVideoHeight(categoryFragment.videoHeight, 0, true);
                categoryFragment.videoExpanded = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        categoryFragment.animateVideoThumbnailVisibility();

                    }
                }, 380);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (!categoryFragment.videoPrepared) {
            // getActivity returns the activity the fragment is attached to, which is this one, so
            // this ends the screen.
            categoryFragment.getActivity().finish();
        }
    }

    /**
     * Stores url in backgroundUrl, then after 350 ms fetches prefix plus url with NO_CACHE into
     * onlineImageCallback. With online set to true the prefix comes from getSystemAddressBackMain,
     * otherwise from getSystemAddressBack. Callers: onCreate with false for an intent background,
     * loadDefaultBackground with true, and imageCallback's failure path with false. The library is
     * loaded here because the native prefix methods are called from the posted Runnable.
     */
    final void loadBackground(String url, boolean online) {
        System.loadLibrary("CPP");
        backgroundUrl = url;
        // Posted to the main thread, so it cannot run before onCreate returns and
        // onlineImageCallback is assigned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance(CategoryActivity.this)
                        .load(online ? getSystemAddressBackMain() + url : getSystemAddressBack() + url)
                        .networkPolicy(NetworkPolicy.NO_CACHE).into(onlineImageCallback);
            }
        }, 350);
    }

    /**
     * Target for the OFFLINE load of an intent-supplied background in onCreate.
     */
    Target imageCallback;
    private Target onlineImageCallback;
    /**
     * Target for the OFFLINE load in loadDefaultBackground; on failure it goes straight to the
     * bundled asset without a retry.
     */
    private Target offlineImageCallback;

    /**
     * Installed in onCreate and again in onShowBars, because onHideBars clears these three
     * listeners.
     */
    private void setupFooterClicks() {
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryActivity.this, CategoryShowMainActivityActivity.class);
                // CLEAR_TOP removes the activities above an existing main-screen instance; finish
                // also closes this activity, so it cannot be returned to with back.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        financeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(CategoryActivity.this, SubscriptionShowActivity.class);
                startActivity(intent);
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInbox();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_show_main_activity);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        // Any extra that is absent leaves its field null, or 0 for the category; the fragment
        // receives these values as they are.
        if (getIntent() != null) {
            initialCategory = getIntent().getIntExtra(EXTRA_INITIAL_CATEGORY, 0);
            categoryFile = getIntent().getParcelableExtra(EXTRA_FILE);
            iconImage = getIntent().getParcelableExtra(EXTRA_ICON_IMAGE);
            previewText = getIntent().getStringExtra(EXTRA_PREVIEW_TEXT);
            backgroundItem = getIntent().getParcelableExtra(EXTRA_BACKGROUND_IMAGE);
            itemName = getIntent().getStringExtra(EXTRA_NAME);
            categoryItem = getIntent().getParcelableExtra(EXTRA_CATEGORY_ITEM);
        }
        // A background is requested from the network or cache only when the intent carries an
        // image with a non-empty path; otherwise the preference-based default is used.
        if (backgroundItem != null && backgroundItem.path != null && backgroundItem.path.length() != 0) {
            final String backgroundPath = backgroundItem.path;

            // This read defaults to true, while loadDefaultBackground reads the same key with a
            // default of false, so an unset preference leads the two paths to opposite modes.
            boolean onlineMode = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("shared_prefernece_online_mode", true);
            if (onlineMode) {
                // Online mode here still passes false, so the fetch uses the getSystemAddressBack
                // prefix with NO_CACHE.
                loadBackground(backgroundPath, false);
            } else {
                // Set before the load because imageCallback's failure path reads backgroundUrl to
                // retry.
                backgroundUrl = backgroundPath;
                System.loadLibrary("CPP");
                // imageCallback is assigned further down in onCreate; the posted Runnable runs
                // only after onCreate returns, so the field is set by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance(CategoryActivity.this).load(getSystemAddressBack() + backgroundPath)
                                .networkPolicy(NetworkPolicy.OFFLINE).into(imageCallback);
                    }
                }, 150);

            }
        } else {
            loadDefaultBackground();
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Custom menu icon that replaces the toggle's animated hamburger indicator.
        final Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_menu_icon3, getTheme());

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Hides the fragment's media controller as soon as the drawer moves, so it is not
                // left showing over the drawer; any exception is only printed.
                try {
                    if (categoryFragment.mediaController != null) {
                        categoryFragment.mediaController.hide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onDrawerSlide(drawerLayout, slideOffset);
            }
        };

        // With the drawer indicator disabled, the toggle shows upArrow and no longer opens the
        // drawer by itself, which is why a navigation click listener is set on it.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(upArrow);
        // The listener alternates on the result of isDrawerOpen, closing the drawer when it is
        // open and opening it otherwise.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        drawerLayout.addDrawerListener(toggle);
        // Syncs the toggle's icon with the drawer's current open or closed state after the
        // listener is attached.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mainContainer = (FrameLayout) findViewById(R.id.main_container);
        financeMessageIndicator = (TextView) findViewById(R.id.footer_finance_message_indicator);
        inboxBubble = (ImageView) findViewById(R.id.footer_finance_message_bubble);
        mainBackground = (ConstraintLayout) findViewById(R.id.main_background);
        backgroundImageView = (ImageView) findViewById(R.id.main_background_image);
        bottomNav = (FrameLayout) findViewById(R.id.custom_bottom_nav);
        homeButton = (ImageView) findViewById(R.id.footer_home);
        financeButton = (ImageView) findViewById(R.id.footer_finance);
        messageButton = (ImageView) findViewById(R.id.footer_message);
        titleView = (TextView) findViewById(R.id.category_activiy_title);
        progressBar = (ProgressBar) findViewById(R.id.main_category_progress_bar);
        // Inflated with no parent and installed later as the action view of the cart menu item;
        // its own click listener, set further down, handles taps on it.
        cartMenuView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.menucart__custom_layout2, null);
        // The activity starts with the footer shown.
        zoomed = false;

        // onBitmapFailed here calls loadBackground(backgroundUrl, false). An OFFLINE load that
        // ends there is retried as a NO_CACHE load, which then goes through onlineImageCallback's
        // own OFFLINE fallback. backgroundUrl must already hold the path when this runs.
        imageCallback = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                loadBackground(backgroundUrl, false);
            }

            // Fades the current background out, swaps in the new bitmap when the fade ends, then
            // fades it in, so the image never changes abruptly.
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                final Animation animationFadeOut = AnimationUtils.loadAnimation(CategoryActivity.this, R.anim.fade_out_anime);
                backgroundImageView.startAnimation(animationFadeOut);
                animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        backgroundImageView.setImageDrawable(new BitmapDrawable(CategoryActivity.this.getResources(), bitmap));

                        final Animation animationFadeIn = AnimationUtils.loadAnimation(CategoryActivity.this, R.anim.fade_in_anime);
                        backgroundImageView.startAnimation(animationFadeIn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        };
        offlineImageCallback = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // Last fallback: the bundled back3.jpg asset, with no fade.
                backgroundImageView.setImageDrawable(VideoUtils.loadAssetDrawable(CategoryActivity.this, "back3.jpg"));
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                final Animation animationFadeOut = AnimationUtils.loadAnimation(CategoryActivity.this, R.anim.fade_out_anime);
                backgroundImageView.startAnimation(animationFadeOut);
                animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        backgroundImageView.setImageDrawable(new BitmapDrawable(CategoryActivity.this.getResources(), bitmap));

                        final Animation animationFadeIn = AnimationUtils.loadAnimation(CategoryActivity.this, R.anim.fade_in_anime);
                        backgroundImageView.startAnimation(animationFadeIn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        };
        // Used for both kinds of load that loadBackground starts. If the NO_CACHE load fails, it
        // retries once in OFFLINE mode with the getSystemAddressBack prefix and the
        // current backgroundUrl. If that also fails, it shows the bundled back3.jpg. The
        // retry always uses that prefix, even when loadBackground was called with online set to
        // true.
        onlineImageCallback = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                System.loadLibrary("CPP");
                ImageLoader.getInstance(CategoryActivity.this)
                        .load(CategoryActivity.getSystemAddressBack() + backgroundUrl)
                        .networkPolicy(NetworkPolicy.OFFLINE).into(new Target() {
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // Second failure in this chain, so the bundled asset is shown.
                        backgroundImageView.setImageDrawable(VideoUtils.loadAssetDrawable(CategoryActivity.this, "back3.jpg"));
                    }

                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        final Animation animationFadeOut = AnimationUtils.loadAnimation(CategoryActivity.this, R.anim.fade_out_anime);
                        backgroundImageView.startAnimation(animationFadeOut);
                        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                backgroundImageView.setImageDrawable(new BitmapDrawable(CategoryActivity.this.getResources(), bitmap));

                                final Animation animationFadeIn = AnimationUtils.loadAnimation(CategoryActivity.this, R.anim.fade_in_anime);
                                backgroundImageView.startAnimation(animationFadeIn);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                });
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // Waits 50 ms before the fade, then runs the same fade-out, swap and fade-in
                // sequence as the other Targets.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Animation animationFadeOut = AnimationUtils.loadAnimation(CategoryActivity.this, R.anim.fade_out_anime);
                        backgroundImageView.startAnimation(animationFadeOut);
                        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                backgroundImageView.setImageDrawable(new BitmapDrawable(CategoryActivity.this.getResources(), bitmap));

                                final Animation animationFadeIn = AnimationUtils.loadAnimation(CategoryActivity.this, R.anim.fade_in_anime);
                                backgroundImageView.startAnimation(animationFadeIn);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }, 50);
            }
        };

        // After a configuration change the fragment manager restores the previous fragment, so
        // that instance is reused rather than building a new one from the intent extras.
        CategoryFragment fragment = (CategoryFragment) getSupportFragmentManager().findFragmentById(R.id.show_activity_fragment_container);
        if (fragment == null) {
            fragment = CategoryFragment.newInstance(initialCategory, iconImage, categoryFile, previewText, itemName, categoryItem, searchQuery);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.show_activity_fragment_container, fragment).commit();
        // Every callback that touches categoryFragment depends on this assignment; it happens
        // before any user input or posted Runnable can run.
        categoryFragment = fragment;

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // every sixth tap on the title shows the credits dialog
                if (clickCount % 6 == 0) {
                    String description = "Example Studio\n" +
                            "Mobile : 00000000000\n" +
                            "contact@studio.example\n" +
                            "\n" +
                            "Project manager : Jane Doe\n" +
                            "Backend developer : Jane Doe\n" +
                            "Android developer : John Roe\n";
                    DialogHelper.showDescriptionWithBuilder(description, CategoryActivity.this);
                }
                clickCount++;
            }
        });

        // Taps on the custom cart action view play the shake, then open the cart 300 ms later,
        // with the same extra that the menu and drawer cart paths send.
        cartMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playCartAnimation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CategoryActivity.this, CartActivity.class);
                        intent.putExtra("extra_throw_wawy_if_empty", 1);
                        startActivity(intent);
                    }
                }, 300);
            }
        });
        setupFooterClicks();

        // The birth-date dialog helper is invoked 2.5 s after creation, once the screen has
        // settled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BirthDatePrefs.showBirthDialogIfNeeded(CategoryActivity.this);
            }
        }, 2500);
        // SHARED_PREFERNECE_COME_FROM_PRODUCTS_TO_SUBSCRIPTION
        // COME_FROM_CART 
        // SHARED_PREFERNECE_COME_FROM_LISTENING_TO_SUBSCRIPTION
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt("SHARED_PREFERNECE_COME_FROM_PRODUCTS_TO_SUBSCRIPTION", 0).apply();
        // These flags are reset to 0 every time this activity is created; apply writes them in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putInt("COME_FROM_CART", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putInt("SHARED_PREFERNECE_COME_FROM_LISTENING_TO_SUBSCRIPTION", 0).apply();
    }

    /**
     * Shakes the cart action view with an elastic interpolator; a failure to animate is only
     * printed.
     */
    final void playCartAnimation() {
        final Animation animationShake = AnimationUtils.loadAnimation(this, R.anim.cart_anime);
        animationShake.setInterpolator(new ElasticInterpolator(2));
        try {
            cartMenuView.startAnimation(animationShake);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs cartMenuView as the cart item's action view, then after 1950 ms decides whether to
     * run the spotlight tour.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.category_show_main, menu);
        MenuItem item = menu.findItem(R.id.cat_menu_cart);
        item.setActionView(cartMenuView);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    View catMenuCart = findViewById(R.id.cat_menu_cart);
                    View catMenuRefresh = findViewById(R.id.cat_menu_refresh);
                    boolean firstTime = PreferenceManager.getDefaultSharedPreferences(CategoryActivity.this)
                            .getBoolean("shared_preference_showcase_intro_first", true);
                    boolean firstTimeAfterProfileDialog = PreferenceManager.getDefaultSharedPreferences(CategoryActivity.this)
                            .getBoolean("SHARED_PREFERENCE_SHOWCASE_INTRO_PROFILE_FIRST", true);
                    // Both flags default to true. On a fresh install the tour runs and clears only
                    // the intro flag. On the next creation the intro flag is false while the
                    // profile flag is still true, so the profile flag is cleared with no tour.
                    // From then on both are false and this returns at once.
                    if (!firstTimeAfterProfileDialog && !firstTime) {
                        return;
                    }
                    if (firstTimeAfterProfileDialog && !firstTime) {
                        PreferenceManager.getDefaultSharedPreferences(CategoryActivity.this)
                                .edit()
                                .putBoolean("SHARED_PREFERENCE_SHOWCASE_INTRO_PROFILE_FIRST", false)
                                .apply();
                        return;
                    }
                    // If either toolbar item view is not found, the method returns before the
                    // intro flag is cleared, so the tour is attempted again on a later creation.
                    if (catMenuCart == null || catMenuRefresh == null) {
                        return;
                    }

                    PreferenceManager.getDefaultSharedPreferences(CategoryActivity.this)
                            .edit()
                            .putBoolean("shared_preference_showcase_intro_first", false)
                            .apply();
                    // Five steps in order: home, message, finance, cart and refresh; the last step
                    // uses a different button label to end the sequence.
                    List<ShowcaseItem> items = new ArrayList<>();
                    items.add(new ShowcaseItem("بعدی", "بازگشت به صفحه اصلی", "CatHome_9", homeButton));
                    items.add(new ShowcaseItem("بعدی", "پاسخ های دریافتی استاد را در این قسمت پیگیری نمایید", "CatMessage_9", messageButton));
                    items.add(new ShowcaseItem("بعدی", "افزایش اعتبار جهت فعالسازی دروس مورد نظر", "CatFinance_9", financeButton));
                    items.add(new ShowcaseItem("بعدی", "خرید پکیج های آموزشی انتخابی", "CatCart_9", catMenuCart));
                    items.add(new ShowcaseItem("باشه", " بروزرسانی اطلاعات اپلیکیشن", "CatRefresh_9", catMenuRefresh));
                    SpotlightHelper.showSpotlightSequence(CategoryActivity.this, items);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 1950);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.nav_subscription) {
            intent = new Intent(this, SubscriptionShowActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_inbox) {
            openInbox();
        } else if (id == R.id.nav_identider_code) {
            intent = new Intent(this, PromoterActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_profile) {
            intent = new Intent(this, Profile2Activity.class);
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            intent = new Intent(this, AboutWebActivity.class);
            // The about and contact items open the same web screen and are told apart only by
            // EXTRA_TYPE, 1 or 2.
            intent.putExtra("EXTRA_TYPE", 1);
            startActivity(intent);
        } else if (id == R.id.nav_contact) {
            intent = new Intent(this, AboutWebActivity.class);
            intent.putExtra("EXTRA_TYPE", 2);
            startActivity(intent);
        } else if (id == R.id.nav_bonus_code) {
            intent = new Intent(this, SendBonusActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_cart) {
            intent = new Intent(this, CartActivity.class);
            intent.putExtra("extra_throw_wawy_if_empty", 1);
            startActivity(intent);
        } else if (id == R.id.nav_cleaning) {
            intent = new Intent(this, DeleteContentActivity.class);
            startActivity(intent);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item is consumed here, so super does nothing with it. The drawer is driven by
        // the toolbar navigation click listener set on the toggle instead.
        if (id == android.R.id.home) {
            return true;
        }
        // This path waits 250 ms before opening the cart, against 300 ms for taps on the action
        // view itself.
        if (id == R.id.cat_menu_cart) {
            playCartAnimation();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(CategoryActivity.this, CartActivity.class);
                    intent.putExtra("extra_throw_wawy_if_empty", 1);
                    startActivity(intent);
                }
            }, 250);
        } else if (id == R.id.cat_menu_refresh) {
            try {
                // Asks the fragment to reload its data; an exception is only printed.
                categoryFragment.refreshActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Items other than home also reach the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the inbox and fades out the unread bubble and its indicator; a failure to fade is only
     * printed, after the inbox has already been started.
     */
    private void openInbox() {
        Intent intent = new Intent(CategoryActivity.this, InboxActivity.class);
        startActivity(intent);
        try {
            ViewAnimations.fadeOutAndHide(inboxBubble);
            ViewAnimations.fadeOutAndHide(financeMessageIndicator);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With no stored URL, the bundled asset is shown after 100 ms. Otherwise online mode goes
     * through loadBackground with the getSystemAddressBackMain prefix, and offline mode does a
     * single OFFLINE fetch with that same prefix. backgroundUrl is not set on the offline path
     * because offlineImageCallback never reads it.
     */
    private void loadDefaultBackground() {
        String url = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("shared_prefernece_main_background", "");
        if (url.length() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backgroundImageView.setImageDrawable(VideoUtils.loadAssetDrawable(CategoryActivity.this, "back3.jpg"));
                }
            }, 100);
            return;
        }
        boolean onlineMode = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("shared_prefernece_online_mode", false);
        if (onlineMode) {
            loadBackground(url, true);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.loadLibrary("CPP");
                    ImageLoader.getInstance(CategoryActivity.this)
                            .load(CategoryActivity.getSystemAddressBackMain() + url)
                            .networkPolicy(NetworkPolicy.OFFLINE).into(offlineImageCallback);
                }
            }, 50);
        }
    }
}
