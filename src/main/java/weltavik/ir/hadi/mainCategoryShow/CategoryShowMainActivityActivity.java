/*
 * Hosts the category browser: it sets up the toolbar, the navigation drawer and a custom footer,
 * places a CategoryShowFragment2 in the container and answers that fragment's callbacks. When the
 * fragment reports a new title, onTitleChanged picks a background path and loads it through
 * ImageLoader with the network or offline policy chosen by a preference, falling back through the
 * Picasso Target fields and finally to a bundled asset, with fadeBackground swapping the bitmap
 * in. Scroll callbacks hide or show the footer through animateFooter, which reads footerHidden and
 * menuOpen together so each direction animates only once. Back presses unwind the fragment's
 * history lists before a two-press exit, and onCreate also starts push setup, a repeating alarm
 * and two delayed tasks.
 */
package weltavik.ir.hadi.mainCategoryShow;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.bonusCode.SendBonusActivity;
import weltavik.ir.hadi.cart.CartActivity;
import weltavik.ir.hadi.deleteContent.DeleteContentActivity;
import weltavik.ir.hadi.inbox.InboxActivity;
import weltavik.ir.hadi.inbox.service.AlarmReceiverForNotifs;
import weltavik.ir.hadi.info.AboutWebActivity;
import weltavik.ir.hadi.mainCategoryShow.messages.MessageBubble;
import weltavik.ir.hadi.mainCategoryShow.messages.MessagesLoader;
import weltavik.ir.hadi.data.image.ImageLoader;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.profile.BirthDatePrefs;
import weltavik.ir.hadi.profile2.Profile2Activity;
import weltavik.ir.hadi.promoter.PromoterActivity;
import weltavik.ir.hadi.subscrition.SubscriptionShowActivity;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.utils.NetworkChecker;
import weltavik.ir.hadi.utils.VideoUtils;
import weltavik.ir.hadi.views.DialogHelper;
import weltavik.ir.hadi.views.ElasticInterpolator;
import weltavik.ir.hadi.views.ShowcaseItem;
import weltavik.ir.hadi.views.SpotlightHelper;
import weltavik.ir.hadi.data.category.model.Attachment;
import weltavik.ir.hadi.data.category.model.ImageFile;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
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
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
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

import com.onesignal.OneSignal;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * The four Callback methods (onDataLoaded, onScrollUp, onScrollDown, onTitleChanged) are how the
 * fragment drives this activity, while onNavigationItemSelected handles the drawer menu; both
 * listeners are registered on this instance in onCreate.
 */
public class CategoryShowMainActivityActivity

        extends AppCompatActivity

        implements CategoryShowFragment.Callback, NavigationView.OnNavigationItemSelectedListener {



    FrameLayout mainContainer;

    /**
     * Set in onCreate after the fragment transaction is committed. The drawer slide, refresh and
     * back-press code read this fragment's fields directly, so it must point at the fragment that
     * is actually shown.
     */
    CategoryShowFragment2 categoryFragment;

    /**
     * Owns the finance indicator and bubble views. onCreate's 800 ms task attaches a
     * MessagesLoader to it and subscribes its MessagesObserver to the combined message stream.
     */
    MessageBubble footerPresenter;

    TextView financeIndicator;

    FrameLayout bottomNav;

    ConstraintLayout mainBackground;

    ImageView homeButton;

    ImageView financeButton;

    ImageView messageButton;

    /**
     * Background path most recently requested. loadCategory sets it, and the offline branch of
     * onTitleChanged sets it too, so the fallback targets can retry the same image; it starts
     * empty.
     */
    String lastCategory = "";

    DrawerLayout drawerLayout;

    ImageView financeBubble;

    TextView phoneText;

    String phoneNumber;

    TextView titleText;

    /**
     * Becomes true on a back press that had nothing left to unwind and is reset 2000 ms later. A
     * second such press inside that window exits the activity.
     */
    private boolean backPressedOnce=false;

    /**
     * This and the three lists below are read from the intent only when EXTRA_COME_FROM_REFRESH is
     * 1, and are then handed to the fragment so it can rebuild its history. Otherwise they stay
     * null.
     */
    private List<Integer>  initialHistory ;

    private ArrayList<ImageFile> initialHistoryBackground;

    private ArrayList<String> initialHistoryPreview;

    private ArrayList<Attachment> initialHistoryFiles;

    /**
     * Footer callback that only acts while the footer is hidden; it then brings the footer back
     * through onScrollUp().
     */
    @Override
    public final void onDataLoaded() {
        if (footerHidden){

            onScrollUp();

        }
    }

    /**
     * True once onScrollDown() has sent the footer away; read by animateFooter to choose the direction.
     */
    private boolean footerHidden;

    /**
     * A value of 1 means the activity was started with history extras, and onCreate then picks the
     * history-taking newInstance overload; any other value, including the default 0, starts a
     * fresh fragment.
     */
    private int comeFromRefresh;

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
     * Starts at 1 and the title handler tests it before incrementing it. The first click tests 1
     * and the sixth tests 6, which is the first multiple of 6, then 12, 18 and so on.
     */
    double clickCount=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_show_main_activity);


        // OneSignal is set to show pushes as system notifications even while the app is in the
        // foreground, and to unsubscribe the device when the user turns notifications off; init()
        // applies the builder's settings.
        OneSignal.Builder builder = OneSignal.startInit(this);

        OneSignal.OSInFocusDisplayOption val = OneSignal.OSInFocusDisplayOption.Notification;

        builder.inFocusDisplaying(val);

        builder.unsubscribeWhenNotificationsAreDisabled(true);

        builder.init();


        // Clears the action bar title, so only the custom titleText view carries a title.
        setTitle("");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        View navHeader = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);

        phoneText = (TextView) navHeader.findViewById(R.id.menu_phone_text);

        // Falls back to an empty string, so the drawer header shows a blank line when no number
        // has been stored.
        phoneNumber = PreferenceManager.getDefaultSharedPreferences(this).getString("shared_preferances_user_phone_number","");

        new StringBuilder( "setMenuMobileNumber: phone number ").append(phoneNumber);

        phoneText.setText( phoneNumber );

        try {

            // Any exception here, such as from a missing support action bar, is swallowed and
            // onCreate continues without the up indicator.
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } catch (Exception ex) {



        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_menu_icon3, getTheme());

        // The toggle hides the fragment's media controller whenever the drawer moves.
        // categoryFragment is assigned further down in onCreate, so a slide before that throws
        // inside the try; the exception is printed and the slide still reaches super.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.app_name,R.string.app_name){

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                try {

                    CategoryShowFragment2 fragment = categoryFragment;

                    if (fragment.mediaController != null) {

                        fragment.mediaController.hide();

                    }

                } catch (Exception ex) {

                    ex.printStackTrace();
                }

                super.onDrawerSlide(drawerLayout,slideOffset);
            }
        };

        // With the drawer indicator off, the toggle shows upArrow and no longer opens the drawer
        // by itself; its navigation clicks go to the listener below, which opens or closes the
        // START drawer by hand.
        toggle.setDrawerIndicatorEnabled(false);

        toggle.setHomeAsUpIndicator(upArrow);

        toggle.setToolbarNavigationClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        drawerLayout.addDrawerListener(toggle);

        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);

        //get initial history if come from refresh
        if (getIntent() !=null){

            // Defaults to 0 when the extra is absent, and is passed to the fragment as its
            // starting category in both newInstance calls.
            initialCategory = getIntent().getIntExtra("extra_initial_category",0);

            comeFromRefresh=getIntent().getIntExtra("EXTRA_COME_FROM_REFRESH",0);

            if (comeFromRefresh==1){

                initialHistory= getIntent().getIntegerArrayListExtra("EXTRA_INITIAL_HISTORY");

                initialHistoryImages = getIntent().getParcelableArrayListExtra("EXTRA_INITIAL_HISTORY_IMAGES");

                initialHistoryBackground = getIntent().getParcelableArrayListExtra("EXTRA_INITIAL_HISTORY_BACKGROUND");

                initialHistoryPreview = getIntent().getStringArrayListExtra("EXTRA_INITIAL_HISTORY_PREIVEW_TEXT");

                initialHistoryFiles = getIntent().getParcelableArrayListExtra("EXTRA_INITIAL_HISTORY_FILES");

            }

        }

        mainContainer = (FrameLayout) this.findViewById(R.id.main_container);

        financeIndicator = (TextView) findViewById(R.id.footer_finance_message_indicator);

        financeBubble = (ImageView) findViewById(R.id.footer_finance_message_bubble);

        mainBackground = (ConstraintLayout) findViewById(R.id.main_background );

        backgroundImage = (ImageView) findViewById(R.id.main_background_image);

        bottomNav = (FrameLayout) findViewById(R.id.custom_bottom_nav);

        homeButton = (ImageView) findViewById(R.id.footer_home);

        financeButton = (ImageView) findViewById(R.id.footer_finance);

        messageButton = (ImageView) findViewById(R.id.footer_message);

        titleText = (TextView) findViewById(R.id.category_activiy_title);

        progressBar = (ProgressBar) findViewById(R.id.main_category_progress_bar);

        cartView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.menucart__custom_layout2,null);

        // The Handler is created on the main thread here, so work MessageBubble posts through it
        // runs on the UI thread.
        footerPresenter=new MessageBubble(this,financeIndicator, financeBubble,new Handler());

        // The footer starts shown with its listeners bound; onScrollDown and onScrollUp later
        // toggle both together.
        footerHidden = false;

        bindFooterListeners();

        // Used by onTitleChanged's offline branch. A cached hit fades in; a miss retries the same
        // path from the network through loadCategory(lastCategory), which goes on to
        // noCacheCallback.
        offlineCallback = new Target() {

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

                loadCategory(lastCategory);

            }

            @Override
            public void onBitmapLoaded(Bitmap result, Picasso.LoadedFrom from) {

                fadeBackground(result);

            }
        };


        // Used by loadMainBackground's offline branch. A cache miss goes straight to the bundled
        // back3.jpg asset, with no network retry.
        backgroundCallback = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

                backgroundImage.setImageDrawable( VideoUtils.loadAssetDrawable(CategoryShowMainActivityActivity.this,"back3.jpg"));

            }

            @Override
            public void onBitmapLoaded(Bitmap result, Picasso.LoadedFrom from) {

                fadeBackground(result);

            }
        };

        // Used by loadCategory's network request. The fallback order is network without cache,
        // then the offline cache for the same lastCategory path, then the back3.jpg asset. For
        // example, with no connection and no cached copy, both requests fail and the asset is
        // shown.
        noCacheCallback = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

                // The native getSystemAddressBack needs the CPP library loaded before it is
                // called, so each place that builds a URL loads it first.
                System.loadLibrary("CPP");

                ImageLoader.getInstance(CategoryShowMainActivityActivity.this)
                        .load(getSystemAddressBack() + lastCategory)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(new Target() {
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                        backgroundImage.setImageDrawable( VideoUtils.loadAssetDrawable(CategoryShowMainActivityActivity.this,"back3.jpg"));

                    }

                    @Override
                    public void onBitmapLoaded(Bitmap result, Picasso.LoadedFrom from) {

                        fadeBackground(result);

                    }
                });
            }

            @Override
            public void onBitmapLoaded(Bitmap result, Picasso.LoadedFrom from) {

                // A successful network load is faded in after a 50 ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        fadeBackground(result);

                    }
                },50);



            }
        };

        // Must run after the three Target fields are assigned, because the loads it starts pass
        // those fields to into().
        loadMainBackground();

        Context context = getApplicationContext();

        Intent intent = new Intent(context, AlarmReceiverForNotifs.class);

        // Request code 10012 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // onCreate. Setting an alarm with an equal PendingIntent replaces the earlier alarm
        // instead of adding another one.
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, 10012,

                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long firstMillis = System.currentTimeMillis() + 1000; // first alarm one second from now

        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (alarm != null) {
            // The interval 1000 * 60 * 150 is 9,000,000 ms, which is 150 minutes. The alarm is
            // inexact, and RTC does not wake a sleeping device, so delivery may drift or wait
            // until the device wakes.
            alarm.setInexactRepeating(AlarmManager.RTC,

                    firstMillis,

                    1000 * 60 * 150,

                    pIntent);

        }

        // A fragment already in the container, for example after recreation, is reused; only when
        // none exists is a new one built. The replace transaction runs in both cases.
        CategoryShowFragment2 fragment = (CategoryShowFragment2) getSupportFragmentManager().findFragmentById(R.id.show_activity_fragment_container);

        if(fragment==null)

            if (comeFromRefresh==1)
                fragment = CategoryShowFragment2.newInstance(initialCategory,initialHistory,initialHistoryImages,initialHistoryBackground,initialHistoryPreview,initialHistoryFiles,comeFromRefresh);
            else
                fragment = CategoryShowFragment2.newInstance(initialCategory);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.show_activity_fragment_container,fragment)
                .commit();

        // commit() only schedules the transaction, so the fragment's views may not exist yet when
        // this field is set; callers such as the drawer slide handle that through their try
        // blocks.
        categoryFragment=fragment;

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // every sixth click on the title shows the credits
                if (clickCount % 6 == 0){

                    DialogHelper.showDescriptionWithBuilder("ExampleSoft.Studio\n" +
                            "Mobile : 09000000000\n" +
                            "contact@studio.example\n" +
                            "\n" +
                            "Project manager : Alex Sample\n" +
                            "Backend developer : Alex Sample\n" +
                            "Android developer : Sam Example\n",CategoryShowMainActivityActivity.this);

                }

                clickCount++;

            }
        });



        // The cart action view plays the bounce animation and opens CartActivity 300 ms later.
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                animateCart();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(CategoryShowMainActivityActivity.this, CartActivity.class);

                        intent.putExtra("extra_throw_wawy_if_empty",1);

                        startActivity(intent);

                    }
                },300);

            }
        });

        // Runs 800 ms after onCreate. It builds a MessagesLoader and merges two pairs of sources:
        // messages fetched since the date in loader.calendar, zipped with
        // messageService.getMessages(), and quiz results, zipped with resultService.loadQuizzes().
        // Observable.zip emits only after each of its sources has emitted, so MessagesObserver
        // receives one combined result on the main thread, while the network work runs on the io
        // scheduler. Only the two fetch calls recover from errors, through onErrorResumeNext.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                MessageBubble presenter = footerPresenter;

                presenter.messagesLoader = new MessagesLoader(presenter.context);

                MessagesLoader loader = presenter.messagesLoader;

                Context context = loader.context;

                new StringBuilder("isFirstTimeTogetMessages: called ")
                        .append(PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("PREFS_IS_FIRST_TIME_DOWNLOAD_MESSAGE_MESSAGE_CHECKER", true));

                // The flag defaults to true, so a device that never stored it is treated as a
                // first download, and the zippers and first-time handlers receive that value.
                boolean firstTime = PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("PREFS_IS_FIRST_TIME_DOWNLOAD_MESSAGE_MESSAGE_CHECKER", true);

                String deviceId = AppUtils.getDeviceId(loader.context);

                String userToken = AppUtils.getSignInToken(loader.context);

                new StringBuilder("getTenLasDays: formatted date ").append(loader.dateFormat.format(loader.calendar.getTime()));

                Observable messages = Observable.zip(loader.messageService.fetchMessages(deviceId, userToken, loader.dateFormat.format(loader.calendar.getTime()))
                                .onErrorResumeNext(new MessagesLoader.MessagesRequestMapper(loader))
                                .flatMap(new MessagesLoader.MessagesResponseHandler(loader)),
                        loader.messageService.getMessages().flatMap(new MessagesLoader.MessageStatusMapper(loader)),
                        new MessagesLoader.MessagesZipper(loader, firstTime))
                        .flatMap(new MessagesLoader.MessagesFirstTimeHandler(loader, firstTime));

                Observable results = loader.resultService.fetchQuizzes(deviceId, userToken)
                        .onErrorResumeNext(new MessagesLoader.ResultsRequestMapper(loader))
                        .flatMap(new MessagesLoader.ResultsResponseHandler(loader));

                AppUtils.getUserPhoneNumber(loader.context);

                AppUtils.getSignInToken(loader.context);

                Observable.zip(messages,
                        Observable.zip(results, loader.resultService.loadQuizzes().flatMap(new MessagesLoader.ResultStatusMapper(loader)),
                                new MessagesLoader.ResultsZipper(loader, firstTime))
                                .flatMap(new MessagesLoader.ResultsFirstTimeHandler(loader, firstTime)),
                        new MessagesLoader.AllMessagesZipper(loader))
                        .flatMap(new MessagesLoader.CombinedResultMapper(loader))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MessageBubble.MessagesObserver(presenter));

            }
        },800);



        // The birth-date dialog check runs 2.5 seconds after creation, later than both the 800 ms
        // message fetch and the 1950 ms intro delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                BirthDatePrefs.showBirthDialogIfNeeded(CategoryShowMainActivityActivity.this);



            }
        },2500);


        // reseting
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SHARED_PREFERNECE_COME_FROM_PRODUCTS_TO_SUBSCRIPTION",0).apply();

        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("COME_FROM_CART",0).apply();

        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SHARED_PREFERNECE_COME_FROM_LISTENING_TO_SUBSCRIPTION",0).apply();

    }

    /**
     * Fades the current image out, and only when that fade ends swaps in the new bitmap and fades
     * it in. Setting the listener after startAnimation still works because the animation runs on
     * later frames, not within this call.
     */
    private void fadeBackground(final Bitmap bitmap) {

        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_anime);

        backgroundImage.startAnimation(fadeOut);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                backgroundImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));

                Animation fadeIn = AnimationUtils.loadAnimation(CategoryShowMainActivityActivity.this, R.anim.fade_in_anime);

                backgroundImage.startAnimation(fadeIn);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Plays cart_anime on cartView with ElasticInterpolator(2). Any failure is printed, and the
     * callers still open the cart after their delay.
     */
    final void animateCart(){

        final Animation animation = AnimationUtils.loadAnimation(CategoryShowMainActivityActivity.this, R.anim.cart_anime);

        animation.setInterpolator(new ElasticInterpolator(2));

        try {

            cartView.startAnimation(animation);

        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }

    /**
     * Called from onCreate and from onScrollUp, which restores the listeners that onScrollDown
     * clears. The home button starts a fresh copy of this activity with no extras and finishes
     * this one, so the new fragment starts from category 0 with empty history.
     */
    private void bindFooterListeners() {

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryShowMainActivityActivity.this,CategoryShowMainActivityActivity.class);

                startActivity(intent);

                CategoryShowMainActivityActivity.this.finish();

            }
        });

        financeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(CategoryShowMainActivityActivity.this, SubscriptionShowActivity.class);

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

    /**
     * The inbox is started before the bubble and indicator fade out, so a failure in the fade is
     * only printed and does not stop navigation.
     */
    private void openInbox() {

        Intent intent = new Intent(CategoryShowMainActivityActivity.this, InboxActivity.class);

        startActivity(intent);

        try {

            ViewAnimations.fadeOutAndHide(financeBubble);

            ViewAnimations.fadeOutAndHide(financeIndicator);

        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }


    /**
     * Both preferences default to true. When both are unset, the full spotlight sequence runs and
     * only the intro flag is cleared. When only the profile flag remains true, that flag is
     * cleared and nothing is shown. When the intro flag is true and the profile flag is false, the
     * sequence runs. When both are false, nothing happens.
     */
    private void showCategoryIntro() {

        boolean not_cached = true;

        View cart = findViewById(R.id.cat_menu_cart);

        View refresh = findViewById(R.id.cat_menu_refresh);

        boolean notCached = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("shared_preference_showcase_intro_first",not_cached);

        boolean profile_introNotCached = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SHARED_PREFERENCE_SHOWCASE_INTRO_PROFILE_FIRST",not_cached);

        if ( profile_introNotCached  ||   notCached ){
            if (profile_introNotCached && !notCached){


                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("SHARED_PREFERENCE_SHOWCASE_INTRO_PROFILE_FIRST",false).apply();

                return;

            }

            // If the cart or refresh menu view is not yet found, the method returns before
            // clearing the intro flag, so the next onCreateOptionsMenu tries again.
            if (cart == null || refresh == null) {

                return;

            }else {


                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("shared_preference_showcase_intro_first",false).apply();

                // The spotlight steps run in list order: home, message, finance, cart, refresh.
                // The last item carries a different button label, which closes the sequence.
                List<ShowcaseItem> showItems  =new ArrayList<ShowcaseItem>();

                showItems.add(new ShowcaseItem("بعدی","بازگشت به صفحه اصلی","CatHome_9",homeButton));

                showItems.add(new ShowcaseItem("بعدی","پاسخ های دریافتی استاد را در این قسمت پیگیری نمایید","CatMessage_9",messageButton));

                showItems.add(new ShowcaseItem("بعدی","افزایش اعتبار جهت فعالسازی دروس مورد نظر","CatFinance_9",financeButton));

                showItems.add(new ShowcaseItem("بعدی","خرید پکیج های آموزشی انتخابی","CatCart_9",cart));

                showItems.add(new ShowcaseItem("باشه"," بروزرسانی اطلاعات اپلیکیشن","CatRefresh_9",refresh));

                try {

                    SpotlightHelper.showSpotlightSequence(CategoryShowMainActivityActivity.this,showItems);

                } catch (Exception ex) {

                    ex.printStackTrace();
                }

            }
        }

    }


    /**
     * True while the footer sits in its animated-away position. animateFooter checks it so that
     * repeated scroll callbacks in the same direction do not restart the animation.
     */
    private  boolean menuOpen = false;

    /**
     * Inflated in onCreate, before the menu exists, and set as the cart item's action view in
     * onCreateOptionsMenu; its own click listener takes over taps on that item.
     */
    private ConstraintLayout cartView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.category_show_main, menu);

        MenuItem item = menu.findItem(R.id.cat_menu_cart);

        item.setActionView(cartView);

        // The intro waits 1950 ms so that the menu's cart and refresh views are laid out before
        // showCategoryIntro looks them up; exceptions are printed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {

                    showCategoryIntro();

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        },1950);


        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The home item is consumed here, because the drawer is already opened and closed by the
        // toolbar navigation listener set in onCreate.
        if (id == android.R.id.home) {

            return true;

        } else if (id == R.id.cat_menu_cart) {

            // Same path as a tap on the cart action view, but with a 250 ms delay instead of 300
            // ms.
            animateCart();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent(CategoryShowMainActivityActivity.this, CartActivity.class);

                    intent.putExtra("extra_throw_wawy_if_empty",1);

                    startActivity(intent);

                }
            },250);

        }else if (id == R.id.cat_menu_refresh) {

            try {

                // The refresh item checks connectivity first and passes the outcome to the
                // fragment's CategoryRefreshConsumer.
                CategoryShowFragment2 fragment = categoryFragment;

                NetworkChecker.observeInternetAccess()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CategoryRefreshConsumer(fragment));

            }catch (Exception ex) {

                ex.printStackTrace();

            }
        }

        // The cart and refresh branches fall through to this line, so their return value comes
        // from super.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Shows the footer again and re-attaches the listeners that onScrollDown() removed. Nothing happens
     * before the footer view exists.
     */
    @Override
    public final void onScrollUp() {

        if (bottomNav!=null){

            boolean not_cached =   false;

            boolean notCached = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("shared_preference_showcase_category_activity_first" , not_cached);

            bindFooterListeners();

            footerHidden = false;

            animateFooter(bottomNav);

        }
    }

    @Override
    public final void onScrollDown() {

        // Clears the three footer listeners before hiding the footer. A view animation only moves
        // what is drawn, so the footer's touch area stays where it was, and without this step taps
        // there would still fire.
        if (bottomNav!=null){

            boolean not_cached =   false;

            boolean notCached = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("shared_preference_showcase_category_activity_first" , not_cached);

            homeButton.setOnClickListener(null);

            financeButton.setOnClickListener(null);

            messageButton.setOnClickListener(null);

            footerHidden = true;

            animateFooter(bottomNav);

        }
    }

    /**
     * Hiding moves the footer down 380 px over 500 ms and scales it from x 1 to 0.4 and y 1 to 2
     * about its center over 400 ms. Showing runs the reverse from 380 px back to 0 with x 0.5 to 1
     * and y 2.2 to 1, both over 420 ms. setFillAfter keeps the end state drawn. Each branch first
     * checks menuOpen, so two hides in a row animate only once.
     */
    private void animateFooter(View objective){

        if (footerHidden){

            if (!menuOpen){

                menuOpen = true;

                animationSet = new AnimationSet(true);

                animationSet.setFillAfter(true);

                animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

                translateAnimation = new TranslateAnimation(0,0,0,380);

                translateAnimation.setDuration(500);

                translateAnimation.setFillAfter(true);

                scaleAnimation = new ScaleAnimation(1,0.4f,1,2,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);

                scaleAnimation.setDuration(400);

                animationSet.addAnimation(scaleAnimation);

                animationSet.addAnimation(translateAnimation);

                objective.startAnimation(animationSet);

            }else {

                return;
            }

        } else {

            if (menuOpen){

                menuOpen = false;

                animationSet = new AnimationSet(true);

                animationSet.setFillAfter(true);

                animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

                translateAnimation = new TranslateAnimation(0,0,380,0);

                translateAnimation.setDuration(420);

                translateAnimation.setFillAfter(true);

                scaleAnimation = new ScaleAnimation(0.5f,1,2.2f,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);

                scaleAnimation.setDuration(420);

                animationSet.addAnimation(scaleAnimation);

                animationSet.addAnimation(translateAnimation);

                objective.startAnimation(animationSet);

            }else{

                return;
            }
        }

    }

    /**
     * These animation fields are replaced by new objects on every animateFooter run; only the
     * latest set is referenced.
     */
    Animation translateAnimation;

    Animation scaleAnimation;

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);


    }

    AnimationSet animationSet;

    ProgressBar progressBar;

    /**
     * Receives every background, from the asset fallbacks and from fadeBackground.
     */
    ImageView backgroundImage;

    private Target noCacheCallback;

    private Target offlineCallback;

    private Target backgroundCallback;

    private int initialCategory=0;

    /**
     * Returns the base address that each background path is appended to. It is implemented in the
     * CPP library, which must be loaded before the call.
     */
    static native String getSystemAddressBack();

    /**
     * Records the path at once, so the fallback targets retry this path, then after 350 ms
     * requests it from the network with NO_CACHE into noCacheCallback.
     */
    private void loadCategory(String back){

        System.loadLibrary("CPP");

        lastCategory = back;

        new StringBuilder("takeOnLine: cat back ").append(getSystemAddressBack()).append(back);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {



                ImageLoader.getInstance(CategoryShowMainActivityActivity.this)

                        .load(getSystemAddressBack()+back)

                        .networkPolicy(NetworkPolicy.NO_CACHE)

                        .into(noCacheCallback);

            }
        },350);

    }

    /**
     * An empty stored path shows the back3.jpg asset after 100 ms. Otherwise online mode, which
     * defaults to false here, fetches from the network through loadCategory, and offline mode
     * reads the cache after 50 ms into backgroundCallback.
     */
    private void loadMainBackground(){

        final String back = PreferenceManager.getDefaultSharedPreferences(this).getString("shared_prefernece_main_background","");

        if (back.length()==0) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    backgroundImage.setImageDrawable(VideoUtils.loadAssetDrawable(CategoryShowMainActivityActivity.this,"back3.jpg"));

                }
            },100);

        }else {

            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("shared_prefernece_online_mode",false)){

                loadCategory(back);

            }else{

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        System.loadLibrary("CPP");

                        ImageLoader.getInstance(CategoryShowMainActivityActivity.this)

                                .load(getSystemAddressBack()+back)

                                .networkPolicy(NetworkPolicy.OFFLINE)

                                .into(backgroundCallback);

                    }
                },50);

            }

        }

    }

    /**
     * Going back, or a null or empty path, restores the main background. Otherwise online mode,
     * which defaults to true here, fetches from the network. For example, with online mode off and
     * path p, the cached copy of p is tried after 150 ms; a miss calls loadCategory(p), then the
     * cache again, then the asset.
     */
    @Override
    public final void onTitleChanged(String backGround, boolean goingBack) {

        if (goingBack){

            loadMainBackground();

        }  else {

            if (backGround == null || backGround.length() == 0) {

                loadMainBackground();

            } else {

                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("shared_prefernece_online_mode", true)) {

                    loadCategory(backGround);

                } else {

                    lastCategory = backGround;

                    System.loadLibrary("CPP");

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ImageLoader.getInstance(CategoryShowMainActivityActivity.this)

                                    .load(getSystemAddressBack() + backGround)

                                    .networkPolicy(NetworkPolicy.OFFLINE)

                                    .into(offlineCallback);

                        }
                    }, 150);

                }
            }
        }
    }

    /**
     * Starts as an empty list, but is replaced by the intent's list when coming from refresh;
     * getParcelableArrayListExtra returns null if that extra is missing.
     */
    private ArrayList<ImageFile> initialHistoryImages = new ArrayList<>();

    /**
     * An open drawer is closed first. Otherwise the top entry of each fragment history list is
     * popped together. The popped category id becomes categoryId, pending subscriptions are
     * disposed, and CategoryReloadRunnable reloads after 120 ms. For example, one level deep, the
     * first press returns to the previous category, the next press with every list empty shows the
     * toast, and another press within 2 seconds exits.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            boolean found = false;
            if (categoryFragment.categoryHistory.size() > 0) {
                categoryFragment.categoryId = categoryFragment.categoryHistory.remove(categoryFragment.categoryHistory.size() - 1);
                categoryFragment.disposables.dispose();
                new Handler().postDelayed(new CategoryReloadRunnable(categoryFragment), 120);
                found = true;
            }
            if (categoryFragment.imageList.size() > 0) {
                categoryFragment.imageList.remove(categoryFragment.imageList.size() - 1);
                found = true;
            }
            if (categoryFragment.navigationHistory.size() > 0) {
                categoryFragment.navigationHistory.remove(categoryFragment.navigationHistory.size() - 1);
                found = true;
            }
            // The last background is not simply dropped. When one remains, the listener first
            // restores the main background through onTitleChanged(null, true), and only then is
            // the entry removed.
            if (categoryFragment.backgrounds.size() > 1) {
                categoryFragment.backgrounds.remove(categoryFragment.backgrounds.size() - 1);
                found = true;
            } else if (categoryFragment.backgrounds.size() == 1 && categoryFragment.listener != null) {
                categoryFragment.listener.onTitleChanged(null, true);
                categoryFragment.backgrounds.remove(categoryFragment.backgrounds.size() - 1);
                found = true;
            }
            if (categoryFragment.fileList.size() > 0) {
                categoryFragment.fileList.remove(categoryFragment.fileList.size() - 1);
                found = true;
            }
            // Popping a preview text does not set found, so a list holding only preview texts
            // still leads to the exit toast.
            if (categoryFragment.previewTexts.size() > 0) {
                categoryFragment.previewTexts.remove(categoryFragment.previewTexts.size() - 1);
            }
            // Runs on every back press that reaches this branch, whether or not history was
            // popped.
            categoryFragment.stopVideo();
            if (!found) {
                if (backPressedOnce) {
                    // The second press inside the 2000 ms window runs the default back handling
                    // and then finish().
                    super.onBackPressed();
                    System.gc();
                    finish();
                    return;
                }
                backPressedOnce = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce=false;
                    }
                },2000);
                MessageUtils.showToast(this,"برای خروج دوباره کلیک کنید");
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // About and contact both open AboutWebActivity, told apart by EXTRA_TYPE 1 and 2. The cart
        // item passes the same extra as the toolbar cart.
        if (id == R.id.nav_subscription) {

            Intent intent = new Intent(CategoryShowMainActivityActivity.this, SubscriptionShowActivity.class);

            startActivity(intent);

        } else if (id == R.id.nav_inbox) {

            openInbox();

        } else if (id == R.id.nav_profile) {

            Intent intent = new Intent(CategoryShowMainActivityActivity.this , Profile2Activity.class);

            startActivity(intent);

        } else if (id == R.id.nav_identider_code) {

            Intent intent = new Intent(CategoryShowMainActivityActivity.this , PromoterActivity.class);

            startActivity(intent);

        } else if (id == R.id.nav_about) {

            Intent intent = new Intent(CategoryShowMainActivityActivity.this,AboutWebActivity.class);

            intent.putExtra("EXTRA_TYPE",1);

            startActivity(intent);

        } else if (id == R.id.nav_contact) {

            Intent intent = new Intent(CategoryShowMainActivityActivity.this,AboutWebActivity.class);

            intent.putExtra("EXTRA_TYPE",2);

            startActivity(intent);

        } else if (id == R.id.nav_bonus_code){

            Intent intent = new Intent(CategoryShowMainActivityActivity.this,SendBonusActivity.class);

            startActivity(intent);

        } else if (id == R.id.nav_cart){

            Intent intent = new Intent(CategoryShowMainActivityActivity.this,CartActivity.class);

            intent.putExtra("extra_throw_wawy_if_empty",1);

            startActivity(intent);

        } else if (id == R.id.nav_cleaning){

            Intent intent = new Intent(CategoryShowMainActivityActivity.this,DeleteContentActivity.class);

            startActivity(intent);

        }

        // Every selection closes the drawer, including ids that match no branch. Returning true
        // shows the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

}
