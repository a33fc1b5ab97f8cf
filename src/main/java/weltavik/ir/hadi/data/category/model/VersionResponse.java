/*
 * Gson model for the version calls; status, message and data are all read as strings, unlike the
 * integer status of the other responses.
 */
package weltavik.ir.hadi.data.category.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class VersionResponse {

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("data")
    public String data;
}
