/*
 * Orders inbox items by expiry, largest first: expiries 200 and 100 compare as -1, so the 200 item
 * comes first, and equal expiries compare as 0, leaving their order to the sort.
 */
package weltavik.ir.hadi.inbox;

import weltavik.ir.hadi.inbox.model.InboxMessage;

import java.util.Comparator;

// newest items first
final class MessageTimeComparator implements Comparator
{
    final MessageMerger merger;

    MessageTimeComparator(MessageMerger merger) {
        this.merger = merger;
    }

    @Override
    public final int compare(Object first, Object second) {
        InboxMessage firstMessage = (InboxMessage) first;
        InboxMessage secondMessage = (InboxMessage) second;

        if(firstMessage.expiry >secondMessage.expiry)
            return -1;
        if(firstMessage.expiry <secondMessage.expiry)
            return 1;
        if(firstMessage.expiry ==secondMessage.expiry)
            return 0;
        return 0;
    }
}
