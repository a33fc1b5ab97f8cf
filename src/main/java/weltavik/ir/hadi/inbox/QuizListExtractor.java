/*
 * Maps the fetched quiz response to an observable emitting its data list once, the fetched side of
 * the quiz zip.
 */
package weltavik.ir.hadi.inbox;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import weltavik.ir.hadi.data.model.QuizListResponse;

final class QuizListExtractor implements Function
{
    final InboxRepository repository;

    QuizListExtractor(InboxRepository repository)
    {
        this.repository = repository;
    }

    @Override
    public final Object apply(Object response)
    {
        return Observable.just(((QuizListResponse)response).data);
    }
}
