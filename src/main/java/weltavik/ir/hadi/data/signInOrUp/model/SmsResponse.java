/*
 * Holds the reply to the SMS request: a numeric status and a message.
 */
package weltavik.ir.hadi.data.signInOrUp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class SmsResponse {
    @Expose @SerializedName("status") public int status;
    @Expose @SerializedName("message") public String message;
}
