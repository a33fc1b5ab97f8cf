/*
 * Shows one category screen and lets the user drill into subcategories in place. Each click
 * appends the clicked category's image, attachment, preview text and background to parallel
 * history lists, switches categoryId and reloads. subscribeToCategory is the single loading path.
 * It asks MainCategoryManager for the screen data, picks the categories, products or empty state,
 * fills the two adapters after a short delay, expands or collapses the intro video according to
 * whether the last attachment is an mp4, and sets the title from the last preview text. Each load
 * replaces a CompositeDisposable that gathers streams, and onDestroy disposes it, while the
 * hosting activity must implement CategoryShowFragment.Callback and receives load, title and
 * scroll notifications.
 */
package weltavik.ir.hadi.mainCategoryShow;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.cart.CartActivity;
import weltavik.ir.hadi.data.category.model.Attachment;
import weltavik.ir.hadi.data.category.model.ImageFile;
import weltavik.ir.hadi.mainCategoryShow.ad.AdFetcher;
import weltavik.ir.hadi.mainCategoryShow.ad.countdown.CountdownView;
import weltavik.ir.hadi.mainCategoryShow.adapter.CategoryShowRecyclerAdapter;
import weltavik.ir.hadi.mainCategoryShow.messages.SwipeListener;
import weltavik.ir.hadi.productShow.ProductShowActivity;
import weltavik.ir.hadi.utils.AppPreferences;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.utils.NetworkChecker;

import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CategoryShowFragment2 extends Fragment implements CategoryShowRecyclerAdapter.CategoryShowListener {

    /**
     * Argument keys written by the factories and read back in onCreate. The history keys are read
     * only when EXTRA_COME_FROM_REFRESH holds 1.
     */
    public static final String EXTRA_INITIAL_CATEGORY = "extra_initial_category";
    public static final String EXTRA_INITIAL_HISTORY = "EXTRA_INITIAL_HISTORY";
    public static final String EXTRA_INITIAL_HISTORY_IMAGES = "EXTRA_INITIAL_HISTORY_IMAGES";
    public static final String EXTRA_INITIAL_HISTORY_BACKGROUND = "EXTRA_INITIAL_HISTORY_BACKGROUND";
    public static final String EXTRA_COME_FROM_REFRESH = "EXTRA_COME_FROM_REFRESH";
    public static final String EXTRA_INITIAL_HISTORY_FILES = "EXTRA_INITIAL_HISTORY_FILES";
    public static final String EXTRA_INITIAL_HISTORY_PREIVEW_TEXT = "EXTRA_INITIAL_HISTORY_PREIVEW_TEXT";

    /**
     * Ids of the categories left behind, each stored once, in order of first visit. It starts
     * empty. onCreate may replace it with the argument list, which is null when that key is
     * absent, so onCategoryOpened checks for null.
     */
    List<Integer> categoryHistory;
    /**
     * Background image of each opened category, null entries included. onCategoryOpened appends to
     * it, and onCreate restores it from the arguments on a refresh.
     */
    List<ImageFile> backgrounds;

    /**
     * Created in onCreateView. loadAd runs at the end of each successful screen update, and
     * onDestroy disposes its streams and cancels its countdown timer.
     */
    private AdFetcher adFetcher;
    private FrameLayout adContainer;

    /**
     * Its scroll direction is passed on to the listener by the scroll listener set in
     * onCreateView.
     */
    private NestedScrollView scrollContainer;

    /**
     * Visible only in the EMPTY state. Both list states hide it.
     */
    CardView launchCard;

    /**
     * Created in onCreateView on the main thread and used to delay the adapter updates by 380 ms
     * after the fade starts.
     */
    private Handler handler;

    /**
     * Only the category id is set, so onCreate reads a refresh flag of 0 and onCreateView starts
     * every history list empty.
     */
    public static CategoryShowFragment2 newInstance(int categoryId) {
        final CategoryShowFragment2 fragment = new CategoryShowFragment2();

        final Bundle args = new Bundle();
        args.putInt(EXTRA_INITIAL_CATEGORY, categoryId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * create fragment, with given
     * - category Id
     * - category id history
     * - images in history
     * - backgrounds in history
     * - preview texts
     * - attachment files
     * - refresh flag
     */
    public static CategoryShowFragment2 newInstance(int categoryId, List<Integer> categoryHistory, ArrayList<ImageFile> images, ArrayList<ImageFile> background, ArrayList<String> previewTexts, ArrayList<Attachment> attachments, int cameFromPage) {
        // The cast on the history requires an ArrayList, so any other List implementation throws
        // ClassCastException here. cameFromPage is stored under the refresh key, and only the
        // value 1 makes onCreate restore the lists.
        final CategoryShowFragment2 fragment = new CategoryShowFragment2();
        final Bundle args = new Bundle();
        args.putInt(EXTRA_INITIAL_CATEGORY, categoryId);
        args.putIntegerArrayList(EXTRA_INITIAL_HISTORY, (ArrayList<Integer>) categoryHistory);
        args.putParcelableArrayList(EXTRA_INITIAL_HISTORY_IMAGES, images);
        args.putParcelableArrayList(EXTRA_INITIAL_HISTORY_BACKGROUND, background);
        args.putParcelableArrayList(EXTRA_INITIAL_HISTORY_FILES, attachments);
        args.putStringArrayList(EXTRA_INITIAL_HISTORY_PREIVEW_TEXT, previewTexts);
        args.putInt(EXTRA_COME_FROM_REFRESH, cameFromPage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Second list, filled by secondAdapter in the CATEGORIES mode only in the PRODUCTS state, and
     * only when the screen also has categories.
     */
    private RecyclerView secondRecycler;
    /**
     * Made visible in the PRODUCTS state when categories exist, and invisible in the CATEGORIES
     * state, so it keeps its space.
     */
    ConstraintLayout productContainer;
    private TextView titleText;
    /**
     * Source given with the last clicked category. It is handed to setCourses in the PRODUCTS
     * state only.
     */
    String sourceTag;
    /**
     * intro video card.
     */
    CardView videoCard;
    /**
     * Rebuilt by each animateVideoHeight call that passes the guards. The delayed start reads this
     * field at run time, so it starts whichever set is stored when the delay ends.
     */
    private AnimatorSet heightAnimator;
    private ConstraintLayout videoContainer;
    /**
     * True while the video area is expanded. animateVideoHeight reads it to skip a second expand
     * or a second collapse.
     */
    boolean videoShown = false;
    private String previewText;
    /**
     * Set to true after a product is added to the cart and reset to false on each screen load.
     */
    private boolean cartBusy = false;

    /**
     * Read from the default shared preferences in onCreateView, where it defaults to true. It is
     * set to false when the intro video file is not on disk.
     */
    private boolean onlineMode;

    /**
     * Shown while a missing intro video downloads and hidden when the downloaded file arrives.
     */
    ProgressBar introProgress;

    /**
     * CategoryRefreshConsumer also fades this bar in and out while it runs a refresh.
     */
    ProgressBar loadingBar;

    /**
     * Plays the intro video from a local file path. Its play-icon background is removed once a
     * video is prepared.
     */
    VideoView videoView;

    /**
     * video view media controller
     */
    MediaController mediaController;

    /**
     * Holds one CategoryShowFragment.ViewState value, PRODUCTS, CATEGORIES or EMPTY, chosen again
     * on each load.
     */
    int displayMode;

    /**
     * Callback listener
     */
    CategoryShowFragment.Callback listener;

    /**
     * stream disposables. container to gather all the streams to unsubscribe them when calling {@link #onDestroy()}
     */
    CompositeDisposable disposables;

    /**
     * Created in onCreateView with the fragment's context. Every load, cart and download call goes
     * through it.
     */
    MainCategoryManager repository;

    /**
     * category recycler view in first page
     */
    RecyclerView categoryRecycler;

    /**
     * Main list adapter. subscribeToCategory throws when it is null, so onCreateView must have run
     * before any load.
     */
    CategoryShowRecyclerAdapter categoryAdapter;

    CategoryShowRecyclerAdapter secondAdapter;

    /**
     * category id this class associated with.
     */
    int categoryId;


    /**
     * Images of the categories in the history.
     */
    List<ImageFile> imageList;

    /**
     * List of attached files in the history. the selected file is last item in this list.
     */
    List<Attachment> fileList;

    /**
     * preview texts of the categories in the history. the selected one is last item.
     */
    List<String> previewTexts;

    // video preview height.
    int videoHeight = 0;

    /**
     * height of the video card. this is used for card view shrink and expand process
     */
    int videoPadding = 0;

    /**
     * equals 1 when data came from refresh page.
     */
    private int refreshFlag;

    /**
     * all list items
     */
    private List<CategoryItem> categories;
    /**
     * Reset to false whenever screen data arrives.
     */
    private boolean refreshing = false;
    /**
     * Category item given with the last click, stored by onCategoryOpened.
     */
    private CategoryItem currentFilter;

    /**
     * One background path per category click, or "" when the clicked category has none.
     * onCategoryOpened may remove the second-to-last entry when the clicked category has no
     * background of its own.
     */
    List<String> navigationHistory = new ArrayList<>();

    /**
     * History starts non-null, so onCategoryOpened records ids even when the fragment came from
     * newInstance(int).
     */
    public CategoryShowFragment2() {
        categoryHistory = new ArrayList<>();
    }

    /**
     * Throws straight away when the host lacks CategoryShowFragment.Callback, so listener is
     * either that host or null after onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // making sure that parent activity implemented interface
        if (!(context instanceof CategoryShowFragment.Callback)) {
            throw new IllegalArgumentException("caller must implement " + CategoryShowFragment.Callback.class.getName());
        }

        listener = (CategoryShowFragment.Callback) context;
    }

    /**
     * animate video preview height from one value to another
     */
    void animateVideoHeight(final int from, final int to, final boolean isSwipe) {
        if (from < to && videoShown) {
            return;
        } else if (from > to && !videoShown) {
            return;
        }

        // The animated value becomes the video view's height, running from from to to over 280 ms.
        final ValueAnimator anim = ValueAnimator.ofInt(from, to).setDuration(280);

        final int videoContainerHeight = videoContainer.getLayoutParams().height;
        final int videoCardHeight = videoCard.getLayoutParams().height;

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final Integer value = (Integer) animation.getAnimatedValue();
                // Only the video view follows the value directly. The container and card below add
                // videoPadding, the card height measured once in onCreateView, so with
                // videoPadding 120 and a value of 300 both become 420.
                videoView.getLayoutParams().height = value;

                //increase or shrink height of video card and view
                videoContainer.getLayoutParams().height = (value + videoPadding);
                videoCard.getLayoutParams().height = (value + videoPadding);

                // requestLayout on the child also marks its parents, so the new container and card
                // heights apply in the same layout pass.
                videoView.requestLayout();
            }
        });

        heightAnimator = new AnimatorSet();
        heightAnimator.play(anim);
        heightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // A swipe starts the animation after 35 ms. Other callers wait 500 ms, which is later than
        // the 380 ms adapter delay in subscribeToCategory.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                heightAnimator.start();
            }
        }, isSwipe ? 35 : 500);

        // 800 ms comes after either start delay plus the 280 ms run (35 + 280 or 500 + 280), so
        // the controller changes only after the animation ends. A collapse removes the controller,
        // and an expand attaches a new MediaController.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                //media controller
                if (from > to) {
                    //when animation is on lower size
                    videoView.setMediaController(null);
                } else {
                    mediaController = new MediaController(getContext());

                    videoView.setMediaController(mediaController);

                }

            }
        }, 800);

    }

    /**
     * Kicks off the falling animation of a recyclerview.
     */
    private void playFallAnimation(final RecyclerView recyclerView) {
        // Posting scheduleLayoutAnimation lets the adapter calls made later in the same runnable
        // land first, so the fall-down animation plays on the new items.
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(
                recyclerView.getContext(), R.anim.layout_animation_fall_down
        ));
        // Wait until the layout is pre-processed, then call scheduleLayoutAnimation().
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scheduleLayoutAnimation();
            }
        });
    }

    /**
     * Kicks off the fade animation of the category recyclerview.
     */
    private void playFadeAnimation() {
        // The old items fade at once, and notifyDataSetChanged forces the layout pass that plays
        // the fade. subscribeToCategory swaps in the new items 380 ms later.
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                categoryRecycler.getContext(), R.anim.layout_animation_fade);

        categoryRecycler.setLayoutAnimation(controller);

        // Wait until the layout is pre-processed, then call scheduleLayoutAnimation().
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                categoryRecycler.scheduleLayoutAnimation();
            }
        });

        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * adds a product to cart.
     *
     * @param category product to add to cart
     */
    private void addProductToCart(final CategorySection category) {
        // onSubscribe ignores the Disposable, so this call is not part of the fragment's
        // container. Both callbacks call getActivity, which needs the fragment to still be
        // attached.
        repository.addProductToCart(category.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        MessageUtils.showMessage(getContext(), getActivity().getCurrentFocus(), "به سبد خرید اضافه شد");
                        cartBusy = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder("onError: can't add to cart product id =").append(category.id);
                        MessageUtils.showMessage(getContext(), getActivity().getCurrentFocus(), "مشکل در افزودن به سبد خرید");
                    }
                });
    }

    /**
     * subsctibe to streams. and fire request to get category information
     */
    void subscribeToCategory() {
        // Each call starts a fresh container. onCategoryOpened clears the old one before calling
        // this. onCreateView must have run first, because views, adapters and history lists are
        // all used here. Any exception below is printed and skips the rest of the update,
        // including the ad.
        disposables = new CompositeDisposable();

        // Both arguments are the current categoryId. The load runs on the computation scheduler
        // and the result arrives on the main thread, where the views are changed.
        disposables.add(repository.loadScreenData(categoryId, categoryId)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object screenData) {
                        final CategoryScreenData screen = (CategoryScreenData) screenData;
                        try {
                            refreshing = false;
                            // resetting flags.
                            cartBusy = false;

                            if (listener != null)
                                listener.onDataLoaded();

                            // The full category list is kept only for the root screen, id 0, and
                            // only when it is non-empty, so sub-screens leave the stored root list
                            // in place.
                            if (screen.categories.size() > 0 && categoryId == 0) {
                                categories = screen.categories;
                                new StringBuilder("updateView: siz of category list ").append(categories.size());
                            }

                            // Sections decide first: any sections mean PRODUCTS. Otherwise
                            // shouldShowCategoriesOnly picks CATEGORIES, and anything else is
                            // EMPTY.
                            displayMode = screen.hasSections() ? CategoryShowFragment.ViewState.PRODUCTS : (screen.shouldShowCategoriesOnly() ? CategoryShowFragment.ViewState.CATEGORIES : CategoryShowFragment.ViewState.EMPTY);

                            // updating adapters datastate to handle new state of data.
                            if (categoryAdapter == null)
                                throw new IllegalArgumentException("RecyclerViewAdapter can't be null");

                            // Both list states fade the old items at once and fill the adapters
                            // 380 ms later on the handler. The EMPTY state switches the views
                            // straight away and leaves the adapters alone.
                            switch (displayMode) {
                                case CategoryShowFragment.ViewState.CATEGORIES:
                                    playFadeAnimation();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            categoryRecycler.smoothScrollToPosition(0);
                                            launchCard.setVisibility(View.GONE);
                                            categoryRecycler.setVisibility(View.VISIBLE);
                                            productContainer.setVisibility(View.INVISIBLE);
                                            // In this state setCourses gets the last history image
                                            // as it stands, even when that entry is null, or null
                                            // when the history is empty.
                                            categoryAdapter.setCategories(screen.categories, displayMode, false, false, "");
                                            playFallAnimation(categoryRecycler);
                                            categoryAdapter.setCourses(screen.sections, displayMode, imageList.size() > 0 ? imageList.get(imageList.size() - 1) : null, "");
                                        }
                                    }, 380);

                                    break;

                                case CategoryShowFragment.ViewState.PRODUCTS:
                                    playFadeAnimation();

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The saved position is used once and then reset to
                                                // 0, so later loads start at the top. Any exception
                                                // from the lookup or the scroll falls back to
                                                // position 0.
                                                categoryRecycler.smoothScrollToPosition(AppPreferences.getLastProductListPosition(getContext()));
                                            } catch (Exception e) {
                                                categoryRecycler.smoothScrollToPosition(0);
                                            }
                                            AppPreferences.saveLastProductListPosition(getContext(), 0);
                                            launchCard.setVisibility(View.GONE);
                                            categoryRecycler.setVisibility(View.VISIBLE);

                                            //category and show
                                            if (screen.categories.size() > 0) {
                                                // Without categories, the product container keeps
                                                // its last visibility and neither adapter's
                                                // categories are replaced.
                                                productContainer.setVisibility(View.VISIBLE);
                                                categoryAdapter.setCategories(screen.categories, displayMode, false, true, "");
                                                secondAdapter.setCategories(screen.categories, CategoryShowFragment.ViewState.CATEGORIES, true, false, "");
                                            }
                                            playFallAnimation(categoryRecycler);

                                            // last non-null image of the history
                                            ImageFile lastImage = null;
                                            // Scanning from the end skips null images, so a
                                            // clicked category without an image shows the nearest
                                            // earlier one. For example, [a, b, null] gives b,
                                            // while an empty or all-null list gives null.
                                            for (int i = imageList.size() - 1; i >= 0; i--) {
                                                if (imageList.get(i) != null) {
                                                    lastImage = imageList.get(i);
                                                    break;
                                                }
                                            }
                                            categoryAdapter.setCourses(screen.sections, displayMode, lastImage, sourceTag);
                                        }
                                    }, 380);

                                    break;

                                case CategoryShowFragment.ViewState.EMPTY:
                                    // The empty state shows the launch card and removes the list
                                    // from the layout.
                                    launchCard.setVisibility(View.VISIBLE);
                                    categoryRecycler.setVisibility(View.GONE);
                                    break;
                            }

                            /**
                             * the video preview is shown when the selected attachment is an mp4 file
                             */
                            boolean isProductHavingFile = fileList.size() > 0 && (fileList.get(fileList.size() - 1) != null && fileList.get(fileList.size() - 1).diskName.endsWith(".mp4"));

                            // Only the last attachment decides, so opening a category without an
                            // mp4 collapses the video even when an earlier category had one.
                            if (isProductHavingFile) {
                                final int containerHeight = videoCard.getLayoutParams().height;

                                // videoShown changes after the call, so the guard inside sees the
                                // old state. Before the container has been measured, videoHeight
                                // is still 0 and the expand runs from 0 to 0.
                                animateVideoHeight(0, videoHeight, false);
                                videoShown = true;

                                // consume clicks on the video container
                                ((View) videoView.getParent()).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });

                                if (fileList.size() != 0) {
                                    final Attachment attachment = fileList.get(fileList.size() - 1);
                                    // The local copy is looked up by the attachment's diskName in
                                    // the videos folder of the app data directory.
                                    final File localFile = new File(AppUtils.getDataDirectory(getContext()) + "/videos/" + attachment.diskName);

                                    if (localFile.exists()) {
                                        new StringBuilder("prepareVideo: file existed path : ").append(localFile.getPath());
                                        new StringBuilder("prepareVideo: video Path ").append(localFile.getAbsolutePath());
                                        // seekTo(1) moves to the first millisecond, and onPrepared
                                        // removes the play-icon background once the player is
                                        // ready.
                                        videoView.setVideoURI(Uri.parse(localFile.getAbsolutePath()));

                                        videoView.seekTo(1);
                                    } else {
                                        // onlineMode is cleared whenever the file is missing,
                                        // whatever the network check later returns.
                                        onlineMode = false;
                                        new StringBuilder("prepareVideo: file not existed ").append(localFile.getPath());

                                        // A failing network check turns into false, which skips
                                        // the download. This subscription is not added to the
                                        // disposables container.
                                        NetworkChecker.observeInternetAccess()
                                                .onErrorReturn(new Function() {
                                                    @Override
                                                    public Object apply(Object t) {
                                                        return false;
                                                    }
                                                })
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer() {
                                                    @Override
                                                    public void accept(Object internetAccess) {
                                                        if ((boolean) internetAccess) {
                                                            // downloading the video file
                                                            try {
                                                                // The list is read again at callback time, so the
                                                                // download uses whichever attachment is last when
                                                                // the network answer arrives.
                                                                Attachment lastAttachment = fileList.get(fileList.size() - 1);

                                                                introProgress.setVisibility(View.VISIBLE);

                                                                // downloadFile takes the remote path and the disk
                                                                // name. Its emitted File becomes the video source
                                                                // and hides the progress bar, while an error is only
                                                                // printed and leaves the bar visible.
                                                                repository.downloadFile(lastAttachment.path, lastAttachment.diskName)
                                                                        .subscribeOn(Schedulers.io())
                                                                        .observeOn(AndroidSchedulers.mainThread())
                                                                        .subscribe(new Observer() {

                                                                            @Override
                                                                            public void onSubscribe(Disposable d) {

                                                                            }

                                                                            @Override
                                                                            public void onNext(Object downloaded) {
                                                                                final File localFile = (File) downloaded;
                                                                                videoView.setVideoURI(Uri.parse(localFile.getAbsolutePath()));
                                                                                introProgress.setVisibility(View.GONE);
                                                                            }

                                                                            @Override
                                                                            public void onError(Throwable e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                            @Override
                                                                            public void onComplete() {

                                                                            }
                                                                        });
                                                            } catch (Exception ee) {
                                                                ee.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                }

                            } else {
                                final int containerHeight = videoCard.getLayoutParams().height;
                                // animateVideoHeight skips the collapse when the video is already
                                // hidden.
                                animateVideoHeight(videoHeight, 0, false);
                                videoShown = false;
                            }

                            // showing text about products.
                            int count = imageList.size();

                            //this is the text that show at left hand side of item selection
                            try {
                                // The last preview text becomes the title. A null or empty text,
                                // or an empty list, shows the lang_is_your_right string instead.
                                if (previewTexts.size() > 0) {
                                    previewText = previewTexts.get(previewTexts.size() - 1);
                                    new StringBuilder("updateView, previewText available : ").append(previewText);
                                    titleText.setText(previewText == null || previewText.length() <= 0 ? getContext().getResources().getString(R.string.lang_is_your_right) : previewText);
                                } else {
                                    titleText.setText(getContext().getResources().getString(R.string.lang_is_your_right));
                                }

                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                            // loading the ad section.
                            adFetcher.loadAd();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A failed load leaves the screen as it was.
                        e.printStackTrace();
                    }
                }));
    }

    /**
     * The current category's cart state is checked first. When nothing from it is in the cart, the
     * whole category is added and CartActivity opens. Neither subscription is stored in
     * disposables.
     */
    @Override
    public void onBuyAllClicked() {
        //checking if products of this package are in cart or not
        repository.hasCartedProducts(categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object inCart) {
                        if ((boolean) inCart) {
                            MessageUtils.showMessage(getContext(), getView(), "محصولات این پکیج قبلا به سبد خرید اضافه شده است");
                        } else {
                            // adding package to cart.
                            repository.addCategoryToCart(categoryId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new CompletableObserver() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onComplete() {
                                            MessageUtils.showMessage(getContext(), getActivity().getCurrentFocus(), "پکیج به سبد خرید اضافه شد");
                                            startActivity(new Intent(getActivity(), CartActivity.class));
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            MessageUtils.showMessage(getContext(), getActivity().getCurrentFocus(), "اشکال فنی");
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * The order of steps matters. The old categoryId enters the history before it is replaced,
     * each per-click list grows by one entry (nulls included), the title is sent after 85 ms, the
     * old streams are disposed, and the reload waits 120 ms. For example, starting at root 0 and
     * clicking 5 and then 7 gives a history of [0, 5] and a categoryId of 7.
     */
    @Override
    public void onCategoryOpened(final int clickedCatId, final ImageFile clickedCatImage, final Attachment categoryAttachment, final String categoryPreview, final ImageFile backgroundImage, String source, CategoryItem categoryItem) {
        // adding current category into history
        List<Integer> history = categoryHistory;
        final int currentCategory = categoryId;

        if (history != null) {
            boolean isAvailable = false;

            //checking if current cat id is in history list
            for (int i = 0; i < history.size(); i++) {
                // history holds Integer values and currentCategory is an int, so == unboxes and
                // compares values. A repeated id is therefore stored only once.
                if (history.get(i) == currentCategory) {
                    isAvailable = true;
                    break;
                }
            }
            //late add category id into list
            if (!isAvailable)
                history.add(currentCategory);
        }
        //adding image and attachments for preview view

        fileList.add(categoryAttachment);
        // These lists must already exist, either from onCreateView or from the refresh arguments.
        // Each click appends, null values included, so the last entries of every list belong to
        // the newest click.
        imageList.add(clickedCatImage);
        categoryId = clickedCatId;
        previewTexts.add(categoryPreview);
        sourceTag = source;
        currentFilter = categoryItem;

        //adding naviation list
        navigationHistory.add(backgroundImage != null ? backgroundImage.path : "");

        stopVideo();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When there is a background, its path is sent. Otherwise the entry two from the
                // end is removed and sent if the list has at least two entries, or null is sent.
                // For example, [a, b, ""] after a click without a background sends b and leaves
                // [a, ""].
                listener.onTitleChanged(backgroundImage != null ? backgroundImage.path : (navigationHistory.size() > 1 ? navigationHistory.remove(navigationHistory.size() - 2) : null), false);
            }
        }, 85);

        backgrounds.add(backgroundImage);

        // stopping pending disposables.
        disposables.dispose();


        // subscribeToCategory builds a new container, so the reload runs 120 ms after the old
        // streams were disposed above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    subscribeToCategory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 120);

    }

    /**
     * start product show activity when item is clicked
     *
     * @param product product to show
     * @see ProductShowActivity
     */
    @Override
    public void onCourseClicked(CategorySection product) {
        Intent intent = new Intent(getContext(), ProductShowActivity.class);
        intent.putExtra("ProductShowActivity_EXTRA_PRODUCT", product);

        // Playback stops before the product screen opens.
        stopVideo();

        getContext().startActivity(intent);
    }

    /**
     * The null check lets onCategoryOpened, onCourseClicked and onPause call this before the view
     * exists.
     */
    void stopVideo() {
        if (videoView != null)
            videoView.stopPlayback();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onAddToCartClicked(final CategorySection category) {
        // On the root screen, id 0, the product goes straight to the cart. Inside a category, it
        // is added only when the whole category is not already in the cart.
        if (categoryId == 0) {
            addProductToCart(category);
            return;
        }

        //checking if package is on cart or not
        repository.isCategoryInCart(categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object inCart) {
                        if ((boolean) inCart) {
                            MessageUtils.showMessage(getContext(), getView(), "پکیج قبلا به سبد خرید اضافه شده است");
                        } else {
                            // adding product to cart.
                            addProductToCart(category);
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new StringBuilder("onCreate: device id ").append(AppUtils.getDeviceId(getContext()));
        // Without arguments, categoryId stays 0, the root screen.
        if (getArguments() != null) {
            categoryId = (getArguments().getInt(EXTRA_INITIAL_CATEGORY, 0));
            refreshFlag = getArguments().getInt(EXTRA_COME_FROM_REFRESH, 0);

            // A refresh must supply every history key, because an absent key gives null and the
            // size reads below dereference the lists.
            if (refreshFlag == 1) {
                new StringBuilder("onCreate: collecting data with cat id ").append(categoryId);
                categoryHistory = getArguments().getIntegerArrayList(EXTRA_INITIAL_HISTORY);
                fileList = getArguments().getParcelableArrayList(EXTRA_INITIAL_HISTORY_FILES);
                backgrounds = getArguments().getParcelableArrayList(EXTRA_INITIAL_HISTORY_BACKGROUND);
                imageList = getArguments().getParcelableArrayList(EXTRA_INITIAL_HISTORY_IMAGES);
                previewTexts = getArguments().getStringArrayList(EXTRA_INITIAL_HISTORY_PREIVEW_TEXT);

                new StringBuilder(" onCreate: given file size ").append(fileList.size());
                new StringBuilder(" onCreate: given image size ").append(imageList.size());
                new StringBuilder(" onCreate: given background size ").append(backgrounds.size());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragView = inflater.inflate(R.layout.fragment_show_categoryi2, container, false);

        /**
         * getting value about state of online and ofline mode.
         */
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Defaults to true when the key has never been stored.
        onlineMode = pref.getBoolean("shared_prefernece_online_mode", true);

        final ConstraintLayout container2 = fragView.findViewById(R.id.category_fragment_container1);
        // The listener waits for the first layout with a positive height, then removes itself, and
        // the video expands to a third of the container. For example, a 900 px container gives a
        // videoHeight of 300.
        container2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int containerHeight = container2.getMeasuredHeight();

                if (containerHeight > 0) {
                    container2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    videoHeight = containerHeight / 3;
                }
            }
        });

        videoCard = fragView.findViewById(R.id.cat_video_card_view);
        videoContainer = fragView.findViewById(R.id.showcase_video_container);
        // videoPadding takes the card's first positive measured height, so each later animation
        // adds that original card height on top of the video height.
        videoCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int containerHeight = videoCard.getMeasuredHeight();

                if (containerHeight > 0) {
                    videoPadding = containerHeight;

                    videoCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            }
        });
        new StringBuilder("onCreateView: main heigh ").append(videoHeight);

        repository = new MainCategoryManager(getContext());

        categoryRecycler = fragView.findViewById(R.id.category_fragment_recycler1);

        //intro video preview progress
        introProgress = fragView.findViewById(R.id.category_intro_video_preogress);

        //intro video preview title
        titleText = fragView.findViewById(R.id.title_select_item);

        videoView = fragView.findViewById(R.id.showcase_video_view);
        // A play icon stays as the background until a video is prepared.
        videoView.setBackground(getContext().getResources().getDrawable(R.mipmap.ic_play3));
        loadingBar = fragView.findViewById(R.id.category_show_progress_bar);
        productContainer = fragView.findViewById(R.id.category_fragment_container2);
        secondRecycler = fragView.findViewById(R.id.category_fragment_recycler2);

        //ad container in category page
        adContainer = fragView.findViewById(R.id.category_framgent_ad_container);

        //whole vertical nested scroller on category show page.
        scrollContainer = (NestedScrollView) fragView.findViewById(R.id.fragment_main_show_scroll_container);

        adFetcher = new AdFetcher(getContext(), adContainer);
        // The histories start empty unless onCreate restored them from a refresh.
        if (refreshFlag != 1) {
            imageList = new ArrayList<>();
            backgrounds = new ArrayList<>();
            fileList = new ArrayList<>();
            previewTexts = new ArrayList<>();
        }

        // A controller is attached from the start. animateVideoHeight later removes it on a
        // collapse and attaches a fresh one on an expand.
        mediaController = new MediaController(getContext());
        videoView.setMediaController(mediaController);
        mediaController.setAnchorView(videoView);

        launchCard = fragView.findViewById(R.id.category_show_to_be_launch);

        // initializing handler
        handler = new Handler();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.setBackground(null);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what,
                                   int extra) {
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog.
                MessageUtils.showToast(getContext(), getString(R.string.file_is_curropt));
                return true;
            }
        });
        try {
            scrollContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Moves of 12 px or less are ignored, and larger ones report down when scrollY
                    // grew. For example, going from 100 to 130 is +30 and calls onScrollDown.
                    int diff = scrollY - oldScrollY;

                    if (Math.abs(diff) > 12) {

                        if (scrollY > oldScrollY) {
                            listener.onScrollDown();
                        } else {
                            listener.onScrollUp();
                        }
                    }

                }
            });
        } catch (Exception e) {

        }
        // Both adapters report clicks back to this fragment through CategoryShowListener.
        categoryAdapter = new CategoryShowRecyclerAdapter(getContext(), this);
        secondAdapter = new CategoryShowRecyclerAdapter(getContext(), this);

        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // With nested scrolling off, the outer NestedScrollView does all the scrolling of the
        // list.
        categoryRecycler.setNestedScrollingEnabled(false);

        categoryRecycler.setAdapter(categoryAdapter);

        //second window  recycler view setup
        secondRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        secondRecycler.setAdapter(secondAdapter);

        getActivity();
        // An upward swipe on the video area collapses an open video, with the animation starting
        // after 35 ms.
        videoContainer.setOnTouchListener(new SwipeListener() {
            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                if (videoShown) {
                    final int containerHeight = videoPadding;

                    animateVideoHeight(videoHeight, 0, true);

                    videoShown = false;
                }
            }
        });

        return fragView;
    }

    @Override
    public void onDestroy() {
        // This relies on onCreateView having created adFetcher and on a load having created
        // disposables, because both are dereferenced without checks.
        super.onDestroy();

        // stopping streams and pending disposables
        disposables.dispose();

        // stopping timer and prevent memory leak on countdown timer
        adFetcher.disposables.dispose();
        // The countdown timer is cancelled and marked as stopped, and any exception raised while
        // doing this is ignored.
        if (adFetcher.countdown != null) {
            try {
                CountdownView countdown = adFetcher.countdown;
                if (countdown.timer != null) {
                    countdown.timer.cancel();
                    countdown.running = false;
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    @Override
    public void onDetach() {
        // With the listener cleared, the null check in subscribeToCategory skips onDataLoaded for
        // results that arrive later.
        super.onDetach();

        // destroy listener
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the fragment leaves the foreground.
        stopVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // The first load runs once the view exists, because subscribeToCategory needs the
            // views, adapters and lists from onCreateView.
            subscribeToCategory();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
