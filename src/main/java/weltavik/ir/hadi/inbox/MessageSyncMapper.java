package weltavik.ir.hadi.inbox;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import weltavik.ir.hadi.data.message.model.Message;
import weltavik.ir.hadi.data.message.model.MessageListResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes copies of the messages to the message store, then turns the same list into inbox rows.
 */
final class MessageSyncMapper implements Function
{
    final InboxRepository repository;
    final boolean save;
    final boolean replace;

    MessageSyncMapper(InboxRepository repository, boolean replace)
    {
        this.repository = repository;
        // save is always true here, so the store write always runs.
        this.save = true;
        this.replace = replace;
    }

    @Override
    public final Object apply(Object obj)
    {
        obj = (InboxResult)obj;
        if (save)
        {
            Object obj1 = new MessageListResponse();
            ((MessageListResponse) (obj1)).status = 0;
            ((MessageListResponse) (obj1)).message = "";
            List list = ((InboxResult) (obj)).fetchedMessages;
            ArrayList arraylist = new ArrayList();
            Iterator iterator = list.iterator();
            while (iterator.hasNext())
            {
                Object obj2 = (Message)iterator.next();
                // Flags are set on fresh copies, so the rows built at the end keep the original
                // sent values.
                Message message = new Message(((Message) (obj2)).id, ((Message) (obj2)).msgType, ((Message) (obj2)).status, ((Message) (obj2)).productId, ((Message) (obj2)).msgBody, ((Message) (obj2)).msgResponse, ((Message) (obj2)).time);
                message.productType = ((Message) (obj2)).productType;
                // only type 1 messages keep their seen state in the stored copy
                if (message.msgType == 1)
                    message.sent = ((Message) (obj2)).sent;
                else
                    message.sent = true;
                // Every stored copy has failed set to true.
                message.failed = true;
                arraylist.add(message);
            }
            ((MessageListResponse) (obj1)).data = arraylist;
            // replace picks replaceMessage over updateMessage; both get the same list and 12.
            if (replace)
                repository.messageStore.replaceMessage(((MessageListResponse) (obj1)), 12);
            else
                repository.messageStore.updateMessage(((MessageListResponse) (obj1)), 12);
        }
        return Observable.just(InboxRepository.createMessageItems(((InboxResult) (obj)).fetchedMessages));
    }
}
