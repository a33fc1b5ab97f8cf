/*
 * Builds calls to the ShopApi service, creating a new client through ServiceGenerator on every
 * call and returning its Observable unchanged. uploadAnswer packs the quiz answer and a local file
 * into multipart parts. The other three methods pass token and mobile straight through to the
 * product, order and user-product endpoints.
 */
package weltavik.ir.hadi.data.remote.quiz;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.api.ShopApi;
import weltavik.ir.hadi.data.model.OrderResponse;
import weltavik.ir.hadi.data.model.ProductListResponse;
import weltavik.ir.hadi.data.model.QuizAnswerResponse;
import weltavik.ir.hadi.data.model.UserProductsResponse;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class QuizApi {

    /**
     * Sends token, mobile and answer as text parts, quizId as a plain value, and the file at
     * fileUrl as the answer_file part under its own file name.
     */
    public static Observable<QuizAnswerResponse> uploadAnswer(Context context, String token, String mobile,
                                                       int quizId, String answer, String fileUrl) {
        File file = new File(fileUrl);
        Uri file_uri = Uri.fromFile(file);
        RequestBody requestFile;
        // The file's MIME type is looked up through the content resolver from its file Uri. If
        // that lookup or the parse throws, the part is labelled video/mp4 instead.
        try {
            requestFile =
                    RequestBody.create(
                            MediaType.parse(
                                    context.getContentResolver().getType(file_uri)),
                            file
                    );
        } catch (Exception ignore) {
            requestFile =
                    RequestBody.create(MediaType.parse("video/mp4"), file);
        }


        // getBytes() encodes the strings with the platform default charset.
        RequestBody bodyToken =
                RequestBody.create(
                        MediaType.parse("text"), token.getBytes());
        RequestBody bodyMobile =
                RequestBody.create(
                        MediaType.parse("text"), mobile.getBytes());
        RequestBody bodyAnswer =
                RequestBody.create(
                        MediaType.parse("text"), answer.getBytes());

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("answer_file", file.getName(), requestFile);
        return ServiceGenerator.createService(ShopApi.class).submitQuizAnswer(bodyToken, bodyMobile, quizId, bodyAnswer, body);
    }

    /**
     * Each call builds a new ShopApi client and forwards token and mobile to getProducts.
     */
    public static Observable<ProductListResponse> fetchProductInfo(String token, String mobile) {
        ShopApi apiClient = ServiceGenerator.createService(ShopApi.class);
        return apiClient.getProducts(token, mobile);
    }


    /**
     * Forwards mobile, token and the id list itself to placeOrder, with mobile before token,
     * unlike the other methods here.
     */
    public static Observable<OrderResponse> submitAnswers(String mobile, String token, ArrayList<String> list) {
        String codes = "";
        for (int i = 0; i < list.size(); i++) {
            codes = codes + list.get(i);
            if (i != list.size() - 1) {
                codes = codes + ",";
            }
        }
        ShopApi api = ServiceGenerator.createService(ShopApi.class);
        return api.placeOrder(mobile, token, list);
    }


    /**
     * Forwards token and mobile to getUserProducts and returns its UserProductsResponse stream.
     */
    public static Observable<UserProductsResponse> fetchQuizList(String token, String mobile) {
        ShopApi apiClient = ServiceGenerator.createService(ShopApi.class);
        return apiClient.getUserProducts(token, mobile);
    }

}
