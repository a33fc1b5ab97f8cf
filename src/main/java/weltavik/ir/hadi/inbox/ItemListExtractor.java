/*
 * Maps a product response to an observable emitting its data list once, for use in flatMap when
 * loading products for row subtitles.
 */
package weltavik.ir.hadi.inbox;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import weltavik.ir.hadi.data.model.ProductListResponse;

final class ItemListExtractor implements Function
{
    final InboxRepository repository;

    ItemListExtractor(InboxRepository repository)
    {
        this.repository = repository;
    }

    @Override
    public final Object apply(Object response)
    {
        return Observable.just(((ProductListResponse)response).data);
    }
}
