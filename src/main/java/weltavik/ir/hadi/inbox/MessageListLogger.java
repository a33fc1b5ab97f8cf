/*
 * Unwraps the stored message response into a single-emission observable of its data list, the
 * stored side of the message zip; the loop walks that list first, so data must be non-null.
 */
package weltavik.ir.hadi.inbox;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import weltavik.ir.hadi.data.message.model.Message;
import weltavik.ir.hadi.data.message.model.MessageListResponse;

final class MessageListLogger implements Function
{
    final InboxRepository repository;

    MessageListLogger(InboxRepository repository)
    {
        this.repository = repository;
    }

    @Override
    public final Object apply(Object input)
    {
        MessageListResponse response = (MessageListResponse)input;
        for (Message message : response.data)
            (new StringBuilder("getMessages apply:  id of message ")).append(message.id).toString();
        return Observable.just(response.data);
    }
}
