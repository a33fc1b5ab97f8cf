/*
 * Turns a failed quiz fetch into a response with status -9, the error's text and an empty data
 * list, so the quiz zip goes on with no fetched quizzes instead of ending in an error.
 */
package weltavik.ir.hadi.inbox;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import weltavik.ir.hadi.data.model.QuizListResponse;

import java.util.ArrayList;

final class QuizErrorMapper implements Function
{
    final InboxRepository repository;

    QuizErrorMapper(InboxRepository repository)
    {
        this.repository = repository;
    }

    @Override
    public final Object apply(Object error)
    {
        QuizListResponse quizlistresponse = new QuizListResponse();
        quizlistresponse.status = -9;
        quizlistresponse.message = error.toString();
        quizlistresponse.data = new ArrayList();
        return Observable.just(quizlistresponse);
    }
}
