/*
 * Wraps the API settings reply: a status, a message and the ApiSettings object that Gson reads
 * from the data key.
 */
package weltavik.ir.hadi.data.signInOrUp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ApiSettingsResponse {

    @Expose @SerializedName("status")
    public int status;

    @Expose @SerializedName("message") public String message;

    @Expose @SerializedName("data") public ApiSettings settings;
}
