/*
 * Turns a failed message fetch into a response with status -9, the error's text and an empty data
 * list, so the zip goes on with no fetched messages and the stream does not end in an error.
 */
package weltavik.ir.hadi.inbox;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import weltavik.ir.hadi.data.message.model.MessageListResponse;

import java.util.ArrayList;

final class MessageErrorMapper implements Function
{
    final InboxRepository repository;

    MessageErrorMapper(InboxRepository repository)
    {
        this.repository = repository;
    }

    @Override
    public final Object apply(Object error)
    {
        MessageListResponse messagelistresponse = new MessageListResponse();
        messagelistresponse.status = -9;
        messagelistresponse.message = error.toString();
        messagelistresponse.data = new ArrayList();
        return Observable.just(messagelistresponse);
    }
}
