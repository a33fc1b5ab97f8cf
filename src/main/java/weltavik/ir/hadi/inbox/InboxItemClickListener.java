/*
 * Click handler bound to one inbox item; on click it forwards that item to the adapter's listener,
 * read at click time, and does nothing when that listener is null.
 */
package weltavik.ir.hadi.inbox;

import weltavik.ir.hadi.inbox.model.InboxMessage;

import android.view.View;

final class InboxItemClickListener implements View.OnClickListener {
    final InboxAdapter adapter;
    final InboxMessage item;
    InboxItemClickListener(InboxAdapter adapter,InboxMessage item) {
        this.adapter = adapter;
        this.item = item;
    }
        @Override
        public final void onClick(View view) {
            if (adapter.listener != null) {
                adapter.listener.onItemClick(item);

            }
        }
}
