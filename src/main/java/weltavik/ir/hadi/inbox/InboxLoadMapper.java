/*
 * Stage of the quiz stream that stores the merged quizzes and turns them into inbox items. It
 * stores copies holding only quizzes with a non-empty admin reply, through saveQuizzes when
 * firstPage is set and saveQuizItemsPage otherwise, then emits the convertQuizItems output for the
 * same list.
 */
package weltavik.ir.hadi.inbox;

import io.reactivex.functions.Function;
import io.reactivex.ObservableSource;

import weltavik.ir.hadi.inbox.model.InboxState;
import weltavik.ir.hadi.inbox.model.InboxMessage;

import java.util.List;

final class InboxLoadMapper implements Function
{
    final InboxRepository repository;
    /**
     * Always true, so every apply stores.
     */
    final boolean save;
    final boolean firstPage;

    InboxLoadMapper(InboxRepository repository, boolean firstPage)
    {
        this.repository = repository;
        this.save = true;
        this.firstPage = firstPage;
    }

    private ObservableSource<List<InboxMessage>> saveQuizItems(InboxState inboxstate)
    {
        if (save)
        {
            if (firstPage)
            {
                repository.quizNetwork.saveQuizzes(InboxRepository.copyQuizzes(inboxstate.items), 12);
            } else
            {
                repository.quizNetwork.saveQuizItemsPage(InboxRepository.copyQuizzes(inboxstate.items), -1, 12);
            }
        }
        return InboxRepository.convertQuizItems(inboxstate.items);
    }

    @Override
    public final Object apply(Object state)
    {
        return saveQuizItems((InboxState)state);
    }
}
