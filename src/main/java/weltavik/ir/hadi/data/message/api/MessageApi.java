package weltavik.ir.hadi.data.message.api;

import a.b.h_2;

import weltavik.ir.hadi.data.message.model.MessageListResponse;

import c.c.c_2;
import c.c.e;
import c.c.f;
import c.c.o;
import c.c.t;

public interface MessageApi {
    /**
     * from_date is passed as a string query value alongside the device and token.
     */
    @f(a = "rpsapi_get_message_list")
    h_2<MessageListResponse> getMessageList(@t(a = "device_id")
                                                    String deviceId,
                                            @t(a = "api_token")
                                                    String apiToken,
                                            @t(a = "from_date")
                                                    String fromDate);

    /**
     * Every field is sent as a string, including product_id and message_type, and the reply uses
     * the same list response as a fetch.
     */
    @o(a = "rpsapi_submit_message")
    @e
    h_2<MessageListResponse> submitMessage(@c_2(a = "device_id")
                                                   String deviceId,
                                           @c_2(a = "api_token")
                                                   String apiToken,
                                           @c_2(a = "product_id")
                                                   String productId,
                                           @c_2(a = "msg_body")
                                                   String msgBody,
                                           @c_2(a = "message_type")
                                                   String messageType);
}
