/*
 * Stores copies of the fetched messages, then emits the inbox items built from the fetched list
 * itself. Because the copies are stored as seen for every type but 1, the next load's status merge
 * finds those messages seen unless their time changes, while this load still shows their merged
 * state.
 */
package weltavik.ir.hadi.inbox;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import weltavik.ir.hadi.data.message.model.Message;
import weltavik.ir.hadi.data.message.model.MessageListResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class MessageSyncMapper implements Function
{
    final InboxRepository repository;
    /**
     * Always true, so every apply stores.
     */
    final boolean save;
    /**
     * The first-time flag: true calls replaceMessage, false calls updateMessage.
     */
    final boolean replace;

    MessageSyncMapper(InboxRepository repository, boolean replace)
    {
        this.repository = repository;
        this.save = true;
        this.replace = replace;
    }

    @Override
    public final Object apply(Object input)
    {
        InboxResult result = (InboxResult)input;
        if (save)
        {
            MessageListResponse response = new MessageListResponse();
            response.status = 0;
            response.message = "";
            List list = result.fetchedMessages;
            ArrayList copies = new ArrayList();
            Iterator iterator = list.iterator();
            while (iterator.hasNext())
            {
                Message fetched = (Message)iterator.next();
                // Fresh copies leave the fetched objects, which become the shown items, unchanged
                // by the flags set below.
                Message message = new Message(fetched.id, fetched.msgType, fetched.status, fetched.productId, fetched.msgBody, fetched.msgResponse, fetched.time);
                message.productType = fetched.productType;
                // only type 1 messages keep their seen state in the stored copy
                if (message.msgType == 1)
                    message.sent = fetched.sent;
                else
                    message.sent = true;
                message.failed = true;
                copies.add(message);
            }
            response.data = copies;
            if (replace)
                repository.messageStore.replaceMessage(response, 12);
            else
                repository.messageStore.updateMessage(response, 12);
        }
        return Observable.just(InboxRepository.createMessageItems(result.fetchedMessages));
    }
}
