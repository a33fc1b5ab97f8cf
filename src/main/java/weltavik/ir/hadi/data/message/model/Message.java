package weltavik.ir.hadi.data.message.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

public final class Message {
    @c_2(a = "id")
    @a_2
    public int id;
    public boolean loading;
    @c_2(a = "msg_body")
    @a_2
    public String msgBody;
    @c_2(a = "msg_response")
    @a_2
    public String msgResponse;
    @c_2(a = "msg_type")
    @a_2
    public int msgType;
    public int position;
    @c_2(a = "product_id")
    @a_2
    public int productId;
    @c_2(a = "product_type")
    @a_2
    public int productType;
    public boolean sending;
    @c_2(a = "status")
    @a_2
    public int status;
    public boolean failed;
    public boolean sent;
    @c_2(a = "time")
    @a_2
    public String time;

    /**
     * A null msgBody or msgResponse argument overwrites the empty-string defaults set just above.
     */
    public Message(int id, int msgType, int status, int productId, String msgBody, String msgResponse, String time) {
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
     * Gson uses this constructor, so msgBody and msgResponse stay empty rather than null when the
     * JSON omits them.
     */
    public Message() {
        this.msgBody = "";
        this.msgResponse = "";
    }
}
