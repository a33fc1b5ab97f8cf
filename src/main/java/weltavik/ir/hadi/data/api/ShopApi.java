package weltavik.ir.hadi.data.api;

import a.b.h_2;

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

    /**
     * device_id and api_token travel in the query string on every authenticated GET.
     */
    @GET(value = "rpsapi_product_list")
    h_2<ProductListResponse> getProducts(@Query(value = "device_id") String androidId, @Query(value = "api_token") String token);

    @GET(value = "rpsapi_get_product")
    h_2<ProductListResponse> getProduct(@Query(value = "device_id") String androidId, @Query(value = "api_token") String token, @Query(value = "product_id") int productId);

    /**
     * Retrofit sends one items[] field per list entry, so an empty list sends no items at all.
     */
    @FormUrlEncoded
    @POST(value = "rpsapi_order")
    h_2<OrderResponse> placeOrder(@Field(value = "device_id") String androidId, @Field(value = "api_token") String token, @Field(value = "items[]") ArrayList<String> productIds);

    @Streaming
    @GET
    h_2<Response<ResponseBody>> fetchUrl(@Url String url);

    @GET
    h_2<Response<ResponseBody>> fetchUrlRaw(@Url String url);

    @GET(value = "rpsapi_quiz_list")
    h_2<QuizListResponse> getQuizzes(@Query(value = "device_id") String androidId, @Query(value = "api_token") String token);

    @GET(value = "rpsapi_get_quiz")
    h_2<QuizListResponse> getQuiz(@Query(value = "device_id") String androidId, @Query(value = "api_token") String token, @Query(value = "product_id") int productId);

    @Multipart
    @POST(value = "rpsapi_quiz_answer")
    h_2<QuizAnswerResponse> submitQuizAnswer(@Part(value = "device_id") RequestBody androidId, @Part(value = "api_token") RequestBody token, @Part(value = "product_id") int productId, @Part(value = "answer_text") RequestBody answerText, @Part MultipartBody.Part filePart);

    @GET(value = "rpsapi_get_user_products")
    h_2<UserProductsResponse> getUserProducts(@Query(value = "device_id") String androidId, @Query(value = "api_token") String token);

}
