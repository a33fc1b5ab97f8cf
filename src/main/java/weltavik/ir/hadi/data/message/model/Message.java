/*
 * Gson model for one message. Annotated fields map JSON keys such as msg_body and product_id. The
 * loading, sending, failed, sent and position fields carry no annotations, so a Gson set to
 * require @Expose neither reads nor writes them.
 */
package weltavik.ir.hadi.data.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Message {
    @SerializedName("id")
    @Expose
    public int id;
    public boolean loading;
    @SerializedName("msg_body")
    @Expose
    public String msgBody;
    @SerializedName("msg_response")
    @Expose
    public String msgResponse;
    @SerializedName("msg_type")
    @Expose
    public int msgType;
    public int position;
    @SerializedName("product_id")
    @Expose
    public int productId;
    @SerializedName("product_type")
    @Expose
    public int productType;
    public boolean sending;
    @SerializedName("status")
    @Expose
    public int status;
    public boolean failed;
    public boolean sent;
    @SerializedName("time")
    @Expose
    public String time;

    public Message(int id, int msgType, int status, int productId, String msgBody, String msgResponse, String time) {
        // These empty defaults are overwritten just below, so a null argument still leaves the
        // field null.
        this.msgBody = "";
        this.msgResponse = "";
        this.id = id;
        this.msgType = msgType;
        this.status = status;
        this.productId = productId;
        this.msgBody = msgBody;
        this.msgResponse = msgResponse;
        this.time = time;
    }

    /**
     * With this constructor, body and response start as empty strings until JSON or a caller sets
     * them.
     */
    public Message() {
        this.msgBody = "";
        this.msgResponse = "";
    }
}
