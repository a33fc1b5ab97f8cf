/*
 * Drives the product page from its arguments through the view model. onViewCreated binds the
 * views, hides every action and calls loadLesson. The outcome picks one of two paths: showOwned
 * plus playLesson for a stored or downloaded lesson, or showNotOwned plus playIntro when the
 * server reports the product as not owned. Downloads and purchases share one observer and one
 * ProgressUpdater, and every subscription goes into one CompositeDisposable that onDestroy
 * disposes. Playback state lives in currentFileName, isIntro and savedPosition, so the player can
 * be torn down in onStop and rebuilt in onResume, or handed to the full-screen activity and picked
 * up again.
 */
package weltavik.ir.hadi.productShow;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.cipherUtils.VideoPlayerHelper;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.data.model.ProductFile;
import weltavik.ir.hadi.mainCategoryShow.CategorySection;
import weltavik.ir.hadi.productShow.download.CachedFile;
import weltavik.ir.hadi.productShow.download.ProgressUpdater;
import weltavik.ir.hadi.productShow.fullscreenActivity.FullScreenActivity;
import weltavik.ir.hadi.productShow.problem.ProblemDialog;
import weltavik.ir.hadi.productShow.quiz.quizDialog;
import weltavik.ir.hadi.subscrition.SubscriptionShowActivity;
import weltavik.ir.hadi.utils.AppPreferences;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.utils.VideoUtils;
import weltavik.ir.hadi.views.DialogHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Body of the product page. An owned product plays its lesson from "videos", downloading it first
 * when there is no local copy, and offers the quiz, the problem report and the full-screen player.
 * A product the user does not own plays its intro and shows the buy button; an order without
 * enough money leads to the charge screen, which brings the user back here to finish the purchase.
 */
public final class ProductShowFragment extends Fragment implements ProgressUpdater.ProgressCallback {

    /**
     * Who opened the page. The values are the fragment types that ProductShowActivity passes to
     * newInstance.
     */
    public static final class CallerType {
        public static final int DEFAULT = 0;
        public static final int CALL_CENTER = 1;
        public static final int SUBSCRIPTION = 2;
        public static final int CALL_CENTER_PROBLEM_SOLVING = 3;

        private CallerType() {
        }
    }

    /**
     * Playback position in ms; the next player starts here. ProductShowActivity restores it after
     * recreation.
     */
    long savedPosition;

    /**
     * Set from the arguments in onCreate. The page must be created through newInstance, because
     * onViewCreated reads product.title with no null check.
     */
    CategorySection product;
    /**
     * Changed after use: showNotOwned resets SUBSCRIPTION to DEFAULT, so the automatic purchase
     * runs only once.
     */
    int callerType;
    ProductShowViewModel viewModel;
    CompositeDisposable disposables;
    /**
     * One ProgressUpdater is shared by the lesson, intro and purchase downloads. Its progress is
     * reset to 0 before the lesson and purchase fetches, but not before an intro.
     */
    ProgressUpdater downloadManager;
    /**
     * Null whenever no player is live; releasePlayer always sets it back to null.
     */
    SimpleExoPlayer player;
    /**
     * Name of the file under "videos" that the player shows, or null while nothing can be played.
     */
    String currentFileName;
    /**
     * Intro files are plain and played by VideoUtils; lesson files are encrypted and played by
     * VideoPlayerHelper.
     */
    boolean isIntro;
    /**
     * Set when the full-screen activity is launched and cleared on the next onResume, which is
     * when the stored seek position is read back.
     */
    boolean openedFullScreen;

    TextView titleText;
    TextView descriptionText;
    PlayerView playerView;
    ProgressBar progressBar;
    ProgressBar downloadProgressBar;
    TextView downloadPercentText;
    ImageView purchasedIcon;
    CardView buyButton;
    TextView priceText;
    CardView quizButton;
    CardView problemButton;

    /**
     * type is one of the CallerType values.
     */
    public static ProductShowFragment newInstance(CategorySection product, int type) {
        ProductShowFragment fragment = new ProductShowFragment();
        Bundle args = new Bundle();
        // Both keys are read back in onCreate, where the type defaults to CallerType.DEFAULT if it
        // is missing.
        args.putParcelable("EXTRA_PRODUCT", product);
        args.putInt("EXTRA_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            product = getArguments().getParcelable("EXTRA_PRODUCT");
            callerType = getArguments().getInt("EXTRA_TYPE", CallerType.DEFAULT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_show, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = view.findViewById(R.id.fragment_product_show_title);
        descriptionText = view.findViewById(R.id.fragment_product_show_description);
        playerView = view.findViewById(R.id.fragment_product_show_exo_player);
        progressBar = view.findViewById(R.id.fragment_product_show_progress);
        downloadProgressBar = view.findViewById(R.id.fragment_product_show_download_progress);
        downloadPercentText = view.findViewById(R.id.product_download_progressBar_percent);
        purchasedIcon = view.findViewById(R.id.product_is_purchased);
        buyButton = view.findViewById(R.id.fragment_product_show_buy_button);
        priceText = view.findViewById(R.id.fragment_product_show_price);
        quizButton = view.findViewById(R.id.fragment_product_show_quiz_button);
        problemButton = view.findViewById(R.id.fragment_product_show_problem_button);

        viewModel = new ProductShowViewModel(getContext());
        disposables = new CompositeDisposable();
        // The updater writes into the two download views and reports back to this fragment as its
        // ProgressCallback.
        downloadManager = new ProgressUpdater(downloadProgressBar, this, downloadPercentText, new Handler());

        titleText.setText(product.title);
        if (product.description != null) {
            descriptionText.setText(Html.fromHtml(product.description));
        }
        // Every action starts hidden; only the outcome of loadLesson or a purchase decides which
        // actions appear.
        purchasedIcon.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        quizButton.setVisibility(View.GONE);
        problemButton.setVisibility(View.GONE);
        hideDownloadProgress();

        // The full-screen button lives in the player's controller layout.
        View fullscreenButton = playerView.findViewById(R.id.exo_fullscreen_button);
        // The null check covers controller layouts that have no such button.
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(v -> openFullScreen());
        }
        buyButton.setOnClickListener(v -> confirmPurchase());
        quizButton.setOnClickListener(v -> openQuiz());
        problemButton.setOnClickListener(v -> openProblemDialog());

        // The inbox opens this page to show a quiz answer or a reply to a reported problem.
        if (callerType == CallerType.CALL_CENTER) {
            // Runs alongside loadLesson below, so the quiz or problem dialog opens from local data
            // even before ownership is known.
            openQuiz();
        } else if (callerType == CallerType.CALL_CENTER_PROBLEM_SOLVING) {
            openProblemDialog();
        }

        loadLesson();
    }

    /**
     * Plays the stored lesson when "videos" holds it. Otherwise the server is asked, which lets an
     * owned product download its lesson and reports "2 not owner" for the others. A stored intro
     * alone, returned with an "intro" prefix, does not count as a lesson.
     */
    void loadLesson() {
        // The spinner covers only the local lookup; downloads show their own bar and percent.
        progressBar.setVisibility(View.VISIBLE);
        viewModel.prepareVideoPath(product.id, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(String diskName) {
                        progressBar.setVisibility(View.GONE);
                        // An empty name and a name starting with "intro" both lead to
                        // downloadLesson, so a stored intro never skips the server's ownership
                        // check.
                        if (diskName.length() > 0 && !diskName.startsWith("intro")) {
                            showOwned();
                            playLesson(diskName);
                        } else {
                            downloadLesson();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        // A failed lookup also falls through to the server, which then decides
                        // ownership.
                        downloadLesson();
                    }
                });
    }

    /**
     * Runs the view model's fetch: network check, ownership, free space, then the download with
     * its progress shown in percent.
     */
    void downloadLesson() {
        showDownloadProgress();
        // Progress is reset so the percent does not start from an earlier download's value.
        downloadManager.progress = 0;
        viewModel.fetchVideo(product.id, downloadManager)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createLessonObserver());
    }

    /**
     * Shared by the fetch and the purchase: a cached file is moved into "videos" and played, and an
     * error is shown by its text.
     */
    private Observer<CachedFile> createLessonObserver() {
        return new Observer<CachedFile>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(CachedFile cachedFile) {
                hideDownloadProgress();
                // A lesson plays only when the emission carries a file and the cached flag is
                // true; any other emission shows the download error dialog.
                if (cachedFile.file != null && cachedFile.cached) {
                    showOwned();
                    // The file is moved before play. The returned name becomes currentFileName,
                    // which onResume and the full-screen button use later.
                    playLesson(moveToVideos(cachedFile.file));
                } else {
                    DialogHelper.showMessageDialog(getContext(), getString(R.string.download_error));
                }
            }

            @Override
            public void onError(Throwable e) {
                hideDownloadProgress();
                showError(e);
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Matches the error texts that ProductShowViewModel builds.
     */
    void showError(Throwable e) {
        // Matching uses contains on the whole toString, which starts with the exception class
        // name, and the first hit wins. For example, Throwable("-2 no money") prints as
        // "java.lang.Throwable: -2 no money" and is caught by the first test. Texts that match
        // none of the tests give the unknown-problem toast.
        String error = e.toString();
        if (error.contains("-2 no money")) {
            showNoMoney();
        } else if (error.contains("-1 auth error")) {
            MessageUtils.showToast(getContext(), getString(R.string.authrnticatio_error));
        } else if (error.contains("2 not owner")) {
            showNotOwned();
        } else if (error.contains("-3 nothing to purchase")) {
            MessageUtils.showToast(getContext(), getString(R.string.already_purchased));
        } else if (error.contains("-10 disk space shortage")) {
            MessageUtils.showToast(getContext(), getString(R.string.local_storage_is_full));
        } else if (error.contains("5 no internet connection")) {
            MessageUtils.showToast(getContext(), getString(R.string.network_problem_try_again));
        } else {
            MessageUtils.showToast(getContext(), getString(R.string.unknwon_problem));
        }
    }

    /**
     * Used whenever a lesson plays, whether it was found locally, downloaded or just bought.
     */
    void showOwned() {
        purchasedIcon.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.GONE);
        quizButton.setVisibility(View.VISIBLE);
        problemButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the price of the first offer, which is the one bought, and plays the intro. A caller
     * back from the charge screen buys at once, without asking again.
     */
    void showNotOwned() {
        purchasedIcon.setVisibility(View.GONE);
        quizButton.setVisibility(View.GONE);
        problemButton.setVisibility(View.GONE);
        // With no offers the buy button stays hidden, but the intro still plays.
        if (product.products != null && product.products.size() > 0) {
            // Prices are in rials and shown in toman, so 125000 shows as 12500.
            priceText.setText(getString(R.string.activation_price) + " :  " + product.products.get(0).price / 10 + " " + getString(R.string.tooman));
            buyButton.setVisibility(View.VISIBLE);
        }
        playIntro();
        // The caller type is reset before purchase is called, so a second not-owner reply on this
        // page does not order again by itself.
        if (callerType == CallerType.SUBSCRIPTION) {
            callerType = CallerType.DEFAULT;
            purchase();
        }
    }

    /**
     * Plays the product's intro, the file whose name starts with "intro" among those that the
     * "not owner" reply stored for it, downloading it when "videos" lacks it.
     */
    void playIntro() {
        showDownloadProgress();
        viewModel.repository.loadMediaFiles(Collections.singletonList(product.id))
                .flatMap(files -> {
                    for (ProductFile file : files) {
                        // Only the first file whose name starts with intro, in any letter case, is
                        // used. With none, the stream completes empty and onComplete hides the
                        // bar.
                        if (file.getFileName().toLowerCase().startsWith("intro")) {
                            // The disk name and the sanitized path go to resolveVideo together
                            // with the shared progress updater, so intro progress appears in the
                            // same bar as lesson downloads.
                            return viewModel.resolveVideo(file.getDiskName(), AppUtils.sanitizeText(file.getPath()), downloadManager);
                        }
                    }
                    return Observable.<CachedFile>empty();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CachedFile>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(CachedFile cachedFile) {
                        hideDownloadProgress();
                        // A lesson that started playing meanwhile is not replaced.
                        if (cachedFile.file != null && cachedFile.cached && (currentFileName == null || isIntro)) {
                            // Set before play, because play picks the plain-file player from this
                            // flag.
                            isIntro = true;
                            play(moveToVideos(cachedFile.file));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Intro failures are silent; the page keeps its not-owned state and the
                        // buy button stays usable.
                        hideDownloadProgress();
                    }

                    @Override
                    public void onComplete() {
                        hideDownloadProgress();
                    }
                });
    }

    /**
     * Cancel only dismisses the dialog; confirming starts purchase.
     */
    void confirmPurchase() {
        DialogHelper.showOkCancelDialog(getContext(),
                (dialog, which) -> dialog.dismiss(),
                (dialog, which) -> purchase(),
                product.title, getString(R.string.click_to_activate), getString(R.string.continuee));
    }

    /**
     * Orders the first offer of the product; on success the view model fetches and downloads the
     * lesson, which then plays from the start.
     */
    void purchase() {
        // Guards the get(0) below: a product with no offers cannot be ordered.
        if (product.products == null || product.products.size() == 0) {
            MessageUtils.showToast(getContext(), getString(R.string.nothing_found));
            return;
        }
        ArrayList<String> offerIds = new ArrayList<>();
        // Only the first offer's id is sent, as a string, which matches the price shown in
        // showNotOwned.
        offerIds.add("" + product.products.get(0).id);
        // Hidden while the order runs; showNoMoney shows it again if the wallet is short.
        buyButton.setVisibility(View.GONE);
        showDownloadProgress();
        downloadManager.progress = 0;
        // Both the in-memory and the stored position are zeroed, so the bought lesson starts at 0
        // here and in full screen instead of at the intro's position.
        savedPosition = 0;
        AppPreferences.savePlayerSeekPosition(getContext(), 0L);
        viewModel.purchaseVideo(offerIds, downloadManager)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createLessonObserver());
    }

    /**
     * The product id is stored for SubscriptionFragment, which opens this product again once the
     * wallet is charged; the purchase then starts by itself.
     */
    void showNoMoney() {
        buyButton.setVisibility(View.VISIBLE);
        DialogHelper.showNoMoneyDialog(getContext(),
                (dialog, which) -> dialog.dismiss(),
                (dialog, which) -> {
                    PreferenceManager.getDefaultSharedPreferences(getContext())
                            .edit()
                            .putInt("SHARED_PREFERNECE_COME_FROM_PRODUCTS_TO_SUBSCRIPTION", product.id)
                            .apply();
                    Intent intent = new Intent(getContext(), SubscriptionShowActivity.class);
                    intent.putExtra("extra_come_from_products", 1);
                    startActivity(intent);
                    // This activity is finished, so the product page comes back only by way of the
                    // charge screen.
                    getActivity().finish();
                },
                getString(R.string.continuee), getString(R.string.subscription_not_enough_money));
    }

    /**
     * The quiz type, question and answer come from the local products row, which the fetch
     * updates; the quiz files come from the files that the fetch stored for the owned product.
     */
    void openQuiz() {
        // zip waits until both the product row and its files are loaded and pairs them. If either
        // source fails, the nothing-found toast shows instead.
        Observable.zip(viewModel.repository.loadProduct(product.id),
                viewModel.repository.loadMediaFiles(Collections.singletonList(product.id)),
                (BiFunction<Product, List<ProductFile>, Pair<Product, List<ProductFile>>>) Pair::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<Product, List<ProductFile>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Pair<Product, List<ProductFile>> result) {
                        Product item = result.first;
                        // The Handler is created inside onNext, which runs on the main thread, so
                        // it posts to the main thread.
                        quizDialog.loadQuiz(item.quizType, getActivity(), item.quizText, item.quizAnswer,
                                result.second, product.id, progressBar, new Handler());
                    }

                    @Override
                    public void onError(Throwable e) {
                        MessageUtils.showToast(getContext(), getString(R.string.nothing_found));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    void openProblemDialog() {
        // The dialog is added to the fragment manager returned by getFragmentManager under the tag
        // ProblemDialog.
        ProblemDialog.newInstance(product.id).show(getFragmentManager(), "ProblemDialog");
    }

    /**
     * FullScreenActivity starts from the stored seek position and stores its own position when it
     * pauses, so playback here continues from there on return.
     */
    void openFullScreen() {
        // Null means neither a lesson nor an intro has started playing yet.
        if (currentFileName == null) {
            MessageUtils.showToast(getContext(), getString(R.string.please_wait_until_file_is_downloaded));
            return;
        }
        // The live position is used when a player exists; otherwise the savedPosition captured at
        // the last pause is used.
        AppPreferences.savePlayerSeekPosition(getContext(), player != null ? player.getCurrentPosition() : savedPosition);
        openedFullScreen = true;
        Intent intent = new Intent(getContext(), FullScreenActivity.class);
        intent.putExtra("EXTRA_VIDEO_PATH", currentFileName);
        intent.putExtra("EXTRA_VIDEO_IS_INTRO", isIntro);
        startActivity(intent);
    }

    /**
     * Moves a finished download from "VideosTemp" into "videos", where both players read, and gives
     * its name. A file already in "videos" stays where it is.
     */
    private String moveToVideos(File file) {
        File target = new File(AppUtils.getDataDirectory(getContext()) + File.separator + "videos" + File.separator + file.getName());
        file.renameTo(target);
        // Only the bare name is returned, and both players are given this name rather than a full
        // path.
        return file.getName();
    }

    void playLesson(String fileName) {
        // Clearing isIntro here makes play use the encrypted-file player.
        isIntro = false;
        play(fileName);
    }

    /**
     * Replaces any current player with a new one on fileName, starting at savedPosition.
     */
    void play(String fileName) {
        // currentFileName is set even if building the player fails below, so the next onResume
        // tries this file again.
        currentFileName = fileName;
        // The old player is released first, so two players never hold the view at the same time.
        releasePlayer();
        try {
            if (isIntro) {
                player = VideoUtils.preparePlayer(getContext(), playerView, fileName, savedPosition);
            } else {
                player = VideoPlayerHelper.playVideo(playerView, getContext(), fileName, savedPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void releasePlayer() {
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
        } catch (Exception ignored) {
        }
        // Set to null even when stop or release threw, so onResume can build a new player.
        player = null;
    }

    void showDownloadProgress() {
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadPercentText.setVisibility(View.VISIBLE);
    }

    void hideDownloadProgress() {
        downloadProgressBar.setVisibility(View.GONE);
        downloadPercentText.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Otherwise savedPosition keeps the value onPause captured from this page's own player.
        if (openedFullScreen) {
            openedFullScreen = false;
            savedPosition = AppPreferences.getPlayerSeekPosition(getContext());
        }
        // The player is released in onStop, so a page shown again builds a new one.
        if (currentFileName != null && player == null) {
            play(currentFileName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Captured here, before onStop releases the player. For example, a page paused at
            // 42000 ms rebuilds its player starting at 42000.
            savedPosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if the view was never created. Disposing ends pending lookups, downloads and
        // purchases, so their callbacks no longer touch the views.
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
