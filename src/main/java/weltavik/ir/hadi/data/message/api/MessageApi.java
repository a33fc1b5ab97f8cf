/*
 * Retrofit declarations for the two message endpoints, each returning an RxJava Observable of
 * MessageListResponse. Both calls identify the caller by device_id and api_token.
 */
package weltavik.ir.hadi.data.message.api;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.message.model.MessageListResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MessageApi {
    /**
     * GET with all values sent as query parameters; from_date is passed through as a string, so
     * its format is left to the caller.
     */
    @GET("rpsapi_get_message_list")
    Observable<MessageListResponse> getMessageList(@Query("device_id")
                                                    String deviceId,
                                            @Query("api_token")
                                                    String apiToken,
                                            @Query("from_date")
                                                    String fromDate);

    /**
     * Form-encoded POST; the product, body and type are all sent as strings, and the response has
     * the same list envelope as the listing call.
     */
    @POST("rpsapi_submit_message")
    @FormUrlEncoded
    Observable<MessageListResponse> submitMessage(@Field("device_id")
                                                   String deviceId,
                                           @Field("api_token")
                                                   String apiToken,
                                           @Field("product_id")
                                                   String productId,
                                           @Field("msg_body")
                                                   String msgBody,
                                           @Field("message_type")
                                                   String messageType);
}
