/*
 * Declares a Retrofit service whose methods each map to one HTTP endpoint and emit the parsed
 * reply through an RxJava Observable. Most calls identify the caller with a device id and an api
 * token. The GET calls send these as query parameters, the order call sends them as form fields,
 * and the answer upload sends them as multipart parts. The replies are parsed into the model
 * classes under data.model. Two methods take a full URL instead of a relative path and hand back
 * the raw response body.
 */
package weltavik.ir.hadi.data.api;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.model.OrderResponse;
import weltavik.ir.hadi.data.model.ProductListResponse;
import weltavik.ir.hadi.data.model.QuizAnswerResponse;
import weltavik.ir.hadi.data.model.QuizListResponse;
import weltavik.ir.hadi.data.model.UserProductsResponse;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface ShopApi {

    @GET(value = "rpsapi_product_list")
    Observable<ProductListResponse> getProducts(@Query(value = "device_id") String androidId, @Query(value = "api_token") String token);

    /**
     * Takes one product id but parses into the same list wrapper as getProducts, so the product
     * arrives as an element of data.
     */
    @GET(value = "rpsapi_get_product")
    Observable<ProductListResponse> getProduct(@Query(value = "device_id") String androidId, @Query(value = "api_token") String token, @Query(value = "product_id") int productId);

    /**
     * Form-encoded, so Retrofit sends the Iterable productIds as one repeated "items[]" field per
     * element; an empty list sends no items field at all.
     */
    @FormUrlEncoded
    @POST(value = "rpsapi_order")
    Observable<OrderResponse> placeOrder(@Field(value = "device_id") String androidId, @Field(value = "api_token") String token, @Field(value = "items[]") ArrayList<String> productIds);

    @Streaming
    @GET
    Observable<Response<ResponseBody>> fetchUrl(@Url String url);

    @GET
    Observable<Response<ResponseBody>> fetchUrlRaw(@Url String url);

    @GET(value = "rpsapi_quiz_list")
    Observable<QuizListResponse> getQuizzes(@Query(value = "device_id") String androidId, @Query(value = "api_token") String token);

    @GET(value = "rpsapi_get_quiz")
    Observable<QuizListResponse> getQuiz(@Query(value = "device_id") String androidId, @Query(value = "api_token") String token, @Query(value = "product_id") int productId);

    @Multipart
    @POST(value = "rpsapi_quiz_answer")
    Observable<QuizAnswerResponse> submitQuizAnswer(@Part(value = "device_id") RequestBody androidId, @Part(value = "api_token") RequestBody token, @Part(value = "product_id") int productId, @Part(value = "answer_text") RequestBody answerText, @Part MultipartBody.Part filePart);

    @GET(value = "rpsapi_get_user_products")
    Observable<UserProductsResponse> getUserProducts(@Query(value = "device_id") String androidId, @Query(value = "api_token") String token);

}
