package weltavik.ir.hadi.data.remote.quiz;

import a.b.d.f;
import a.b.h_2;
import a.b.k;

import weltavik.ir.hadi.data.model.Quiz;
import weltavik.ir.hadi.data.model.QuizListResponse;

/**
 * Sets generalType 1 on every quiz and passes on the same response object.
 */
public final class QuizApi$1 implements f {
    final QuizApi quizApi;

    public QuizApi$1(QuizApi quizApi) {
        this.quizApi = quizApi;
    }

    private static k<QuizListResponse> markQuizzesGeneral(
            QuizListResponse quizListResponse) {
        // A null list or entry throws inside the loop. The catch then passes the response on
        // unmarked or only partly marked.
        try {
            for (Quiz quiz : quizListResponse.quizzes) {
                quiz.generalType = 1;
            }
            return h_2.a(quizListResponse);
        } catch (Exception e) {
            e.printStackTrace();
            return h_2.a(quizListResponse);
        }

    }

    @Override
    public final Object a(Object obj) {
        return markQuizzesGeneral((QuizListResponse) obj);
    }
}
