/*
 * Gson envelope shared by the message endpoints: a list under data, a text message and a numeric
 * status.
 */
package weltavik.ir.hadi.data.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class MessageListResponse {
    @SerializedName("data")
    @Expose
    public List<Message> data;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("status")
    @Expose
    public int status;

    public MessageListResponse() {
        // Starts with an empty list, so a response without data can still be iterated.
        this.data = new ArrayList();
    }
}
