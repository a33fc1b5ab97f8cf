/*
 * Gson shape of the quiz list and single-quiz replies: an integer status, a message and a list of
 * Quiz entries.
 */
package weltavik.ir.hadi.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class QuizListResponse {
    @Expose
    @SerializedName("status")
    public int status;
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName(value = "data")
    public List<Quiz> data;
}
