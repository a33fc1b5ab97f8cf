/*
 * Shows category names in a RecyclerView and reports a tapped row's category id to the listener
 * given at construction.
 */
package weltavik.ir.hadi.deleteContent;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.mainCategoryShow.CategoryItem;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class DeleteContentAdapter extends RecyclerView.Adapter {
    /**
     * The owner replaces this list directly and must then call notifyDataSetChanged; a fresh
     * adapter shows nothing until that happens.
     */
    List<CategoryItem> items = new ArrayList<>();
    final DeleteContentAdapter.OnCategoryClickListener listener;

    public DeleteContentAdapter(DeleteContentAdapter.OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ItemViewHolder.
        DeleteContentAdapter.ItemViewHolder itemViewHolder = (DeleteContentAdapter.ItemViewHolder) holder;
        final CategoryItem categoryItem = this.items.get(position);

        itemViewHolder.titleView.setText(categoryItem.name);
        // The click sends the bound item's categoryId, so a recycled row reports the item it was
        // last bound to.
        itemViewHolder.itemView.setOnClickListener(v->{
            this.listener.onCategoryClick(categoryItem.categoryId);
        });
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_delete_view_holder, parent, false);
        return new ItemViewHolder(view);
    }



    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.adapter_delete_item_title);
        }
    }


    /**
     * Implemented by the screen that owns the adapter, to act on a tapped category.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(int categoryId);

    }
}
