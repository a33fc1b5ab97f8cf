/*
 * Gson shape of the quiz-answer upload reply, keeping only the quiz id inside its data object.
 */
package weltavik.ir.hadi.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class QuizAnswerResponse {

    @Expose
    @SerializedName(value = "data")
    public QuizAnswerData data;

    public final class QuizAnswerData {

        @Expose
        @SerializedName(value = "quiz_id")
        public String quizId;
    }


}
