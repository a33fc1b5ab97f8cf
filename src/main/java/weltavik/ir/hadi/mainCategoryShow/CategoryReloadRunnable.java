/*
 * Runs the given fragment's subscribeToCategory when run is called, printing and swallowing any
 * exception so that it never reaches the code that posted the runnable.
 */
package weltavik.ir.hadi.mainCategoryShow;

/**
 * reloads the category data of the given fragment.
 */
final class CategoryReloadRunnable implements Runnable {
    final CategoryShowFragment2 fragment;

    CategoryReloadRunnable(
            CategoryShowFragment2 categoryShowFragment2) {
        fragment = categoryShowFragment2;
    }

    @Override
    public void run() {
        try {
            fragment.subscribeToCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
