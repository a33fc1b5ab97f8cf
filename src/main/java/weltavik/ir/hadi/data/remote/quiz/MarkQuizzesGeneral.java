/*
 * An Rx Function that returns an ObservableSource, so it fits flatMap over quiz list responses. It
 * marks each quiz in place with generalType 1, then wraps the same response in a one-item
 * Observable.
 */
package weltavik.ir.hadi.data.remote.quiz;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.model.Quiz;
import weltavik.ir.hadi.data.model.QuizListResponse;

/**
 * Sets generalType 1 on every quiz and passes on the same response object.
 */
public final class MarkQuizzesGeneral implements Function {
    final QuizApi quizApi;

    public MarkQuizzesGeneral(QuizApi quizApi) {
        this.quizApi = quizApi;
    }

    private static ObservableSource<QuizListResponse> markQuizzesGeneral(
            QuizListResponse quizListResponse) {
        // A null list or entry throws inside the loop. The catch then passes the response on
        // unmarked or only partly marked.
        try {
            for (Quiz quiz : quizListResponse.data) {
                quiz.generalType = 1;
            }
            return Observable.just(quizListResponse);
        } catch (Exception e) {
            e.printStackTrace();
            return Observable.just(quizListResponse);
        }

    }

    @Override
    public final Object apply(Object obj) {
        // The raw Function casts its input, so any other type throws ClassCastException inside the
        // stream.
        return markQuizzesGeneral((QuizListResponse) obj);
    }
}
