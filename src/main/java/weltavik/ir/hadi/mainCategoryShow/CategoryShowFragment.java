/*
 * Shows one category screen: its subcategories, its product sections, an optional intro video and
 * a title, with data loaded asynchronously from MainCategoryManager through RxJava and applied on
 * the main thread. Opening a category pushes the current entry onto parallel history lists (ids,
 * images, attachments, preview texts, backgrounds, titles), switches categoryId and reloads; the
 * last entry of those lists decides the course image, the video and the title. The host activity
 * must implement Callback: onAttach stores it, onCreate reads the start category and any restored
 * history from the arguments, onCreateView builds views, adapters and empty histories, and
 * onViewCreated starts the first load. Cart actions go through the same manager and report results
 * with short messages.
 */
package weltavik.ir.hadi.mainCategoryShow;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.cart.CartActivity;
import weltavik.ir.hadi.data.category.model.Attachment;
import weltavik.ir.hadi.data.category.model.ImageFile;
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
import io.reactivex.schedulers.Schedulers;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for both recycler adapters, so every category, course and cart click from
 * either list comes back here.
 */
public final class CategoryShowFragment extends Fragment
        implements CategoryShowRecyclerAdapter.CategoryShowListener {

    /**
     * Reassigned on every animateVideoHeight call; the delayed start runnable reads the field when
     * it fires, so it starts whichever set was assigned most recently.
     */
    private AnimatorSet animatorSet;

    /**
     * Gets one entry per opened category, possibly null, and is restored from the arguments after
     * a refresh.
     */
    private List<ImageFile> historyBackgrounds;

    TextView titleText;
    /**
     * Created in onCreateView and used for screen data, video downloads and every cart operation.
     */
    private MainCategoryManager repository;

    RecyclerView categoryRecycler;
    private ProgressBar progressBar;
    ConstraintLayout productContainer;
    private RecyclerView productRecycler;
    CategoryShowRecyclerAdapter categoryAdapter;
    CategoryShowRecyclerAdapter productAdapter;
    /**
     * Only replaced when the root category (id 0) is loaded and returns at least one subcategory.
     */
    private List<CategoryItem> categories;
    /**
     * A value of 1 means the history lists were restored from the arguments and must not be
     * replaced with empty lists in onCreateView.
     */
    private int comeFromRefresh;

    // indicates whether data are loading
    private boolean loading;

    // set once a product has been added to the cart, reset when data is loaded
    private boolean loadingBlocked;
    ProgressBar videoProgress;
    VideoView videoView;
    /**
     * Current category; 0 stands for the root and sends single products straight to the cart in
     * onAddToCartClicked.
     */
    private int categoryId;
    /**
     * Holds one of the ViewState constants and is chosen again on every successful load.
     */
    int viewState;
    CardView launchCard;
    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    Callback callback;
    /**
     * A new container is created by each loadCategories call; onCategoryOpened disposes it before
     * reloading, and onDestroy disposes the last one.
     */
    private CompositeDisposable disposables;

    public CategoryShowFragment() {
    }

    private static  final int LAYOUT_ANIMATION_RESOURCE_FALL_DOWN =
            R.anim.layout_animation_fall_down;

    /**
     * Created in onCreateView and used for the 380 ms delayed list updates after a load.
     */
    private Handler handler;
    private List<String> historyPreviewTexts;
    private String previewText;
    private MediaController mediaController;

    /**
     * The host must implement this; onAttach throws IllegalArgumentException otherwise.
     */
    public interface Callback {
        void onDataLoaded();

        /**
         * Receives the background path of the opened category, or an earlier title when that
         * background is null; addToToolbar is always false in the calls made here.
         */
        void onTitleChanged(String title, boolean addToToolbar);

        /**
         * Called when a single scroll step of the category list moves up by more than 12 pixels.
         */
        void onScrollUp();
        void onScrollDown();
    }

    /**
     * One third of the first container's measured height, captured once after layout; it is the
     * target height when the video opens.
     */
    int mainHeight;
    /**
     * The video card's measured height before any animation, added to the animated value for the
     * container and card heights.
     */
    int videoHeight;
    /**
     * Guards animateVideoHeight against opening twice or closing while already closed; callers set
     * it right after starting the animation.
     */
    boolean videoShown;
    private ConstraintLayout videoContainer;
    /**
     * Initially read from shared preferences with a default of true, and set to false when a video
     * has to be fetched because no local file exists.
     */
    private boolean onlineMode;

    /**
     * Animates the video area from start to end; it returns early when asked to open while
     * videoShown is true or to close while it is false, and equal values pass through. With
     * mainHeight 400 and videoHeight 120, opening ends with the video view 400 high and the
     * container and card 520 high. The animation lasts 280 ms and starts after 35 ms for a swipe
     * or 500 ms otherwise, and the media controller is swapped at 800 ms.
     */
    final void animateVideoHeight(final int start, final int end, boolean isSwipe) {
        if(start < end){ // we are oppening
            if(videoShown){
                return;
            }
        }else if(start > end) {
            if(!videoShown){
                return;
            }
        }


        ValueAnimator slideAnimator = ValueAnimator
                .ofInt(start, end)
                .setDuration(280);

        final int containerHeight = this.videoContainer.getLayoutParams().height;
        final int cardHeight = this.videoCard.getLayoutParams().height;

        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // Each frame sets the video view to the animated value and grows the container and
                // card by the same amount over their base height, so all three move together.
                videoView.getLayoutParams().height = value.intValue();
                videoContainer.getLayoutParams().height = value.intValue() + videoHeight;
                videoCard.getLayoutParams().height = value.intValue() + videoHeight;
                videoView.requestLayout();            }
        });


        animatorSet = new AnimatorSet();

        animatorSet.play(slideAnimator);

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // The swipe path starts almost at once, while the load path waits 500 ms so the list
        // updates come first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animatorSet.start();
            }
        }, isSwipe ? 35 : 500);



        // The 800 ms delay falls after the animation has ended on both paths (35 + 280 = 315 and
        // 500 + 280 = 780), so the controller is detached when closing or replaced when opening
        // only once the size is final.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // video view initialization
                if(start > end){
                    videoView.setMediaController(null);
                }else{
                    mediaController = new MediaController(getContext());
                    videoView.setMediaController(mediaController);
                }
            }
        }, 800);

    }

    /**
     * it runs  layout animation ,
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        // Loads the fall-down layout animation and posts scheduleLayoutAnimation to the main
        // looper, so it runs after the adapter changes made in the same step.
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, LAYOUT_ANIMATION_RESOURCE_FALL_DOWN);

        recyclerView.setLayoutAnimation(controller);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scheduleLayoutAnimation();
            }
        });
    }


    /**
     * Applies the fade layout animation to the category list and then calls notifyDataSetChanged
     * so the existing rows redraw with the fade before new data arrives.
     */
    private void animateCategoryList(){
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(categoryRecycler.getContext(), R.anim.layout_animation_fade);

        categoryRecycler.setLayoutAnimation(controller);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                categoryRecycler.scheduleLayoutAnimation();
            }
        });
        categoryAdapter.notifyDataSetChanged();
    }

    // async data loading
    private void loadCategories() {

        // Fetches screen data for categoryId on the computation scheduler and handles it on the
        // main thread; both arguments are the current id. The subscription is held in a fresh
        // container so that opening another category can cancel it.
        disposables = new CompositeDisposable();
        // fetch category
        disposables.add(repository.loadScreenData(categoryId, categoryId)
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.functions.Consumer<CategoryScreenData>() {
                    @Override
                    public void accept(final CategoryScreenData screenData) throws Exception {
                        try {
                            // so data loading is done. we have to inform activity about it
                            loading = false;
                            loadingBlocked = false;
                            if(callback != null){
                                callback.onDataLoaded();
                            }
                            // Keeps the category list only for the root screen, so deeper levels
                            // do not overwrite it.
                            if (screenData.categories.size() > 0 && categoryId == 0) {
                                categories = screenData.categories;
                            }
                            // Sections take priority: with sections the state is PRODUCTS;
                            // otherwise shouldShowCategoriesOnly selects CATEGORIES; otherwise the
                            // state is EMPTY.
                            viewState = screenData.hasSections() ? CategoryShowFragment.ViewState.PRODUCTS :
                                    screenData.shouldShowCategoriesOnly() ?
                                            CategoryShowFragment.ViewState.CATEGORIES : CategoryShowFragment.ViewState.EMPTY;

                            // The exception is caught by the outer catch below, so it only prints
                            // and skips the rest of this handler, including the video and title
                            // updates.
                            if (categoryAdapter == null) {
                                throw new IllegalArgumentException("RecyclerViewAdapter can't be null");
                            }
                            switch (viewState) {
                                case CategoryShowFragment.ViewState.CATEGORIES:
                                    animateCategoryList();
                                    // The list contents change 380 ms after the fade is scheduled;
                                    // this branch passes the last history image to setCourses even
                                    // when that entry is null.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            categoryRecycler.smoothScrollToPosition(0);
                                            launchCard.setVisibility(View.GONE);
                                            categoryRecycler.setVisibility(View.VISIBLE);
                                            productContainer.setVisibility(View.INVISIBLE);
                                            categoryAdapter.setCategories(screenData.categories, viewState, false, false, "");
                                            runLayoutAnimation(categoryRecycler);
                                            categoryAdapter.setCourses(screenData.sections, viewState,
                                                    (historyImages.size()>0 ? historyImages.get(historyImages.size() -1) : null), "");
                                        }
                                    }, 380);

                                    break;
                                case CategoryShowFragment.ViewState.PRODUCTS:
                                    animateCategoryList();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Restores the scroll position saved earlier and
                                                // falls back to the top on any exception; the stored
                                                // value is then reset to 0 so it is used once.
                                                categoryRecycler.smoothScrollToPosition(AppPreferences.getLastProductListPosition(getContext()));
                                            } catch (Exception e) {
                                                categoryRecycler.smoothScrollToPosition(0);
                                            }
                                            AppPreferences.saveLastProductListPosition(getContext(), 0);
                                            launchCard.setVisibility(View.GONE);
                                            categoryRecycler.setVisibility(View.VISIBLE);

                                            // The product container is shown and filled only when
                                            // there are subcategories; the product adapter gets
                                            // them in CATEGORIES mode with its third flag set to
                                            // true.
                                            if (screenData.categories.size() > 0) {
                                                productContainer.setVisibility(View.VISIBLE);
                                                categoryAdapter.setCategories(screenData.categories, viewState, false, true, "");
                                                productAdapter.setCategories(screenData.categories,
                                                        ViewState.CATEGORIES, true, false, "");
                                            }
                                            runLayoutAnimation(categoryRecycler);
                                            // the last image in history that is not null
                                            ImageFile lastImage = null;
                                            for (int i = historyImages.size() - 1; i >= 0; i--) {
                                                if (historyImages.get(i) != null) {
                                                    lastImage = historyImages.get(i);
                                                    break;
                                                }
                                            }
                                            categoryAdapter.setCourses(screenData.sections, viewState,
                                                    lastImage, lastSearchTitle);
                                        }
                                    }, 380);
                                    break;
                                case CategoryShowFragment.ViewState.EMPTY:
                                    launchCard.setVisibility(View.VISIBLE);
                                    categoryRecycler.setVisibility(View.GONE);
                                    break;
                            }
                            // The video opens only when the newest history attachment is non-null
                            // and its disk name ends in .mp4; in every other case the area is
                            // closed.
                            boolean showVideo = false;
                            // the video is shown when the last file in history is an mp4
                            if(historyFiles.size() > 0) {
                                Attachment file = historyFiles.get(historyFiles.size() -1);
                                if(file != null){
                                    if(file.diskName.endsWith(".mp4")) {
                                        showVideo = true;
                                    }
                                }
                            }

                            if(showVideo){ // loading video base on network availability

                                final int cardHeight = videoCard.getLayoutParams().height;
                                // Opens from 0 to mainHeight; videoShown is set after the call, so
                                // the guard in animateVideoHeight sees the previous state.
                                animateVideoHeight(0, mainHeight, false);
                                videoShown = true;

                                // handling touch event on video player
                                ((View)videoView.getParent()).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // nada
                                    }
                                });
                                // preparing the view for video data

                                if(historyFiles.size() != 0) {
                                    Attachment lastFile = historyFiles.get(historyFiles.size() - 1);
                                    // Videos are expected under the app data directory in a videos
                                    // folder, named by the attachment's disk name.
                                    File videoFile = new File(AppUtils.getDataDirectory(getContext()) + "/videos/" + lastFile.diskName);

                                    if (videoFile.exists()) {
                                        videoView.setVideoURI(Uri.parse(videoFile.getAbsolutePath()));
                                        // shows the first frame
                                        videoView.seekTo(1);
                                    } else {
                                        onlineMode = false;
                                        // checking for internet access
                                        NetworkChecker.observeInternetAccess()
                                                .onErrorReturn(error -> false)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(active -> {
                                                    if(active) {
                                                        try {
                                                            // downloading file by repository interface
                                                            Attachment attachment = historyFiles.get(historyFiles.size() -1);
                                                            videoProgress.setVisibility(View.VISIBLE);
                                                            // The downloaded file replaces the video URI and
                                                            // hides the progress bar; errors are only printed.
                                                            repository.downloadFile(attachment.path, attachment.diskName)
                                                                    .subscribeOn(Schedulers.io())
                                                                    .observeOn(AndroidSchedulers.mainThread())
                                                                    .subscribe(new Observer<File>() {
                                                                        @Override
                                                                        public void onSubscribe(Disposable d) {

                                                                        }

                                                                        @Override
                                                                        public void onNext(File file) {
                                                                            videoView.setVideoURI(Uri.parse(file.getAbsolutePath()));
                                                                            videoProgress.setVisibility(View.GONE);
                                                                        }

                                                                        @Override
                                                                        public void onError(Throwable error) {
                                                                            error.printStackTrace();
                                                                        }

                                                                        @Override
                                                                        public void onComplete() {

                                                                        }
                                                                    });
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                    }
                                }

                            }else {

                                final int cardHeight = videoCard.getLayoutParams().height;
                                // Closes the video area; if it is already closed, the guard in
                                // animateVideoHeight makes this a no-op.
                                animateVideoHeight(mainHeight, 0, false);
                                videoShown = false;
                            }
                            int size = historyImages.size();
                            try {
                                // The title shows the newest preview text; when there is none, or
                                // it is null or empty, it shows the fallback string resource.
                                if(historyPreviewTexts.size() > 0){
                                    previewText = historyPreviewTexts.get(historyPreviewTexts.size() -1);
                                    titleText.setText((previewText != null && previewText.length() > 0) ?
                                            previewText : getContext().getResources().getString(R.string.lang_is_your_right));
                                }else {
                                    titleText.setText(getContext().getResources().getString(R.string.lang_is_your_right));
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }

                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A failed load leaves the screen as it was.
                        e.printStackTrace();
                    }
                }));
        }

    /**
     * Adds a single product by section id on the io scheduler; on success it shows a confirmation
     * and sets loadingBlocked, and on failure it shows an error message.
     */
    private void addProductToCart(CategorySection section) {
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
                        loadingBlocked = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        MessageUtils.showMessage(getContext(), getActivity().getCurrentFocus(), "مشکل در افزودن به سبد خرید");

                    }
                });
    }

    /**
     * Does nothing until onCreateView has assigned videoView.
     */
    private void stopVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Asks whether products of the current category are already in the cart; only if none are is
     * the whole category added, followed by a message and a jump to CartActivity, and otherwise a
     * notice is shown.
     */
    @Override
    public void onBuyAllClicked() {

        // check for existence of item at database
        repository.hasCartedProducts(categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                       if(!aBoolean){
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
                       }else {
                           MessageUtils.showMessage(getContext(), getView(), "محصولات این پکیج قبلا به سبد خرید اضافه شده است");
                       }
                    }

                });


    }

    /**
     * One entry per opened category holding its background path or an empty string; recreated
     * empty in onCreateView and shortened by the title callback.
     */
    private List<String> historyTitles;

    /**
     * Records where the user came from, switches to the chosen category and reloads it. The
     * previous categoryId is added to historyIds only if not already present; the attachment,
     * image and preview text are appended even when null. After 85 ms the title changes, then
     * after 120 ms the reload starts, once the running load has been disposed.
     */
    @Override
    public void onCategoryOpened(int id, ImageFile file,Attachment attachment,
                                 String previewText, ImageFile background, String search, CategoryItem item) {
        List<Integer> ids = this.historyIds;
        int key = categoryId;
        boolean exist = false;
        if(ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                // The Integer from the list is unboxed, so this compares values, not references.
                if (ids.get(i) == key) {
                    exist = true; // it's existed before - we don't add it
                    break;
                }
            }
            if (!exist) {
                ids.add(key);
            }
        }
        historyFiles.add(attachment);
        historyImages.add(file);
        this.categoryId = id;
        historyPreviewTexts.add(previewText);
        lastSearchTitle = search;

        this.lastSelectedCategory = item;

        if(background != null){
            historyTitles.add(background.path);
        }else{
            historyTitles.add("");
        }

        stopVideo();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a null background and titles ["a", ""], the entry at size - 2 ("a") is
                // removed and passed; with a single entry, null is passed.
                callback.onTitleChanged(background != null ? background.path : (historyTitles.size() > 1 ? historyTitles.remove(historyTitles.size() - 2) : null), false);
            }
        }, 85);
        historyBackgrounds.add(background);


        // Cancels any load still in flight for the category being left before the next load
        // creates a new container.
        disposables.dispose();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadCategories();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 120);
    }

    /**
     * Set to the item of the most recently opened category.
     */
    private CategoryItem lastSelectedCategory;
    /**
     * Ids of the categories that were left, with no duplicates; only assigned from the refresh
     * arguments, so while null onCategoryOpened skips recording ids.
     */
    private List<Integer> historyIds;
    /**
     * The search title from the last opened category, passed to setCourses on the products screen.
     */
    private String lastSearchTitle;

    /**
     * Opens the product screen with the clicked section as an extra and stops the video first, so
     * it does not keep playing behind the new activity.
     */
    @Override
    public void onCourseClicked(CategorySection section) {



        Intent intent = new Intent(getContext(), ProductShowActivity.class);
        intent.putExtra("ProductShowActivity_EXTRA_PRODUCT", section);

        stopVideo();
            getContext().startActivity(intent);

    }





    /**
     * On the root screen the product is added directly; inside a category it is added only if
     * isCategoryInCart reports false, and otherwise a notice says it is already in the cart.
     */
    @Override
    public void onAddToCartClicked(CategorySection section) {


        if (categoryId == 0) {
            addProductToCart(section);
        } else {

            // checking to see whether this item is in database or not
            repository.isCategoryInCart(categoryId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(productExist -> {
                        // checking existency of product
                        if(!productExist){
                            addProductToCart(section);

                        }else {
                            // it exist then we don't add it again
                            MessageUtils.showMessage(getContext(), getView(), "پکیج قبلا به سبد خرید اضافه شده است");
                        }
                    });

        }

    }

    /**
     * Binds the host activity as the callback and fails fast if it does not implement Callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof  Callback) {
            callback = (Callback) context;
        } else {
            throw new IllegalArgumentException("caller must implement " + Callback.class.getName());
        }
    }

    CardView videoCard;
    private List<ImageFile> historyImages;
    private List<Attachment> historyFiles;

    /**
     * Reads the start category from the arguments (0 when absent) and, when the refresh flag is 1,
     * the saved history lists; without arguments the fragment opens the root category.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtils.getDeviceId(getContext());
        if (null != getArguments()) {
            categoryId = getArguments().getInt("extra_initial_category", 0);
            comeFromRefresh = getArguments().getInt("EXTRA_COME_FROM_REFRESH", 0);
            if (comeFromRefresh == 1) {
                historyIds = getArguments().getIntegerArrayList("EXTRA_INITIAL_HISTORY");
                historyFiles = getArguments().getParcelableArrayList("EXTRA_INITIAL_HISTORY_FILES");
                historyBackgrounds = getArguments().getParcelableArrayList("EXTRA_INITIAL_HISTORY_BACKGROUND");
                historyImages = getArguments().getParcelableArrayList("EXTRA_INITIAL_HISTORY_IMAGES");
                historyPreviewTexts = getArguments().getStringArrayList("EXTRA_INITIAL_HISTORY_PREIVEW_TEXT");
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment

        View view = inflater.inflate(R.layout.fragment_show_category, container, false);

        // Defaults to true when the preference has never been written.
        this.onlineMode = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("shared_prefernece_online_mode", true);

        final ConstraintLayout containerOne = view.findViewById(R.id.category_fragment_container1);
        // Waits for the first layout pass that gives the container a non-zero height, then removes
        // itself; a 1200 pixel container gives a mainHeight of 400.
        containerOne.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = containerOne.getMeasuredHeight();
                if (height > 0) {
                    containerOne.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mainHeight = height/3;
                }
            }
        });
        videoCard = view.findViewById(R.id.cat_video_card_view);
        videoContainer = view.findViewById(R.id.showcase_video_container);
        // Captures the card's collapsed height once, before any animation changes its layout
        // params.
        videoCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = videoCard.getMeasuredHeight();
                if (height > 0) {
                    videoHeight = height;
                    videoCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        repository = new MainCategoryManager(getContext());



        categoryRecycler = view.findViewById(R.id.category_fragment_recycler1);
        videoProgress = view.findViewById(R.id.category_intro_video_preogress);
        titleText = view.findViewById(R.id.title_select_item);
        videoView = view.findViewById(R.id.showcase_video_view);
        // The play icon stays as the background until the player is prepared, when onPrepared
        // clears it.
        videoView.setBackground(getContext().getResources().getDrawable(R.mipmap.ic_play3));
        progressBar = view.findViewById(R.id.category_show_progress_bar);

        productContainer = view.findViewById(R.id.category_fragment_container2);
        productRecycler = view.findViewById(R.id.category_fragment_recycler2);


        // Every view creation starts these histories empty, unless onCreate restored them from a
        // refresh. historyIds is not reset here.
        if (comeFromRefresh != 1) {
            historyImages = new ArrayList<>();
            historyBackgrounds = new ArrayList<>();
            historyFiles = new ArrayList<>();
            historyPreviewTexts = new ArrayList<>();
        }
        historyTitles = new ArrayList<>();

        mediaController = new MediaController(getContext());
        videoView.setMediaController(mediaController);
        mediaController.setAnchorView(videoView);
        launchCard = view.findViewById(R.id.category_show_to_be_launch);

        handler = new Handler();

        
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mediaPlayer) {
                                                videoView.setBackground(null);
                                            }
                                        });

        // Shows a toast for a broken file and returns true to mark the error handled, so VideoView
        // shows no default error dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                try {
                    // getString throws if the fragment is no longer attached, and this catch
                    // swallows that.
                    MessageUtils.showToast(getContext(), getString(R.string.file_is_curropt));
                } catch (Exception ex) {
                }
                return true;
            }
        });

        // interaction
        try {
            categoryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                    // The 12 pixel threshold per scroll step ignores small jitters, so only clear
                    // movement notifies the host.
                    if (dy > 12) {
                        // scroll to down
                        callback.onScrollDown();

                    } else if (dy < -12) {
                        callback.onScrollUp();
                    }
                }
            });
        } catch (Exception ex) {
        }

        // Both lists use the same adapter class with this fragment as listener; they differ only
        // in the mode and flags passed to setCategories.
        categoryAdapter = new CategoryShowRecyclerAdapter(getContext(), this);
        productAdapter = new CategoryShowRecyclerAdapter(getContext(), this);

        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryRecycler.setAdapter(categoryAdapter);
        productRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        productRecycler.setAdapter(productAdapter);
        // A swipe up on the video area collapses it with the short 35 ms delay, and only while it
        // is shown.
        this.videoContainer.setOnTouchListener(new SwipeListener() {
            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                if(videoShown){
                    int startHeight = videoHeight;
                    animateVideoHeight(mainHeight, 0, true);
                    videoShown = false;
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the subscription of the last load, so its handler does not touch views of a
        // destroyed fragment.
        disposables.dispose();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a finishing load does not call into a detached activity; loadCategories
        // checks it for null before use.
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts the first load only after onCreateView has set up the views, adapters and handler
     * that the result handler uses.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            loadCategories();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Integer constants for the three screen states, used in viewState and passed on to the
     * adapters.
     */
    public static final class ViewState {
        public static final int CATEGORIES = 1;
        public static final int PRODUCTS = 2;
        public static final int EMPTY = 3;
        private static final int[] VALUES = {CATEGORIES, PRODUCTS, EMPTY};

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected ViewState() {
        }
    }


}
