/*
 * Binds inbox items to RecyclerView rows: each row shows a heading picked by item type, a new or
 * read icon, a subtitle and a shortened preview with HTML stripped. The items and labels lists are
 * package-visible and start empty; labels supply product names for subtitles by matching each
 * item's courseId. Clicks go through InboxItemClickListener to the optional InboxItemListener.
 */
package weltavik.ir.hadi.inbox;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.inbox.model.InboxMessage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class InboxAdapter extends RecyclerView.Adapter {
    /**
     * Rows in display order; getItemCount and onBindViewHolder read it directly by position.
     */
    List<InboxMessage> items;
    /**
     * Products matched by id against each item's courseId for the subtitle; while this list is
     * empty, the subtitle falls back to the item title.
     */
    List<Product> labels;
    private Context context;
    InboxItemListener listener;
    public final class InboxViewHolder extends RecyclerView.ViewHolder {
        ImageView newIcon;
        TextView titleView;
        ImageView readIcon;
        TextView messageView;
        TextView mainTitleView;
        public InboxViewHolder( View itemView) {
            super(itemView);
            newIcon = (ImageView) itemView.findViewById(R.id.inbox_Adapter_item_new2);
            titleView = (TextView) itemView.findViewById(R.id.inbox_Adapter_item_title2);
            readIcon = (ImageView) itemView.findViewById(R.id.inbox_Adapter_item_read2);
            messageView = (TextView) itemView.findViewById(R.id.inbox_Adapter_item_message2);
            mainTitleView = (TextView)itemView.findViewById(R.id.inbox_Adapter_item_main_title);
        }
    }

    public interface InboxItemListener {
        void onItemClick( InboxMessage item);
    }

    public InboxAdapter( Context context, InboxItemListener listener) {
        items = new ArrayList();
        labels = new ArrayList();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Quiz answers (type 2) preview their text, types 3 and 4 their title, and every other type
     * its text; any exception gives an empty preview.
     */
    private static String previewText( InboxMessage item) {
        try {
            if (item.type == 2)
                return shortenHtml(item.text);
            else if(item.type == 3){
                return shortenHtml(item.title);
            }
            else if(item.type == 4){
                return shortenHtml(item.title);
            }
            return shortenHtml(item.text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Strips HTML markup, then cuts any result longer than 26 characters to its first 24 plus
     * "...": 30 characters become 27, while 26 stay as they are.
     */
    private static  String shortenHtml( String item) {
        if( Html.fromHtml(item).toString().length() > 26 )
            return Html.fromHtml(item).toString().substring(0, 24) + "...";
        else
            return Html.fromHtml(item).toString();
    }

    /**
     * Public messages (type 3) get no subtitle. With no labels, the shortened trimmed title is
     * used; otherwise the name of the first label whose id equals courseId, or empty when none
     * matches or an exception occurs.
     */
    private String subtitle( InboxMessage item) {

        try {


            if (item.type == 3)
                return "";
            if (labels.size() == 0) {

                return shortenHtml(item.title.trim());
            }

            for (Product label : labels) {
                if (item.courseId == label.id)
                    return label.name.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position) {
        InboxViewHolder inboxViewHolder = (InboxViewHolder) viewHolder;
        InboxMessage item = items.get(position);
        new StringBuilder().append("onBindViewHolder: message item ").append(item.title).toString();
        // Types 1 to 4 get a heading; any other type hides the heading view, which a recycled row
        // shows again.
        inboxViewHolder.mainTitleView.setVisibility(View.VISIBLE);
        if (item.type == 2) {

            inboxViewHolder.mainTitleView.setText(context.getString(R.string.solve_problem));
        }else if (item.type == 1) {

            inboxViewHolder.mainTitleView.setText(context.getString(R.string.problem_solving));
        }
        else if (item.type == 3) {

            inboxViewHolder.mainTitleView.setText(context.getString(R.string.public_message));
        }
        else if (item.type == 4) {

            inboxViewHolder.mainTitleView.setText(context.getString(R.string.campaigne_message));
        }
        else{
            inboxViewHolder.mainTitleView.setVisibility(View.GONE);
        }
        // hidden holds the seen state, so an unseen item shows the new icon and a seen one the
        // read icon; both views are set on every bind because rows are recycled.
        if (!item.hidden) {
            inboxViewHolder.newIcon.setVisibility(View.VISIBLE);
            inboxViewHolder.readIcon.setVisibility(View.GONE);
        } else {
            inboxViewHolder.newIcon.setVisibility(View.GONE);
            inboxViewHolder.readIcon.setVisibility(View.VISIBLE);
        }

        // A new listener per bind captures this row's item, replacing the one left from the row's
        // previous item.
        inboxViewHolder.itemView.setOnClickListener( new InboxItemClickListener(this, item)) ;
        inboxViewHolder.titleView.setText(subtitle(item).trim());
        if(item.title!=null) {
            int simbol_number=item.title.length();
        }
            inboxViewHolder.messageView.setText(previewText(item).trim());


    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_recycler_adapter_view, parent, false);
        return new InboxViewHolder(view);
    }

}
