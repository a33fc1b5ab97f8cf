/*
 * Maps a fetched message response to an observable emitting its data list once, so flatMap gives
 * the zip a plain list of messages.
 */
package weltavik.ir.hadi.inbox;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import weltavik.ir.hadi.data.message.model.MessageListResponse;

final class MessageListExtractor implements Function
{
    final InboxRepository repository;

    MessageListExtractor(InboxRepository repository)
    {
        this.repository = repository;
    }

    @Override
    public final Object apply(Object response)
    {
        return Observable.just(((MessageListResponse)response).data);
    }
}
