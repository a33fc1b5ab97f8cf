/*
 * Shows category items in a RecyclerView, each card giving the item's name and its discount value
 * divided by ten, written in Persian digits. The caller fills the package-visible items list, and
 * getItemCount reads its size. Binding sets the font and the text, then attaches a click handler
 * that passes the bound item to the listener given at construction, if that listener is not null.
 */
package weltavik.ir.hadi.subscrition;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.wallet.model.CategoryListResponse;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.FontUtils;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class SubscriptionAdapter extends RecyclerView.Adapter {

    /**
     * Package-visible and empty at first, so no rows appear until a caller fills or replaces this
     * list. Nothing in this class tells the RecyclerView that the data has changed.
     */
    List<CategoryListResponse.CategoryItem> items = new ArrayList<>();
    Context context;
    /**
     * May be null; clicks are then ignored, because onClick checks it first.
     */
    OnSubscriptionClickListener listener;

    public SubscriptionAdapter(Context context, OnSubscriptionClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.subscription_recycler_adapter_view2, parent, false);
        return new SubscriptionViewHolder(view);
    }

    /**
     * Parses the string as an int and divides by ten using integer division, so "12345" gives 1234
     * and "9" gives 0. A null, non-numeric or out-of-int-range string throws
     * NumberFormatException, which is caught, so the result is 0.
     */
    private static int parseAmount(String amount) {

        int rs = 0;

        try {
            rs = Integer.parseInt(amount);
        } catch (NumberFormatException ignored) {
        }

        return rs / 10;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) holder;
        final CategoryListResponse.CategoryItem item = items.get(position);

        viewHolder.nameView.setTypeface(FontUtils.loadFont(context, "IRAN Sans"));
        viewHolder.discountView.setTypeface(FontUtils.loadFont(context, "IRAN Sans"));

        viewHolder.nameView.setText(item.name);
        // Any exception from the digit conversion is swallowed before setText runs, so a recycled
        // view keeps the discount text it showed last.
        try {
            viewHolder.discountView.setText(AppUtils.toPersianDigits(context, "" + parseAmount(item.discount)));
        } catch (Exception ignored) {
        }

        // A new listener is attached on every bind and captures this position's item, so a
        // recycled card reports the item it currently shows.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubscriptionClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        // Both branches return the list size, because a size is never negative.
        return items.size() > 0 ? items.size() : 0;
    }

    public final class SubscriptionViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView discountView;
        CardView container;

        public SubscriptionViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.subscription_adapter_item_name2);
            discountView = itemView.findViewById(R.id.subscription_adapter_item_discount);
            // The id is used exactly as spelled in the layout.
            container = itemView.findViewById(R.id.sucbsription_adapter_main_container);
        }
    }

    interface OnSubscriptionClickListener {
        void onSubscriptionClick(CategoryListResponse.CategoryItem item);
    }
}
