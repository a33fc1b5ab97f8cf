package weltavik.ir.hadi.mainCategoryShow;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.utils.MessageUtils;

import android.content.Intent;
import android.os.Handler;

/**
 * Reacts to a boolean. false shows the network-problem toast. true shows a wait toast and the
 * loading bar, then clears the category cache, clears the details, and updates the categories. On
 * every outcome it hides the bar, starts CategoryShowMainActivityActivity and finishes the current
 * activity.
 */
final class CategoryRefreshConsumer implements a.b.d.b_2 {
    final CategoryShowFragment2 fragment;

    CategoryRefreshConsumer(
            CategoryShowFragment2 categoryShowFragment2) {
        fragment = categoryShowFragment2;
    }

    @Override
    public void a(Object o) {
        // The value is unboxed, so a null value throws here.
        if (((boolean) o)) {
            MessageUtils.showToast(fragment.getContext(), " لطفا تا بروزرسانی کامل صبر نمایید ");

            try {
                ViewAnimations.fadeInAndShow(fragment.loadingBar);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The clearing chain starts 450 ms after the toast and the loading bar appear.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.repository.clearCategoryCache()
                            .b(a.b.h.a_2.b())
                            .a(a.b.a.b.a_2.a())
                            .a(new a.b.d.b_2() {
                                @Override
                                public void a(Object o) {
                                    // Only a true result from clearing the cache goes on to the
                                    // details and the update. false goes straight to restarting
                                    // the main screen.
                                    if ((boolean) o) {
                                        fragment.repository.clearCategoryDetails()
                                                .b(a.b.h.a_2.b())
                                                .a(a.b.a.b.a_2.a())
                                                .a(new a.b.l() {
                                                    @Override
                                                    public void a_(Object o) {
                                                        // The update starts from this callback, so it runs
                                                        // once for each value delivered here.
                                                        fragment.repository.updateCategories()
                                                                .b(a.b.h.a_2.b())
                                                                .a(a.b.a.b.a_2.a())
                                                                .a(new a.b.l() {
                                                                    @Override
                                                                    public void a_(Object o) {
                                                                    }

                                                                    // This callback and both error callbacks restart the
                                                                    // main screen. The fragment must still be attached,
                                                                    // because getActivity() returns null after detach.
                                                                    @Override
                                                                    public void a_() {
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

                                                                    @Override
                                                                    public void a(Throwable e) {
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
                                                                    public void a(a.b.b.b_2 d) {
                                                                        // Adds the subscription to the fragment's container,
                                                                        // which onDestroy clears.
                                                                        fragment.disposables.a(d);
                                                                    }
                                                                });

                                                    }

                                                    @Override
                                                    public void a_() {
                                                    }

                                                    @Override
                                                    public void a(Throwable e) {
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
                                                    public void a(a.b.b.b_2 d) {
                                                        // Adds the subscription to the fragment's container,
                                                        // which onDestroy clears.
                                                        fragment.disposables.a(d);
                                                    }
                                                });

                                    } else {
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
                            });
                }
            }, 450);
        } else {
            MessageUtils.showToast(fragment.getContext(), fragment.getString(R.string.network_problem));
        }
    }
}
