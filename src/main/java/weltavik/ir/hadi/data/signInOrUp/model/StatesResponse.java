/*
 * Carries the list of states with a status and a message, plus a base_state string from the
 * server; StateLocalSource fills every field except baseState.
 */
package weltavik.ir.hadi.data.signInOrUp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class StatesResponse {
    @Expose @SerializedName("status") public int status;
    @Expose @SerializedName("message") public String message;
    @Expose @SerializedName("base_state") public String baseState;
    @Expose @SerializedName("data") public List<State> states;
}
