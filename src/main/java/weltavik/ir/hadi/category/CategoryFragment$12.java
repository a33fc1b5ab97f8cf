package weltavik.ir.hadi.category;

/**
 * Finishes the host Activity. Any exception, such as when detached, is swallowed.
 */
final class CategoryFragment$12 implements Runnable {

  final CategoryFragment fragment;

  CategoryFragment$12(CategoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    try {

                                      fragment.getActivity().finish();
                                  } catch (Exception e) { }
  }
}
