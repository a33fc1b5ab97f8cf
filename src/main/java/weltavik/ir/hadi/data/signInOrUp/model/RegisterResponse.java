/*
 * Carries a registration reply: a numeric status and the RegisterData under the data key, with no
 * message field mapped.
 */
package weltavik.ir.hadi.data.signInOrUp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class RegisterResponse {
    @Expose @SerializedName("status") public int status;

    @Expose @SerializedName("data") public RegisterData data;

}
