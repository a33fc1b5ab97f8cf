/*
 * Shows a list of ready-built QuestionView pages in a RecyclerView: the owner assigns the list to
 * items, each holder inflates a layout holding one container, and binding moves the page view for
 * that position into that holder's container. Of the playback callbacks, onResume and onStop pass
 * through to currentView when it is set, and the others do nothing.
 */
package weltavik.ir.hadi.productListening.question;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.productListening.listener.ExtendedPlaybackListener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class QuestionAdapter extends RecyclerView.Adapter implements ExtendedPlaybackListener {


    private final Context context;
    List<QuestionView> items = new ArrayList<>();
    QuestionView currentView ;
    /**
     * Gives the page at position, or a new empty View when the index is out of range, so callers
     * can change its visibility without checking bounds first.
     */
    public View getItem(int position) {
        try {
            return items.get(position);

        }catch (Exception e){
            return new View(context);
        }
    }

    public QuestionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        if(currentView!=null){
            currentView.onResume();
        }
    }

    @Override
    public void onStop() {
        if(currentView!=null){
            currentView.onStop();
        }
    }

    @Override
    public void onComplete() {

    }


    /**
     * Holder whose container is the only slot a page view is placed into.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        LinearLayout container;


        public ItemHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.adapter_multichoice_container);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemHolder.
        ItemHolder itemHolder = (ItemHolder) holder;
        QuestionView item = items.get(position);
        try {
            // Holders are recycled, so the previous page is removed first, and the page is taken
            // out of another container that still holds it.
            itemHolder.container.removeAllViews();
            if (item.getParent() != null) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            itemHolder.container.addView(item);
        } catch (Exception e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against parent so its layout params apply, but not attached, since RecyclerView
        // attaches holder views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_choice_adapter_view, parent, false);
        return new ItemHolder(v);
    }
}
