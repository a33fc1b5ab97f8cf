package weltavik.ir.hadi.productShow.quiz;

import a.b.d.f;
import a.b.h_2;
import a.b.k;

import weltavik.ir.hadi.data.model.QuizListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a quiz list response into [fileUrl, fileName] or into an error naming the status code.
 */
final class QuizManager$3 implements f {
    final QuizManager manager;

    QuizManager$3(QuizManager manager) {
        this.manager = manager;
    }

    @Override
    public Object a(Object o) {
        return parseQuizResponse((QuizListResponse) o);
    }

    private static k<List<String>> parseQuizResponse(QuizListResponse quizListResponse) {

        if (quizListResponse.status == 1 && QuizManager.isNotExpired(quizListResponse)) {
            List<String> data = new ArrayList<>();
            try {
                // Index 0 holds the URL and index 1 the file name.
                data.add(quizListResponse.data.get(0).fileUrl);
                data.add(quizListResponse.data.get(0).fileName);
            } catch (Exception e) {
            }
            return h_2.a(data);

        } else if (quizListResponse.status == -1) {
            return h_2.a(new Throwable("-1 authentication error "));
        } else if (quizListResponse.status == -2) {
            return h_2.a(new Throwable("-2 quiz/product id error "));

        } else if (quizListResponse.status == -3) {
            return h_2.a(new Throwable("-3 yes not yet prepared error " + quizListResponse.message));
        } else if (quizListResponse.status == -4) {
            return h_2.a(new Throwable("-4 can't save data error "));
        }

        // Any other status ends here, including status 1 when the quiz is expired.
        return h_2.a(new Throwable("-7 unknown  error "));
    }
}
