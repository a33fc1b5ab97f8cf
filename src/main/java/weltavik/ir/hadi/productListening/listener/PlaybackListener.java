package weltavik.ir.hadi.productListening.listener;

/**
 * Page position callbacks of a question pager: first, middle or last page, then a scroll to top.
 */
public interface PlaybackListener {
    void onMiddlePage();

    void onFirstPage();

    void onLastPage();

    void scrollToTop();
}
