/*
 * Builds a horizontally paging list of question pages from a passage and a tagged answers string.
 * setContent turns the passage into an optional first page and each [Qa] block into a further
 * QuestionView, then hands the list to a QuestionAdapter inside a RecyclerView that snaps one page
 * at a time. Scrolling reports first, middle or last page to pageListener, onStart and onPause
 * step one page forward or back, and onResume, onStop and onComplete reach the page in view.
 * setType must come before setContent, and setPageChangeListener before any scroll.
 */
package weltavik.ir.hadi.productListening.question;

import weltavik.ir.hadi.productListening.TagPatterns;
import weltavik.ir.hadi.productListening.listener.ExtendedPlaybackListener;
import weltavik.ir.hadi.productListening.listener.PlaybackListener;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class QuestionPager extends FrameLayout implements ExtendedPlaybackListener {


    private final Pattern tagPattern = TagPatterns.getQaPattern();
    private final Pattern textPattern = TagPatterns.getQaContentPattern();
    private ViewGroup.LayoutParams layoutParams;
    private Context context;
    private String passage;
    private String answersText;
    private RecyclerView recyclerView;
    private PagerSnapHelper snapHelper;
    private QuestionAdapter adapter;
    private List<QuestionView> pages = new ArrayList<>();
    /**
     * Type given to each question page; it is read only when setContent creates pages, so later
     * changes leave built pages as they are.
     */
    private ItemType type;
    /**
     * Receives the page-position callbacks and scrollToTop on every scroll.
     */
    private PlaybackListener pageListener;


    public QuestionPager(Context context) {
        super(context);
        this.context = context;
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // The snap helper settles each fling on a single page, so the list behaves as a pager.
        snapHelper = new PagerSnapHelper();
        recyclerView = new RecyclerView(this.context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParams2);

        adapter = new QuestionAdapter(this.context);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        // View.setOnScrollChangeListener exists only from API 23; older devices use the
        // RecyclerView scroll listener below, which runs the same steps.
        if (Build.VERSION.SDK_INT >= 23) {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                   // Reports the position to pageListener. The first page gives onFirstPage, the last
                   // page in view gives onLastPage, and anything else gives onMiddlePage; scrollToTop
                   // always follows. pageListener must be set before the first scroll.
                   if( ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() ==0){
                       pageListener.onFirstPage();
                   }else if(((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition()==adapter.getItemCount()-1){
                       pageListener.onLastPage();
                   }else{
                       pageListener.onMiddlePage();
                   }
                    // hiding and showing the page again forces it to redraw
                    try {
                        adapter.getItem(((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition()).setVisibility(View.GONE);
                        adapter.getItem(((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition()).setVisibility(View.VISIBLE);
                    }catch (Exception e){}

                    pageListener.scrollToTop();
                }
            });
        } else {
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Same steps as the API 23 listener above, so the two branches have to be
                    // changed together.
                    if( ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() ==0){
                        pageListener.onFirstPage();
                    }else if(((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition()==adapter.getItemCount()-1){
                        pageListener.onLastPage();
                    }else{
                        pageListener.onMiddlePage();
                    }
                    // hiding and showing the page again forces it to redraw
                    try {
                        adapter.getItem(((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition()).setVisibility(View.GONE);
                        adapter.getItem(((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition()).setVisibility(View.VISIBLE);
                    }catch (Exception e){}
                    pageListener.scrollToTop();
                }

            });
        }











        addView(recyclerView);

    }

    @Override
    public void onStart() {
      // Smooth-scrolls to the page after the first visible one; with a visible index of 2 the
      // target is 3.
      recyclerView.smoothScrollToPosition(((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() + 1);
    }

    public void setContent(String Passage, String answers) {
        Passage = Passage.trim();
        this.passage = Passage;
        answers = answers.trim();
        answersText = answers;
        // A passage shorter than 10 characters after trimming gets no page, so question pages then
        // start at index 0.
        if (passage != null && passage.length() >= 10) {
            final QuestionView view = new QuestionView(context);
            view.setmType(ItemType.PASSAGE);
            view.setContentText(passage);
            pages.add(view);
        }
        // every block starting with [Qa] becomes its own page
        try {
            // At most 25 pages are cut from answers, and the loop ends as soon as the rest no
            // longer starts with [Qa].
            int i = 0;
            while (++i <= 25
                    && answers.startsWith("[Qa]")) {
                // Searching from index 5 skips the tag at the start of the current block. For
                // "[Qa] A?\n[Ai] x\n[Qa] B?" this finds 15, so this page gets "[Qa] A?\n[Ai] x"
                // plus a line break, and the remainder "[Qa] B?" becomes the last page through the
                // else branch.
                final int nextQuestionPosition = answers.indexOf("[Qa]", 5);
                if (nextQuestionPosition > 0) {
                    QuestionView view = new QuestionView(context);
                    view.setmType(this.type);
                    String chunk =
                            answers.substring(0, nextQuestionPosition)
                                    .trim() + " \n";
                    view.setContentText(chunk);
                    answers = answers.substring(nextQuestionPosition).trim();
                    pages.add(view);
                } else {
                    final QuestionView view = new QuestionView(context);
                    view.setmType(this.type);
                    String chunk = answers.trim() + "\n";
                    view.setContentText(chunk);
                    pages.add(view);
                    break;
                }
            }
        } catch (Exception e) {

        }


        // The adapter shares this list rather than a copy, and pages is never cleared, so a second
        // setContent call adds its pages after the earlier ones.
        adapter.items = pages;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // At the first page there is nothing earlier to go back to, so no scroll happens.
        if (((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 0) {
            recyclerView.smoothScrollToPosition(((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() - 1);
        }
    }

    @Override
    public void onResume() {
        // The first visible position picks the page, so while two pages are partly shown the one
        // at the lower index is resumed.
        final View view = pages.get(((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        QuestionView q = (QuestionView) view;
        q.onResume();
    }

    @Override
    public void onStop() {
        // Same lookup as onResume, so the page stopped is the one onResume would resume.
        int currentVisibedPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        QuestionView q = (QuestionView) pages.get(currentVisibedPosition);
        q.onStop();

    }

    @Override
    public void onComplete() {
        try {
            // Uses the last visible position, unlike onResume and onStop; any failure, such as an
            // empty list, is swallowed.
            pages.get(((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition()).onComplete();
        } catch (Exception e) {

        }

    }

    public void setPageChangeListener(PlaybackListener pageListener) {
        this.pageListener = pageListener;
    }


    public void setType(ItemType type) {
        this.type = type;
    }


    /**
     * Kind of page: PASSAGE makes QuestionView keep its text as one block, while the other two
     * split it into one view per line.
     */
    public enum ItemType {

        MULTICHOICE, MULTIANSWER, PASSAGE
    }
}
