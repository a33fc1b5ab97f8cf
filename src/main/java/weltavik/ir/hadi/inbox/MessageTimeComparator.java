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
    public final int compare(Object obj, Object obj1) {
        InboxMessage m1 = (InboxMessage) obj;
        InboxMessage m2 = (InboxMessage) obj1;

        // Orders by expiry with the largest first, e.g. expiry 200 sorts before 100, and equal
        // values compare as 0.
        if(m1.expiry >m2.expiry)
            return -1;
        if(m1.expiry <m2.expiry)
            return 1;
        if(m1.expiry ==m2.expiry)
            return 0;
        return 0;
    }
}
