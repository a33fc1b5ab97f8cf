package weltavik.ir.hadi.data.message.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.ArrayList;
import java.util.List;

public final class MessageListResponse {
    @c_2(a = "data")
    @a_2
    public List<Message> data;
    @c_2(a = "message")
    @a_2
    public String message;
    @c_2(a = "status")
    @a_2
    public int status;

    /**
     * A reply with no data key keeps this empty list rather than null.
     */
    public MessageListResponse() {
        this.data = new ArrayList();
    }
}
