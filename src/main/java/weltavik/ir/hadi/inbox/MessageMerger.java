/*
 * Final zip step: puts message items before quiz items in a new list, then sorts it newest first
 * by expiry. Collections.sort is stable, so on equal expiry a message stays ahead of a quiz.
 */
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

    @Override
    public final Object apply(Object messageItems, Object quizItems) {
        List messageList = (List) messageItems;
        List quizList = (List) quizItems;
        List messages = new ArrayList();
        messages.addAll(messageList);
        messages.addAll(quizList);
        Collections.sort(messages, new MessageTimeComparator(this));
        return messages;
    }
}
