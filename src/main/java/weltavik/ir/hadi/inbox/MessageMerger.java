package weltavik.ir.hadi.inbox;

import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MessageMerger implements BiFunction
{
    final InboxRepository repository;

    MessageMerger(InboxRepository repository) {
        this.repository = repository;
    }

    /**
     * Joins both lists with the first argument's items ahead, then sorts newest first.
     * Collections.sort is stable, so ties keep that order. The input lists are not changed.
     */
    @Override
    public final Object apply(Object obj, Object obj1) {
        List list1 = (List) obj;
        List list = (List) obj1;
        List messages = new ArrayList();
        messages.addAll(list1);
        messages.addAll(list);
        Collections.sort(messages, new MessageTimeComparator(this));
        return messages;
    }
}
