/*
 * Drives the category screen's update step from one Boolean. True shows a wait toast and the
 * progress bar, then after 450 ms asks the repository whether a new version exists. With one, it
 * runs refreshData and, for each refresh value, syncCategories. Every path that ends, by success
 * or by error, hides the progress bar, opens CategoryShowMainActivityActivity and finishes the
 * host Activity. All steps share the fragment's progressBar, repository and disposables, and each
 * stream works on the io scheduler and reports on the main thread.
 */
package weltavik.ir.hadi.category;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.utils.MessageUtils;

import android.content.Intent;
import android.os.Handler;

/**
 * Receives a Boolean. True starts a check-and-refresh chain that ends by opening
 * CategoryShowMainActivityActivity and finishing the current Activity.
 */
final class CategoryFragmentRefreshConsumer implements Consumer<Boolean> {

  /**
   * Every nested callback reaches the fragment's views, repository and disposables through this
   * one reference; nothing is copied out of the fragment at construction.
   */
  final CategoryFragment fragment;

  CategoryFragmentRefreshConsumer(CategoryFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Unboxing aBoolean in the test below throws NullPointerException for a null value, so callers
   * must send true or false.
   */
  @Override
  public final void accept(Boolean aBoolean) {
    // False only shows network_problem and starts nothing.
    if (aBoolean) {
                                  // The toast goes up before the 450 ms delay, so the user sees it
                                  // before the version check has started.
                                  MessageUtils.showToast(fragment.getContext(),
                                          " لطفا تا بروزرسانی کامل صبر نمایید ");
                                  // The progress fade is best effort. A failure is printed and the
                                  // chain continues.
                                  try {
                                      ViewAnimations.fadeInAndShow(fragment.progressBar);
                                  } catch (Exception e) {
                                      e.printStackTrace();
                                  }
                                  // checkVersion starts 450 ms later, after the toast and the
                                  // progress fade have begun.
                                  new Handler().postDelayed(new Runnable() {
                                      // new Handler() with no arguments binds to the Looper of the
                                      // thread that ran accept, so run executes on that same
                                      // thread once the delay passes. The Handler is not kept, so
                                      // the post cannot be removed and runs even if the screen
                                      // closes within those 450 ms.
                                      @Override
                                      public void run() {
                                          // Kept with the fragment's subscriptions, so that leaving the
                                          // screen cancels the check.
                                          fragment.disposables.add(fragment.repository.checkVersion()
                                                  .subscribeOn(Schedulers.io())
                                                  .observeOn(AndroidSchedulers.mainThread())
                                                  .subscribe(new Consumer<Boolean>() {
                                                      // Runs on the main thread because of observeOn,
                                                      // which the view and navigation calls below need.
                                                      // subscribe gets only a value Consumer, so a
                                                      // checkVersion error, or a throw from this callback,
                                                      // goes to RxJava's global error handler; the
                                                      // progress bar then stays visible and nothing
                                                      // navigates.
                                                      @Override
                                                      public void accept(Boolean hasUpdate) {
                                                          // With an update, data is refreshed and then
                                                          // categories are synced before leaving. Without one,
                                                          // the progress is hidden and navigation happens at
                                                          // once.
                                                          if (hasUpdate) {
                                                              // Each value emitted by refreshData starts a
                                                              // separate syncCategories run, and each of those
                                                              // runs navigates when it ends.
                                                              fragment.repository.refreshData()
                                                                      .subscribeOn(Schedulers.io())
                                                                      .observeOn(AndroidSchedulers.mainThread())
                                                                      .subscribe(new Observer<Object>() {
                                                                          @Override
                                                                          public void onSubscribe(Disposable d) {
                                                                              // Each subscription is handed to
                                                                              // fragment.disposables so that the fragment's
                                                                              // onDestroy can reach it.
                                                                              fragment.disposables.add(d);
                                                                          }

                                                                          // Runs on the main thread and only subscribes the
                                                                          // sync, whose work goes back to io; the value itself
                                                                          // is never read.
                                                                          @Override
                                                                          public void onNext(Object success) {
                                                                              fragment.repository.syncCategories()
                                                                                      .subscribeOn(Schedulers.io())
                                                                                      .observeOn(AndroidSchedulers.mainThread())
                                                                                      .subscribe(new Observer<Object>() {
                                                                                          // The sync subscription joins the same disposables,
                                                                                          // so clearing them cancels the sync as well as the
                                                                                          // refresh.
                                                                                          @Override
                                                                                          public void onSubscribe(Disposable d) {
                                                                                              fragment.disposables.add(d);
                                                                                          }

                                                                                          // A sync value does nothing. Only the Throwable
                                                                                          // callback or the no-argument callback navigates.
                                                                                          @Override
                                                                                          public void onNext(Object success) {

                                                                                          }

                                                                                          @Override
                                                                                          public void onError(Throwable e) {
                                                                                              // Fade-out failures are caught here and in the other
                                                                                              // end paths, so they cannot stop the navigation that
                                                                                              // follows.
                                                                                              try {
                                                                                                  ViewAnimations.fadeOutAndHide(fragment.progressBar);
                                                                                              } catch (Exception exce) {
                                                                                                  e.printStackTrace();
                                                                                              }
                                                                                              // A failed sync ends the same way as a finished one.
                                                                                              fragment.startActivity(new Intent(fragment.getContext(), CategoryShowMainActivityActivity.class));
                                                                                              // Needs the fragment still attached: getActivity()
                                                                                              // is null once it is detached, and finish() would
                                                                                              // then throw. Finishing after startActivity takes
                                                                                              // this screen off the back stack, so Back does not
                                                                                              // return to it.
                                                                                              fragment.getActivity().finish();
                                                                                          }

                                                                                          // Normal end of the sync; the steps below match the
                                                                                          // error path above.
                                                                                          @Override
                                                                                          public void onComplete() {
                                                                                              try {
                                                                                                  ViewAnimations.fadeOutAndHide(fragment.progressBar);
                                                                                              } catch (Exception e) {
                                                                                                  e.printStackTrace();
                                                                                              }
                                                                                              fragment.startActivity(new Intent(fragment.getContext(), CategoryShowMainActivityActivity.class));
                                                                                              fragment.getActivity().finish();
                                                                                          }
                                                                                      });
                                                                          }

                                                                          // A refresh failure skips the sync entirely and
                                                                          // still leaves the screen, as on success.
                                                                          @Override
                                                                          public void onError(Throwable e) {
                                                                              try {
                                                                                  ViewAnimations.fadeOutAndHide(fragment.progressBar);
                                                                              } catch (Exception exce) {
                                                                                  e.printStackTrace();
                                                                              }
                                                                              fragment.startActivity(new Intent(fragment.getContext(), CategoryShowMainActivityActivity.class));
                                                                              fragment.getActivity().finish();
                                                                          }

                                                                          // Nothing happens here. Navigation after a refresh
                                                                          // depends on the value callback above having started
                                                                          // the sync.
                                                                          @Override
                                                                          public void onComplete() {

                                                                          }
                                                                      });
                                                          } else {
                                                              // No update means nothing is refreshed or synced,
                                                              // and the user leaves at once after the fade-out.
                                                              try {
                                                                  ViewAnimations.fadeOutAndHide(fragment.progressBar);
                                                              } catch (Exception e) {
                                                                  e.printStackTrace();
                                                              }
                                                              fragment.startActivity(new Intent(fragment.getContext(), CategoryShowMainActivityActivity.class));
                                                              fragment.getActivity().finish();
                                                          }
                                                      }
                                                  }));
                                      }
                                  }, 450);
                              } else {
                                  // fragment.getString needs the fragment attached to a context
                                  // and throws IllegalStateException otherwise, like the other
                                  // fragment calls here.
                                  MessageUtils.showToast(fragment.getContext(), fragment.getString(R.string.network_problem));
                              }
  }
}
