/*
 * Retrofit declarations for the wallet endpoints: payment requests, charge list, cash balance, and
 * setting or checking a bonus. Every call sends device_id and api_token. POST calls are
 * form-encoded and GET calls use query parameters. Every parameter is a String, so callers format
 * amounts and codes themselves. Each method returns an RxJava Observable of the parsed response.
 */
package weltavik.ir.hadi.data.wallet;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.model.AmountResponse;
import weltavik.ir.hadi.data.wallet.model.BonusResponse;
import weltavik.ir.hadi.data.wallet.model.CategoryListResponse;
import weltavik.ir.hadi.data.wallet.model.PaymentResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WalletApi {
    /**
     * Posts only the amount.
     */
    @POST("rpsapi_payment_request")
    @FormUrlEncoded
    Observable<PaymentResponse> requestPayment(@Field("device_id")
                                                String deviceId,
                                        @Field("api_token")
                                                String apiToken,
                                        @Field("amount")
                                                String amount);

    /**
     * Posts to the same endpoint as requestPayment, with charge_id added as a form field alongside
     * the amount.
     */
    @POST("rpsapi_payment_request")
    @FormUrlEncoded
    Observable<PaymentResponse> requestPaymentWithCharge(@Field("device_id")
                                                          String deviceId,
                                                  @Field("api_token")
                                                          String apiToken,
                                                  @Field("amount")
                                                          String amount,
                                                  @Field("charge_id")
                                                          String chargeId);

    /**
     * Fetches the charge list into a CategoryListResponse.
     */
    @GET("rpsapi_get_chargeList")
    Observable<CategoryListResponse> getChargeList(@Query("device_id")
                                                  String deviceId,
                                          @Query("api_token")
                                                  String apiToken);

    /**
     * Reads the wallet balance into an AmountResponse.
     */
    @GET("rpsapi_get_cash")
    Observable<AmountResponse> getCash(@Query("device_id")
                                        String deviceId,
                                @Query("api_token")
                                        String apiToken);

    /**
     * Submits a bonus code and returns the result as a BonusResponse.
     */
    @POST("rpsapi_set_bonus")
    @FormUrlEncoded
    Observable<BonusResponse> setBonus(@Field("device_id")
                                        String deviceId,
                                @Field("api_token")
                                        String apiToken,
                                @Field("bonus_code")
                                        String bonusCode);

    /**
     * Looks up a bonus for a given cart price, sent as a query value, using the same BonusResponse
     * model as setBonus.
     */
    @GET("rpsapi_get_bonus")
    Observable<BonusResponse> getBonus(@Query("device_id")
                                        String deviceId,
                                @Query("api_token")
                                        String apiToken,
                                @Query("cart_price")
                                        String cartPrice);
}
