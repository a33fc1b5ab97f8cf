/*
 * Wraps finishing a fragment's host Activity in a Runnable, so a caller can post or delay it
 * without holding the Activity itself.
 */
package weltavik.ir.hadi.category;

/**
 * Finishes the host Activity. Any exception, such as when detached, is swallowed.
 */
final class FinishActivityRunnable implements Runnable {

  final CategoryFragment fragment;

  FinishActivityRunnable(CategoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    try {

                                      fragment.getActivity().finish();
                                  } catch (Exception e) { }
  }
}
