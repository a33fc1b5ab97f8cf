/*
 * Turns an internet-access result into either a network-problem toast or a refresh run that chains
 * three repository calls: a version check, a data refresh and a category sync. Each call
 * subscribes on the io scheduler and delivers to the main thread. The chain starts 450 ms after
 * the wait toast and the loading bar fade-in, from a Handler. The fragment's disposables container
 * collects the version check and the refresh and sync subscriptions, and the fragment's
 * loadingBar, imageList and activity are reached through its package-private fields. The branches
 * that end the chain (no update, a failed refresh, and a completed or failed sync) each hide the
 * bar, start CategoryShowMainActivityActivity and finish the hosting activity.
 */
package weltavik.ir.hadi.mainCategoryShow;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.utils.MessageUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.os.Handler;

/**
 * Reacts to a boolean. false shows the network-problem toast. true shows a wait toast and the
 * loading bar, then checks the data versions, refreshes the data, and syncs the categories. On
 * every outcome it hides the bar, starts CategoryShowMainActivityActivity and finishes the current
 * activity.
 */
final class CategoryRefreshConsumer implements Consumer<Object> {
    /**
     * Fragment whose fields this consumer reads. accept uses its repository and disposables, which
     * onCreateView and subscribeToCategory set, so the fragment must have gone through both first.
     */
    final CategoryShowFragment2 fragment;

    CategoryRefreshConsumer(
            CategoryShowFragment2 categoryShowFragment2) {
        fragment = categoryShowFragment2;
    }

    @Override
    public void accept(Object internetAccess) {
        // The cast unboxes the item, so a null item throws NullPointerException and a non-Boolean
        // item throws ClassCastException before any toast appears.
        if (((boolean) internetAccess)) {
            MessageUtils.showToast(fragment.getContext(), " لطفا تا بروزرسانی کامل صبر نمایید ");

            // A failing fade-in is only printed, so the refresh still goes ahead without a visible
            // bar.
            try {
                ViewAnimations.fadeInAndShow(fragment.loadingBar);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A no-argument Handler binds to the calling thread's looper, so accept has to run on
            // a thread that has one, such as the main thread. The version check starts 450 ms
            // after the toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Kept with the fragment's subscriptions, so that leaving the screen cancels
                    // the check.
                    fragment.disposables.add(fragment.repository.checkVersion()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object hasUpdate) {
                                    // Only a true result from the version check goes on to the
                                    // refresh and the sync. false goes straight to restarting
                                    // the main screen.
                                    if ((boolean) hasUpdate) {
                                        // The returned value of this subscribe is not kept. Its
                                        // Disposable reaches the fragment's container through
                                        // onSubscribe further down instead.
                                        fragment.repository.refreshData()
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Observer() {
                                                    @Override
                                                    public void onNext(Object refreshed) {
                                                        // The sync starts from this callback, so it runs
                                                        // once for each value delivered here.
                                                        fragment.repository.syncCategories()
                                                                .subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(new Observer() {
                                                                    // Values from the sync are ignored. Only its end, in
                                                                    // onComplete or onError, moves the screen on.
                                                                    @Override
                                                                    public void onNext(Object synced) {
                                                                    }

                                                                    @Override
                                                                    public void onComplete() {
                                                                        try {
                                                                            ViewAnimations.fadeOutAndHide(fragment.loadingBar);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        // Starting a new CategoryShowMainActivityActivity
                                                                        // and finishing the current activity replaces the
                                                                        // screen with one built from the refreshed data.
                                                                        Intent intent = new Intent(fragment.getContext(), CategoryShowMainActivityActivity.class);
                                                                        new StringBuilder("startMain: image size ").append(fragment.imageList.size());
                                                                        fragment.startActivity(intent);
                                                                        fragment.getActivity().finish();
                                                                    }

                                                                    @Override
                                                                    public void onError(Throwable e) {
                                                                        try {
                                                                            ViewAnimations.fadeOutAndHide(fragment.loadingBar);
                                                                        } catch (Exception ee) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        Intent intent = new Intent(fragment.getContext(), CategoryShowMainActivityActivity.class);
                                                                        new StringBuilder("startMain: image size ").append(fragment.imageList.size());
                                                                        fragment.startActivity(intent);
                                                                        fragment.getActivity().finish();
                                                                    }

                                                                    @Override
                                                                    public void onSubscribe(Disposable d) {
                                                                        // Adding the sync's Disposable to the fragment's
                                                                        // container lets the fragment's onDestroy cancel the
                                                                        // sync.
                                                                        fragment.disposables.add(d);
                                                                    }
                                                                });

                                                    }

                                                    // A refresh that completes without emitting a value
                                                    // leaves the bar shown and the screen unchanged,
                                                    // because the following steps start only from onNext
                                                    // or onError.
                                                    @Override
                                                    public void onComplete() {
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        try {
                                                            ViewAnimations.fadeOutAndHide(fragment.loadingBar);
                                                        } catch (Exception ee) {
                                                            e.printStackTrace();
                                                        }
                                                        Intent intent = new Intent(fragment.getContext(), CategoryShowMainActivityActivity.class);
                                                        new StringBuilder("startMain: image size ").append(fragment.imageList.size());
                                                        fragment.startActivity(intent);
                                                        fragment.getActivity().finish();
                                                    }

                                                    @Override
                                                    public void onSubscribe(Disposable d) {
                                                        // The refresh subscription joins the same container
                                                        // as the version check, so disposing it cancels the
                                                        // whole chain.
                                                        fragment.disposables.add(d);
                                                    }
                                                });

                                    } else {
                                        // No update is available, so the data is left untouched
                                        // and the main screen is restarted straight away.
                                        try {
                                            ViewAnimations.fadeOutAndHide(fragment.loadingBar);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        Intent intent = new Intent(fragment.getContext(), CategoryShowMainActivityActivity.class);
                                        new StringBuilder("startMain: image size ").append(fragment.imageList.size());
                                        fragment.startActivity(intent);
                                        fragment.getActivity().finish();
                                    }
                                }
                            }));
                }
            }, 450);
        } else {
            // Only the message is shown here. No refresh starts and the loading bar keeps its
            // state.
            MessageUtils.showToast(fragment.getContext(), fragment.getString(R.string.network_problem));
        }
    }
}
