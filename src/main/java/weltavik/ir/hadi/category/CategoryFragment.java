/*
 * Shows one category screen. Arguments from newInstance are read in onCreate. onViewCreated loads
 * screen data from MainCategoryManager on a background thread, then on the main thread picks an
 * empty, categories-only or products layout for two CategorAdapter lists. It then opens and loads
 * an intro video from disk, or downloads it first. The host activity must implement
 * CategoryFragmentListener; it is told when loading ends and when scrolling should hide or show
 * its bars. Layout listeners record the heights that animateVideoHeight uses, and videoExpanded
 * stops an open or close animation from running twice. The main load and the video download
 * subscriptions are held in disposables and disposed in onDestroy.
 */
package weltavik.ir.hadi.category;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.CompletableObserver;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.cart.CartActivity;
import weltavik.ir.hadi.data.category.model.Attachment;
import weltavik.ir.hadi.data.category.model.Category;
import weltavik.ir.hadi.data.category.model.ImageFile;
import weltavik.ir.hadi.mainCategoryShow.CategoryItem;
import weltavik.ir.hadi.mainCategoryShow.CategoryScreenData;
import weltavik.ir.hadi.mainCategoryShow.CategorySection;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowFragment;
import weltavik.ir.hadi.mainCategoryShow.MainCategoryManager;
import weltavik.ir.hadi.mainCategoryShow.messages.SwipeListener;
import weltavik.ir.hadi.productListening.ListningActivity;
import weltavik.ir.hadi.productShow.ProductShowActivity;
import weltavik.ir.hadi.utils.AppPreferences;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.utils.NetworkChecker;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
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
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.List;

/**
 * Both adapters receive this fragment as their listener, so category, product, buy-all and
 * add-to-cart clicks from either list arrive in the override methods below.
 */
public class CategoryFragment extends Fragment implements CategorAdapter.OnCategoryClickListener {

    /**
     * Packs every argument into a Bundle under the EXTRA_ keys and ICON_ADDRESS. onCreate reads
     * the EXTRA_ values back when the fragment is created.
     */
    public static CategoryFragment newInstance(int initialCategory, ImageFile iconImage,
                                               Attachment file, String previewText,
                                               String name, CategoryItem categoryItem,
                                               String iconAddress) {

        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_INITIAL_CATEGORY, initialCategory);
        bundle.putParcelable(EXTRA_ICON_IMAGE, iconImage);
        bundle.putString(EXTRA_PREVIEW_TEXT, previewText);
        bundle.putParcelable(EXTRA_FILE, file);
        bundle.putString(EXTRA_NAME, name);
        bundle.putParcelable(EXTRA_CATEGORY_ITEM, categoryItem);
        bundle.putString(ICON_ADDRESS, iconAddress);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The same keys name both the fragment arguments and the Intent extras that onCategoryClick
     * puts on the CategoryActivity intent.
     */
    public static final java.lang.String EXTRA_INITIAL_CATEGORY = "extra_initial_category";
    public static final java.lang.String EXTRA_ICON_IMAGE = "EXTRA_ICON_IMAGE";
    public static final java.lang.String EXTRA_PREVIEW_TEXT = "EXTRA_PREVIEW_TEXT";
    public static final java.lang.String EXTRA_FILE = "EXTRA_FILE";
    public static final java.lang.String EXTRA_NAME = "EXTRA_NAME";
    public static final java.lang.String EXTRA_CATEGORY_ITEM = "EXTRA_CATEGORY_ITEM";
    public static final java.lang.String ICON_ADDRESS = "ICON_ADDRESS";
    /**
     * Minimum vertical scroll, in pixels per onScrolled call, that toggles the host bars. A dy of
     * 13 hides them, -13 shows them, and anything from -12 to 12 changes nothing.
     */
    private static final int SCROLL_THRESHOLD = 12;
    CategoryFragmentListener callback;
    RecyclerView categoryRecycler;
    private RecyclerView cat2Recycler;
    ProgressBar progressBar;
    ProgressBar introProgress;
    ConstraintLayout container2;
    CategorAdapter adapter;
    CategorAdapter adapter2;
    VideoView videoView;
    MediaController mediaController;
    MainCategoryManager repository;
    TextView titleView;
    List<CategoryItem> categories;
    /**
     * Holds one of the CategoryShowFragment.ViewState values, chosen in the load consumer and
     * passed to both adapters.
     */
    int layoutMode;
    CompositeDisposable disposables;
    private ConstraintLayout videoContainer;
    CardView videoCard;
    CardView launchCard;
    boolean videoPrepared;
    /**
     * True once an open animation has been requested and false after a close; animateVideoHeight
     * reads it to skip an animation that would repeat the current state.
     */
    boolean videoExpanded = false;
    Handler handler;
    int initialCategory;
    String previewText;
    /**
     * One third of container1's measured height, set by the first layout pass with a nonzero
     * height. It stays 0 until then; for example, a 900 px container gives 300.
     */
    int videoHeight = 0;
    /**
     * The video card's own height at its first nonzero layout, before any animation. It is added
     * to the animated value for the container and the card.
     */
    int videoExtraHeight = 0;
    ImageFile iconImage;
    Attachment file;
    /**
     * Reset to false on each screen load and set to true after a product is added through
     * addToCart.
     */
    boolean cartAdded = false;
    String name;
    private CategoryItem categoryItem;
    /**
     * Read from default shared preferences, true when the key is absent, and set to false when the
     * intro video file is missing on disk.
     */
    boolean onlineMode;
    boolean loading = false;
    private AnimatorSet animatorSet;

    public CategoryFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws unless the host implements the listener, so callback is non-null from attach
        // until onDetach clears it.
        if (context instanceof CategoryFragmentListener) {
            callback = (CategoryFragmentListener) context;
        } else {
            throw new IllegalArgumentException("caller must implement " + CategoryFragmentListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new StringBuilder("onCreate: device id ").append(AppUtils.getDeviceId(getContext()));
        // Arguments are absent when the fragment is built with the empty constructor; the fields
        // then keep their defaults (initialCategory 0, the rest null).
        if (getArguments() != null) {
            // A missing key gives 0, which the load and the add-to-cart code treat as the root
            // category.
            initialCategory = getArguments().getInt(EXTRA_INITIAL_CATEGORY, 0);
            initialCategory = getArguments().getInt(EXTRA_INITIAL_CATEGORY, 0);
            iconImage = getArguments().getParcelable(EXTRA_ICON_IMAGE);
            previewText = getArguments().getString(EXTRA_PREVIEW_TEXT);
            file = getArguments().getParcelable(EXTRA_FILE);
            name = getArguments().getString(EXTRA_NAME);
            categoryItem = getArguments().getParcelable(EXTRA_CATEGORY_ITEM);
            new StringBuilder("getInfo: file ").append(file);
            new StringBuilder("getInfo: mIconImage ").append(iconImage);
            new StringBuilder("getInfo: mPreviewText ").append(previewText);
            new StringBuilder("getInfo: mName ").append(name);
            new StringBuilder("getInfo: mCategoryItem ").append(categoryItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View inflatedView = inflater.inflate(R.layout.fragment_show_category,
                container, false);


        // Default shared preferences under a fixed key, defaulting to true when nothing has been
        // stored.
        onlineMode = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("shared_prefernece_online_mode", true);

        ConstraintLayout container1 = inflatedView.findViewById(R.id.category_fragment_container1);
        // Global layout listeners fire on every layout pass. This one waits for a nonzero height,
        // then removes itself so later layouts cannot change videoHeight.
        container1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int mainHeight = container1.getMeasuredHeight();
                if (mainHeight > 0) {
                    container1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Integer division: a height of 1000 gives 333.
                    videoHeight = mainHeight / 3;
                }
            }
        });
        videoCard = inflatedView.findViewById(R.id.cat_video_card_view);
        videoContainer = inflatedView.findViewById(R.id.showcase_video_container);
        // Measures the video card once, before animateVideoHeight changes its layout params, so
        // videoExtraHeight is the card's starting height.
        videoCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int mainHeight = videoCard.getMeasuredHeight();
                if (mainHeight > 0) {
                    videoExtraHeight = mainHeight;
                    videoCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            }
        });

        new StringBuilder("onCreateView: main heigh ").append(videoHeight);

        // The repository is created per view and supplies screen data, cached categories, cart
        // operations and file downloads.
        repository = new MainCategoryManager(getContext());

        categoryRecycler = inflatedView.findViewById(R.id.category_fragment_recycler1);
        introProgress = inflatedView.findViewById(R.id.category_intro_video_preogress);
        titleView = inflatedView.findViewById(R.id.title_select_item);
        videoView = (VideoView) inflatedView.findViewById(R.id.showcase_video_view);
        // The play icon covers the view until the media player is prepared;
        // animateVideoThumbnailVisibility puts the same icon back.
        videoView.setBackground(getContext().getResources().getDrawable(R.mipmap.ic_play3));
        progressBar = inflatedView.findViewById(R.id.category_show_progress_bar);
        container2 = inflatedView.findViewById(R.id.category_fragment_container2);

        cat2Recycler = inflatedView.findViewById(R.id.category_fragment_recycler2);
        // A MediaController is attached here and replaced or removed by animateVideoHeight when
        // the video opens or closes.
        mediaController = new MediaController(getContext());
        videoView.setMediaController(mediaController);
        mediaController.setAnchorView(videoView);

        launchCard = inflatedView.findViewById(R.id.category_show_to_be_launch);

        // Created on the main thread in onCreateView, so runnables posted to it run on the main
        // thread, as the delayed list updates require.
        handler = new Handler();

        // Two adapters share this fragment as listener: adapter backs the main list, and adapter2
        // backs the second list inside container2.
        adapter = new CategorAdapter(getContext(), this);
        adapter2 = new CategorAdapter(getContext(), this);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Removing the background once prepared lets the video frame show in place of the
                // play icon.
                videoView.setBackground(null);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // getString throws when the fragment is no longer attached, so the toast is
                // wrapped and any failure ignored.
                try {
                    MessageUtils.showToast(getContext(), getString(R.string.file_is_curropt));
                } catch (Exception e) {
                }
                // Returning true reports the error as handled to the media player.
                return true;
            }
        });

        categoryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down past the threshold hides the host bars, and scrolling up past it
                // shows them again.
                if (dy > SCROLL_THRESHOLD) {
                    callback.onHideBars();
                } else if (dy < -SCROLL_THRESHOLD) {
                    callback.onShowBars();
                }
            }
        });

        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryRecycler.setAdapter(adapter);

        cat2Recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        cat2Recycler.setAdapter(adapter2);

        getActivity();
        // A swipe up on the video area collapses it, but only while it is expanded.
        videoContainer.setOnTouchListener(new SwipeListener() {
            @Override
            public void onSwipeUp() {
                super.onSwipeUp();

                if (videoExpanded) {
                    try {
                        // Closing from videoHeight to 0 with the short 35 ms start delay.
                        // videoExpanded must still be true at this call, or animateVideoHeight
                        // skips a closing animation.
                        animateVideoHeight(videoHeight, 0, true);
                        stopVideo();
                    } catch (Exception e) {
                    }
                    // Cleared only after the call, since animateVideoHeight checks the flag
                    // synchronously before it schedules anything.
                    videoExpanded = false;
                }
            }
        });

        return inflatedView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // disposables is created in onViewCreated. Disposing it cancels the screen load, the
        // connectivity check and the video download if they are still running.
        disposables.dispose();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The load consumer tests callback for null before calling onLoaded, since results can
        // arrive after detach.
        callback = null;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // A fresh CompositeDisposable is made for each created view.
            disposables = new CompositeDisposable();
            // Screen data is produced on the computation scheduler and delivered on the main
            // thread, where every view change in the consumer happens.
            disposables.add(repository.loadScreenData(initialCategory, initialCategory)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<CategoryScreenData>() {
                        @Override
                        public void accept(CategoryScreenData screenData) {
                            try {
                                // Resets per-load state before the view is rebuilt.
                                loading = false;
                                cartAdded = false;
                                if (callback != null) {
                                    callback.onLoaded();
                                }

                                // The category list is kept in the field only for the root
                                // category (id 0) and only when it is not empty.
                                if (screenData.categories.size() > 0 && initialCategory == 0) {
                                    CategoryFragment.this.categories = screenData.categories;
                                    new StringBuilder("updateView: siz of category list ").append(categories.size());

                                }

                                // Sections take priority: any section gives PRODUCTS, otherwise
                                // shouldShowCategoriesOnly gives CATEGORIES, and anything else is
                                // EMPTY.
                                layoutMode = screenData.hasSections()
                                        ? CategoryShowFragment.ViewState.PRODUCTS
                                        : screenData.shouldShowCategoriesOnly()
                                        ? CategoryShowFragment.ViewState.CATEGORIES
                                        : CategoryShowFragment.ViewState.EMPTY;

                                if (adapter == null) {
                                    throw new IllegalArgumentException("RecyclerViewAdapter can't be null");
                                }

                                switch (layoutMode) {
                                    // No content: the launch card replaces the list.
                                    case CategoryShowFragment.ViewState.EMPTY:
                                        launchCard.setVisibility(View.VISIBLE);
                                        categoryRecycler.setVisibility(View.GONE);
                                        break;
                                    case CategoryShowFragment.ViewState.CATEGORIES:
                                        // The fade animation starts at once, and the list contents
                                        // are set 380 ms later by the posted runnable.
                                        fadeInRecycler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Without an icon from the arguments, the icon is
                                                // looked up among cached categories. Unlike
                                                // loadIconAndShowProducts, it does not climb to
                                                // parent categories.
                                                if (iconImage == null) {
                                                    new StringBuilder("loadIconAndPrepareCourse: category list ").append(initialCategory);
                                                    repository.loadCachedCategories(initialCategory)
                                                            .subscribeOn(Schedulers.io())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(new Consumer<List<Category>>() {
                                                                @Override
                                                                public void accept(List<Category> categories) {
                                                                    for (Category category : categories
                                                                    ) {
                                                                        // Only the entry whose id equals initialCategory
                                                                        // supplies an icon. If its image list is empty or
                                                                        // missing, the exception is swallowed and iconImage
                                                                        // stays null.
                                                                        if (category.categoryId == initialCategory) {
                                                                            try {
                                                                                iconImage = category.images.get(0);
                                                                            } catch (Exception e) {

                                                                            }
                                                                        }
                                                                    }


                                                                    categoryRecycler.smoothScrollToPosition(0);
                                                                    launchCard.setVisibility(View.GONE);
                                                                    categoryRecycler.setVisibility(View.VISIBLE);
                                                                    // The second list stays hidden in categories mode.
                                                                    container2.setVisibility(View.INVISIBLE);
                                                                    // Categories and then sections are passed to the
                                                                    // same adapter, with an empty name string in both
                                                                    // calls.
                                                                    adapter.setCategories(screenData.categories, layoutMode, false, false,
                                                                            "", iconImage);
                                                                    animateRecycler(categoryRecycler);
                                                                    adapter.setProducts(screenData.sections, layoutMode, iconImage, "", iconImage);
                                                                }
                                                            });
                                                } else {
                                                    // Same view update as the lookup path, using the
                                                    // icon already supplied in the arguments.
                                                    categoryRecycler.smoothScrollToPosition(0);
                                                    launchCard.setVisibility(View.GONE);
                                                    categoryRecycler.setVisibility(View.VISIBLE);
                                                    container2.setVisibility(View.INVISIBLE);
                                                    adapter.setCategories(screenData.categories, layoutMode, false, false,
                                                            "", iconImage);
                                                    animateRecycler(categoryRecycler);
                                                    adapter.setProducts(screenData.sections, layoutMode, iconImage, "", iconImage);
                                                }
                                            }
                                        }, 380);
                                        break;
                                    case CategoryShowFragment.ViewState.PRODUCTS:
                                        // Products mode uses the same 380 ms delay after the fade,
                                        // then shows products either straight away or after an
                                        // icon lookup that can climb parent categories.
                                        fadeInRecycler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (iconImage == null) {
                                                    loadIconAndShowProducts(screenData, initialCategory);
                                                } else {
                                                    showProducts(screenData);
                                                }
                                            }
                                        }, 380);
                                        break;
                                }


                                // A video is assumed only for a non-null attachment whose diskName
                                // ends in the exact lower-case ".mp4"; other files collapse the
                                // video area instead.
                                boolean videoExists = file != null && file.diskName.endsWith(".mp4");


                                if (videoExists) {
                                    // The 650 ms delay here adds to animateVideoHeight's own 450
                                    // ms start delay, so the video opens about 1.1 s after the
                                    // data arrives.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                int current = videoCard.getLayoutParams().height;
                                                // Opens from 0 to videoHeight. If the layout
                                                // listener has not yet set videoHeight, the
                                                // animation runs from 0 to 0.
                                                animateVideoHeight(0, videoHeight, false);
                                            } catch (Exception e) {
                                            }
                                            // Set after the call because animateVideoHeight checks
                                            // the flag first; setting it earlier would cancel this
                                            // opening.
                                            videoExpanded = true;

                                            try {
                                                ((View) videoView.getParent()).setOnClickListener(view -> {

                                                });

                                                if (file != null) {


                                                    // Local copies live under the app data directory in
                                                    // a videos folder, named by the attachment's
                                                    // diskName.
                                                    File video = new File(AppUtils.getDataDirectory(getContext()) + "/videos/" + file.diskName);
                                                    if (video.exists()) {
                                                        videoView.setVideoURI(Uri.parse(video.getAbsolutePath()));

                                                        // Seeks to 1 ms after loading the URI; playback is
                                                        // not started here and is left to the media
                                                        // controller.
                                                        videoView.seekTo(1);


                                                    } else {
                                                        onlineMode = false;
                                                        new StringBuilder("prepareVideo: file not existed ").append(video.getPath());
                                                        // Both the check and the download are disposed with the screen.
                                                        disposables.add(NetworkChecker.observeInternetAccess()
                                                                .onErrorReturn(new Function<Throwable, Boolean>() {
                                                                    @Override
                                                                    public Boolean apply(Throwable error) {
                                                                        return false;
                                                                    }
                                                                })
                                                                .subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(new Consumer<Boolean>() {
                                                                    @Override
                                                                    public void accept(Boolean internetAccess) {
                                                                        if (internetAccess) {
                                                                            try {
                                                                                Attachment videoFile = file;
                                                                                try {
                                                                                    new StringBuilder("dowloadActualVideo: file path ").append(getVideoPath()).append(videoFile.path);
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                                // The progress indicator is shown before the
                                                                                // download and hidden only after a file is
                                                                                // delivered.
                                                                                introProgress.setVisibility(View.VISIBLE);

                                                                                // The download address joins the native getVideoPath
                                                                                // result with the attachment path, and the file is
                                                                                // saved under diskName.
                                                                                repository.downloadFile(getVideoPath() + videoFile.path, videoFile.diskName)
                                                                                        .subscribeOn(Schedulers.io())
                                                                                        .observeOn(AndroidSchedulers.mainThread())
                                                                                        .subscribe(new Observer<File>() {
                                                                                            @Override
                                                                                            public void onSubscribe(Disposable d) {
                                                                                                // The download's Disposable joins the screen's
                                                                                                // composite as soon as the subscription starts.
                                                                                                disposables.add(d);
                                                                                            }

                                                                                            @Override
                                                                                            public void onNext(File file) {
                                                                                                try {
                                                                                                    // The downloaded file is loaded into the video view
                                                                                                    // from its absolute path.
                                                                                                    videoView.setVideoURI(Uri.parse(file.getAbsolutePath()));
                                                                                                    introProgress.setVisibility(View.GONE);
                                                                                                } catch (Exception e) {
                                                                                                }
                                                                                            }

                                                                                            @Override
                                                                                            public void onError(Throwable e) {
                                                                                                e.printStackTrace();
                                                                                            }

                                                                                            @Override
                                                                                            public void onComplete() {

                                                                                            }
                                                                                        });
                                                                            } catch (Exception ex) {
                                                                                ex.printStackTrace();
                                                                            }
                                                                        }
                                                                    }
                                                                }));

                                                    }

                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }, 650);

                                } else {
                                    // Without a video, the area is closed from videoHeight to 0.
                                    // On a first load videoExpanded is still false, so
                                    // animateVideoHeight returns without animating.
                                    try {
                                        int current = videoCard.getLayoutParams().height;
                                        animateVideoHeight(videoHeight, 0, false);
                                    } catch (Exception e) {
                                    }
                                    videoExpanded = false;
                                }

                                try {
                                    // The title uses previewText when it is non-null and not
                                    // empty; otherwise it falls back to a string resource.
                                    if (previewText != null) {

                                        new StringBuilder("updateView, previewText available : ").append(previewText);

                                        titleView.setText(previewText != null && previewText.length() > 0
                                                ? previewText
                                                : getContext().getResources().getString(R.string.lang_is_your_right));
                                    } else {
                                        titleView.setText(getContext().getResources().getString(R.string.lang_is_your_right));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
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

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds categoryId in the cached list, uses its first image as the icon, then shows the
     * products. A category without images retries with its parentId, climbing until one has an
     * image. At the root (parentId 0), or if the id is not cached, the products are shown without
     * an icon.
     */
    @SuppressLint("CheckResult")
    final void loadIconAndShowProducts(CategoryScreenData screenData, int categoryId) {
        // The cached list is requested for the id being resolved, read on the io scheduler and
        // handled on the main thread. For example, for category 7 with no images and parent 3, the
        // lookup runs again for 3.
        repository.loadCachedCategories(categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Category>>() {
                    @Override
                    public void accept(List<Category> categories) {
                        boolean cached = false;
                        for (Category category : categories) {
                            if (category.categoryId == categoryId) {
                                cached = true;
                                try {
                                    // get(0) throws on an empty list and on null images; both
                                    // cases land in the catch.
                                    iconImage = category.images.get(0);
                                    showProducts(screenData);
                                } catch (Exception e) {
                                    // no icon of its own: try the parent category's icon
                                    if (category.parentId != 0) {
                                        loadIconAndShowProducts(screenData, category.parentId);
                                        // The recursive lookup now shows the products. cached is
                                        // already true, so the check after the loop does not show
                                        // them a second time for this id.
                                        continue;
                                    }
                                    new StringBuilder("accept: cat id reached ").append(category.parentId);
                                    showProducts(screenData);
                                }
                            }
                        }
                        if (!cached) {
                            // The id was not in the cached list, so products are shown with
                            // whatever iconImage currently holds.
                            showProducts(screenData);
                        }
                    }
                });
    }

    void showProducts(CategoryScreenData screenData) {
        try {
            // Scrolls back to the last list position saved in AppPreferences, or to the top if
            // reading it throws.
            categoryRecycler.smoothScrollToPosition(AppPreferences.getLastProductListPosition(getContext()));
        } catch (Exception e) {
            categoryRecycler.smoothScrollToPosition(0);
        }
        try {
            // The saved position is reset to 0 after use, so it is restored only once.
            AppPreferences.saveLastProductListPosition(getContext(), 0);
        } catch (Exception e) {
        }
        launchCard.setVisibility(View.GONE);
        categoryRecycler.setVisibility(View.VISIBLE);
        // The second list is filled and shown only when there are categories. The main adapter
        // gets true as its fourth argument, and adapter2 gets CATEGORIES mode with true as its
        // third.
        if (screenData.categories.size() > 0) {
            container2.setVisibility(View.VISIBLE);
            adapter.setCategories(screenData.categories, layoutMode, false, true,
                    "", iconImage);
            adapter2.setCategories(screenData.categories, CategoryShowFragment.ViewState.CATEGORIES, true, false,
                    "", iconImage);
        }
        animateRecycler(categoryRecycler);
        // Unlike categories mode, the screen name is passed to the adapter with the sections here.
        adapter.setProducts(screenData.sections, layoutMode, iconImage, name, iconImage);
    }

    /**
     * Sets the fall-down layout animation, then schedules it in a posted runnable so it plays on a
     * later layout pass, after the adapter data set in the same call has been applied.
     */
    private void animateRecycler(RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scheduleLayoutAnimation();
            }
        });
    }


    /**
     * Sets the fade layout animation on the main list, schedules it after the current message, and
     * calls notifyDataSetChanged so a layout pass runs with the current data.
     */
    final void fadeInRecycler() {
        Context context = categoryRecycler.getContext();
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fade);

        categoryRecycler.setLayoutAnimation(controller);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                categoryRecycler.scheduleLayoutAnimation();
            }
        });

        adapter.notifyDataSetChanged();
    }


    /**
     * Declared native. Its string is joined in front of the attachment path to form the address
     * passed to downloadFile.
     */
    final native String getVideoPath();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the fragment pauses.
        stopVideo();
    }

    /**
     * The host contract: onLoaded runs after screen data arrives, and onShowBars and onHideBars
     * run when the main list scrolls past SCROLL_THRESHOLD.
     */
    public interface CategoryFragmentListener {
        void onLoaded();

        void onShowBars();

        void onHideBars();
    }

    /**
     * Proceeds only when hasCartedProducts reports false for initialCategory. On completion it shows
     * a message and opens CartActivity; otherwise only a message is shown.
     */
    @Override
    public void onBuyAllClick() {
        repository.hasCartedProducts(initialCategory)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean inCart) {
                        if (!inCart) {
                            // Adds the whole category under initialCategory. The completion
                            // observer shows a message and opens the cart screen, and the error
                            // path shows only a message.
                            repository.addCategoryToCart(initialCategory)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new CompletableObserver() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onComplete() {
                                            MessageUtils.showMessage(getContext(), getActivity().getCurrentFocus(), "پکیج به سبد خرید اضافه شد");
                                            Intent cartIntent = new Intent(getActivity(), CartActivity.class);
                                            startActivity(cartIntent);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            MessageUtils.showMessage(getContext(), getActivity().getCurrentFocus(), "اشکال فنی");
                                        }
                                    });
                        } else {
                            // The message is anchored on this fragment's view, whereas the
                            // completion and error paths above use the activity's focused view.
                            MessageUtils.showMessage(getContext(), getView(),
                                    "محصولات این پکیج قبلا به سبد خرید اضافه شده است");
                        }
                    }
                });
    }

    @Override
    public void onProductClick(CategorySection item) {
        Intent intent = null;
        new StringBuilder("onProductClicked: type ").append(item.position);
        // position 1 opens the product screen with the whole section as an extra, and position 2
        // opens the listing screen with the section id as PARENT_ID. For any other value intent
        // stays null, and the start call sits in a try that discards exceptions.
        switch (item.position) {
            case 1:
                intent = new Intent(getContext(), ProductShowActivity.class);
                intent.putExtra("ProductShowActivity_EXTRA_PRODUCT", item);
                break;
            case 2:
                intent = new Intent(getContext(), ListningActivity.class);
                intent.putExtra("PARENT_ID", item.id);
                break;

        }
        // Playback stops before another screen is opened.
        stopVideo();
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCategoryClick(int initialCategory, ImageFile iconImage, Attachment file, String previewText, ImageFile backgroundImage, String name, CategoryItem categoryItem) {
        // Opens another category screen with the same keys newInstance uses, plus a background
        // image key. The initialCategory parameter hides the field of the same name in this
        // method.
        Intent intent = new Intent(getContext(), CategoryActivity.class);

        intent.putExtra(EXTRA_INITIAL_CATEGORY, initialCategory);
        intent.putExtra(EXTRA_ICON_IMAGE, iconImage);
        intent.putExtra(EXTRA_FILE, file);
        intent.putExtra(EXTRA_PREVIEW_TEXT, previewText);
        intent.putExtra("EXTRA_BACKGROUND_IMAGE", backgroundImage);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_CATEGORY_ITEM, categoryItem);

        getContext().startActivity(intent);
    }

    final void stopVideo() {
        // videoView is null until onCreateView has run.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Checks connectivity and hands the result to the refresh flow. True starts a
     * check-and-refresh chain that ends by opening CategoryShowMainActivityActivity and finishing
     * the current Activity.
     */
    final void refreshActivity() {
        NetworkChecker.observeInternetAccess()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CategoryFragmentRefreshConsumer(this));
    }

    /**
     * Puts the play icon back on the collapsed video view, as before the video was prepared, and
     * fades it in.
     */
    final void animateVideoThumbnailVisibility() {
        videoView.setBackground(getContext().getResources().getDrawable(R.mipmap.ic_play3));
        videoView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_anime));
    }

    final void animateVideoHeight(int start, int end, boolean preloadVideo) {
        // Opening is skipped when already expanded, and closing when already collapsed. Equal
        // start and end values pass both checks and run. This method never changes videoExpanded;
        // callers set it afterwards.
        if (start < end) { // MEMO: an opening animation
            if (videoExpanded) {
                return;
            }
        } else if (start > end) { // MEMO a closing animation
            if (!videoExpanded) {
                return;
            }
        }
        // Every animation lasts 280 ms, whichever direction it runs.
        ValueAnimator animator = ValueAnimator.ofInt(start, end)
                .setDuration(280);

        int containerHeight = videoContainer.getLayoutParams().height;
        int cardHeight = videoCard.getLayoutParams().height;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets the video to the animated value, and the container and card to
                // that value plus videoExtraHeight. For example, value 150 with extra 40 gives 150
                // and 190.
                Integer value = (Integer) animation.getAnimatedValue();
                videoView.getLayoutParams().height = value;
                videoContainer.getLayoutParams().height = value + videoExtraHeight;
                videoCard.getLayoutParams().height = value + videoExtraHeight;

                videoView.requestLayout();
            }
        });

        // The field keeps only the most recent set; each call replaces it.
        animatorSet = new AnimatorSet();
        animatorSet.play(animator);

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // Starts after 35 ms when preloadVideo is true (the swipe close), otherwise after 450 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animatorSet.start();
            }
        }, preloadVideo ? 35 : 450);

        // At 800 ms the animation has finished for either start delay (35+280 or 450+280 ms).
        // Closing then removes the media controller, and opening attaches a fresh one, ignoring
        // any exception while creating it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (start > end) {
                    videoView.setMediaController(null);
                } else {
                    try {
                        mediaController = new MediaController(getContext());
                        videoView.setMediaController(mediaController);
                    } catch (Exception e) {
                    }
                }
            }
        }, 800);
    }

    @Override
    public void onAddToCartClick(CategorySection section) {
        // The root category adds straight away. Any other category adds only when isCategoryInCart
        // reports false.
        if (initialCategory == 0) {
            // initialCategory 0 is the root category, so no package check is made before adding
            // the product.
            addToCart(section);
        } else {
            // The check runs on the io scheduler and the result is handled on the main thread.
            repository.isCategoryInCart(initialCategory)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean inCart) {
                            if (!inCart) {
                                addToCart(section);
                            } else {
                                MessageUtils.showMessage(getContext(), getView(),
                                        "پکیج قبلا به سبد خرید اضافه شده است");
                            }
                        }
                    });
        }
    }


    @SuppressLint("CheckResult")
    private void addToCart(CategorySection section) {
        // Adds a single product by section id. Success shows a message and sets cartAdded, and
        // failure shows a different message.
        repository.addProductToCart(section.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        MessageUtils.showMessage(getContext(), getActivity().getCurrentFocus(), "به سبد خرید اضافه شد");
                        cartAdded = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder("onError: can't add to cart product id =").append(section.id);
                        MessageUtils.showMessage(getContext(), getActivity().getCurrentFocus(), "مشکل در افزودن به سبد خرید");
                    }
                });

    }
}
