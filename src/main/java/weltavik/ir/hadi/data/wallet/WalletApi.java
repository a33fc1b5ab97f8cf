package weltavik.ir.hadi.data.wallet;

import a.b.h_2;

import weltavik.ir.hadi.data.model.AmountResponse;
import weltavik.ir.hadi.data.wallet.model.BonusResponse;
import weltavik.ir.hadi.data.wallet.model.ChargeListResponse;
import weltavik.ir.hadi.data.wallet.model.PaymentResponse;

import c.c.e;
import c.c.f;
import c.c.o;
import c.c.t;

public interface WalletApi {
    @o(a = "rpsapi_payment_request")
    @e
    h_2<PaymentResponse> requestPayment(@c.c.c_2(a = "device_id")
                                                String deviceId,
                                        @c.c.c_2(a = "api_token")
                                                String apiToken,
                                        @c.c.c_2(a = "amount")
                                                String amount);

    /**
     * Uses the same endpoint as requestPayment but adds a charge_id field. Both send amount as a
     * string.
     */
    @o(a = "rpsapi_payment_request")
    @e
    h_2<PaymentResponse> requestPaymentWithCharge(@c.c.c_2(a = "device_id")
                                                          String deviceId,
                                                  @c.c.c_2(a = "api_token")
                                                          String apiToken,
                                                  @c.c.c_2(a = "amount")
                                                          String amount,
                                                  @c.c.c_2(a = "charge_id")
                                                          String chargeId);

    @f(a = "rpsapi_get_chargeList")
    h_2<ChargeListResponse> getChargeList(@t(a = "device_id")
                                                  String deviceId,
                                          @t(a = "api_token")
                                                  String apiToken);

    @f(a = "rpsapi_get_cash")
    h_2<AmountResponse> getCash(@t(a = "device_id")
                                        String deviceId,
                                @t(a = "api_token")
                                        String apiToken);

    /**
     * The bonus code is sent with the device and token fields, and the reply is a BonusResponse.
     */
    @o(a = "rpsapi_set_bonus")
    @e
    h_2<BonusResponse> setBonus(@c.c.c_2(a = "device_id")
                                        String deviceId,
                                @c.c.c_2(a = "api_token")
                                        String apiToken,
                                @c.c.c_2(a = "bonus_code")
                                        String bonusCode);

    /**
     * cart_price is sent as a string, and this read shares BonusResponse with setBonus.
     */
    @f(a = "rpsapi_get_bonus")
    h_2<BonusResponse> getBonus(@t(a = "device_id")
                                        String deviceId,
                                @t(a = "api_token")
                                        String apiToken,
                                @t(a = "cart_price")
                                        String cartPrice);
}
