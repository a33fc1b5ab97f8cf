/*
 * Binds a list of CartItem to RecyclerView cards, each showing the item name, a background colour
 * that depends on whether the item is purchased, and a remove button. A click on the remove button
 * passes the item's id and purchased flag to the listener given to the constructor, which decides
 * what removal means.
 */
package weltavik.ir.hadi.cart;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.model.CartItem;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class CartAdapter extends RecyclerView.Adapter {

    List<CartItem> items = new ArrayList<>();
    Context context;
    OnCartItemRemoveListener listener;

    public CartAdapter(Context context, OnCartItemRemoveListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list is replaced with an empty one, so the item count and binding code never see
     * null. A non-null list is kept by reference, not copied.
     */
    public void setItems(List<CartItem> items) {
        this.items = items == null ? new ArrayList<CartItem>():items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list gives a count of 0, and in that case onBindViewHolder is never asked to
        // bind a row.
        if (items.size() > 0) {
            return items.size();
        } else {
            return  0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CartViewHolder cartHolder =  (CartViewHolder) holder;
        if (items.size() > 0) {
            final CartItem cartItem = items.get(position);
            cartHolder.title.setText(items.get(position).name);
            // A recycled row gets the plain card colour back for an item not purchased.
            if (cartItem.purchased) {
                cartHolder.holder.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                cartHolder.holder.setCardBackgroundColor(context.getResources().getColor(R.color.cardview_light_background));
            }
            // A recycled holder gets a new click listener on every bind. The new listener replaces
            // the old one, so a click always reports the item bound last, not an earlier one.
            cartHolder.removeButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemRemove(cartItem.id,cartItem.purchased);
                    }
                });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_recycler_adapterview, parent, false);
        return new CartViewHolder(view);
    }


    /**
     * The row's views are looked up once per inflated row and reused on every bind.
     */
    public final class CartViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView removeButton;
        CardView holder;

        public CartViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.categories_item_title_text);
            removeButton  = itemView.findViewById(R.id.cart_item_remove);
            holder = itemView.findViewById(R.id.cart_item_holder);

        }


    }

    /**
     * Receives the id and purchased flag of the item whose remove button was clicked.
     */
    interface OnCartItemRemoveListener {

        void onItemRemove(int itemId, boolean isPurchased);

    }

}
