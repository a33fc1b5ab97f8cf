/*
 * Maps a quiz list response, as a flatMap step, either to a list of answer texts or to an error.
 * Status 1 with an unexpired quiz is the only success path. Statuses -1 to -4 each get their own
 * error text prefixed with the code, and anything else falls through to -7.
 */
package weltavik.ir.hadi.productShow.quiz;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.model.QuizListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a quiz list response into [answer, teacher opinion] or into an error naming the status code.
 */
final class QuizAnswerMapper implements Function {
    final QuizManager manager;

    QuizAnswerMapper(QuizManager manager) {
        this.manager = manager;
    }

    @Override
    public Object apply(Object response) {
        // The cast assumes the upstream emits a QuizListResponse.
        return parseQuizResponse((QuizListResponse) response);
    }

    private static ObservableSource<List<String>> parseQuizResponse(QuizListResponse quizListResponse) {

        if (quizListResponse.status == 1 && QuizManager.isNotExpired(quizListResponse)) {
            // If data has no first item, the exception is caught and an empty list is still
            // emitted as a success, so consumers may receive zero items instead of two.
            List<String> data = new ArrayList<>();
            try {
                // Index 0 holds the user's answer and index 1 the teacher's opinion.
                data.add(quizListResponse.data.get(0).userAnswer);
                data.add(quizListResponse.data.get(0).adminText);
            } catch (Exception e) {
            }
            return Observable.just(data);

        } else if (quizListResponse.status == -1) {
            return Observable.error(new Throwable("-1 authentication error "));
        } else if (quizListResponse.status == -2) {
            return Observable.error(new Throwable("-2 quiz/product id error "));

        } else if (quizListResponse.status == -3) {
            // Only the -3 error appends the server's message, so its text ends with that message
            // rather than with a space.
            return Observable.error(new Throwable("-3 yes not yet prepared error " + quizListResponse.message));
        } else if (quizListResponse.status == -4) {
            return Observable.error(new Throwable("-4 can't save data error "));
        }

        // Any other status ends here, including status 1 when the quiz is expired.
        return Observable.error(new Throwable("-7 unknown  error "));
    }
}
