/*
 * Sends an order through ShopApi. placeOrder builds the service via ServiceGenerator on every call
 * and returns its Observable unchanged, with no scheduler or error handling, so the subscriber
 * chooses the threads.
 */
package weltavik.ir.hadi.data.product.repository;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.api.ShopApi;
import weltavik.ir.hadi.data.model.OrderResponse;

import java.util.ArrayList;

/**
 * Buys the given offers with the user's wallet.
 */
public final class OrderRepository {

    /**
     * Each offer id is sent as one items[] field; the reply lists the products now owned.
     */
    public static Observable<OrderResponse> placeOrder(String deviceId, String token, ArrayList<String> offerIds) {
        return ServiceGenerator.createService(ShopApi.class).placeOrder(deviceId, token, offerIds);
    }
}
