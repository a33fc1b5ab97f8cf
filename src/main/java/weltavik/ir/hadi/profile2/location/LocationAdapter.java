/*
 * RecyclerView adapter that shows LocationItem names as rows of text and reports a tapped row's id
 * and name to the Listener. setData swaps in a new list and redraws every row.
 */
package weltavik.ir.hadi.profile2.location;

import weltavik.ir.hadi.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class LocationAdapter extends RecyclerView.Adapter {
    final Listener listener;
    private final Context context;
    private List<LocationItem> items = new ArrayList<>();

    public LocationAdapter(final Context context, final Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void setData(final List<LocationItem> list) {
        // The list is kept as given, not copied. Count and bind read it directly.
        this.items = list;
        try {
            new StringBuilder("setData: size of items ").append(this.items.size());
        }
        catch (Exception ex) {}
        // Redraws all rows, since the old and new lists are not compared.
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final LocationViewHolder locationViewHolder = (LocationViewHolder) viewHolder;
        final LocationItem locationItem = this.items.get(position);
        locationViewHolder.titleView.setText(locationItem.name);
        // A fresh click listener is set on each bind. This way a recycled row reports the item now
        // bound to it, not the one it first showed.
        locationViewHolder.titleView.setOnClickListener((v) -> {
            listener.onSelect(locationItem.id, locationItem.name);
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        // Inflating against the parent gives the row its layout params. Passing false leaves
        // attaching to the RecyclerView itself.
        return new LocationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                .adapter_profile_city_state_item_view, viewGroup, false));
    }

    public interface Listener
    {
        void onSelect(String id, String name);
    }

    public final class LocationViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;

        public LocationViewHolder(final View view) {
            super(view);
            this.titleView = (TextView)view.findViewById(R.id.adapter_profile_city_state_item_title);
        }
    }
}
