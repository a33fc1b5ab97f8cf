/*
 * Sets the seen flag of each fetched message in place by comparing it with the stored list, then
 * passes both lists on as an InboxResult.
 */
package weltavik.ir.hadi.inbox;

import io.reactivex.functions.BiFunction;

import weltavik.ir.hadi.data.message.model.Message;

import java.util.List;

final class MessageStatusMerger implements BiFunction
{
    final InboxRepository repository;
    final boolean save;

    /**
     * save is the first-time flag; when true every fetched message is marked seen whatever is
     * stored.
     */
    MessageStatusMerger(InboxRepository repository, boolean save)
    {
        this.repository = repository;
        this.save = save;
    }

    @Override
    public final Object apply(Object fetchedItems, Object storedItems)
    {
        List fetched = (List)fetchedItems;
        List stored = (List)storedItems;
        // Type 2 goes to the bundle rule, type 3 to the public rule, and any other type to
        // checkMessageDataStatus.
        for (Message message : (List<Message>) fetched)
        {
            (new StringBuilder("processMssages apply: messageType ")).append(message.msgType).toString();
            if (message.msgType == 2)
            {
                InboxRepository.updateBundleMessageStatus(stored, message, save);
                continue;
            }
            if (message.msgType == 3)
            {
                InboxRepository.updatePublicMessageStatus(stored, message, save);
                continue;
            }
            InboxRepository.checkMessageDataStatus(stored, message, save);
        }
        return new InboxResult(stored, fetched);
    }
}
