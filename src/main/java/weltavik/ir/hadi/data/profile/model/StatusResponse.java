/*
 * Holds a reply that carries only a numeric status and a message, such as the one submitPresenter
 * returns.
 */
package weltavik.ir.hadi.data.profile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class StatusResponse {

    @Expose
    @SerializedName("status")
    public int status;

    @Expose @SerializedName("message") public String message;
}
