/*
 * Holds the data part of a registration reply, which is the api_token.
 */
package weltavik.ir.hadi.data.signInOrUp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class RegisterData {
    @Expose
    @SerializedName("api_token")
    public String apiToken;
}
