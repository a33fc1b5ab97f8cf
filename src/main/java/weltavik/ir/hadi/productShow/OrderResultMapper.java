/*
 * Sits in the purchase chain between the order request and the download. Only a success status
 * continues, into the model's fetchVideo with the same progress listener, so the download after a
 * purchase reports through the listener the caller supplied. Every other status ends the chain
 * with an error instead of a value.
 */
package weltavik.ir.hadi.productShow;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.ProgressListener;
import weltavik.ir.hadi.data.model.OrderResponse;

/**
 * Maps an order result to the next step. Status "1" fetches the video for the first ordered
 * product. Other codes become errors whose message starts with the code, because later steps match
 * on that text.
 */
final class OrderResultMapper implements Function {
    final ProductShowViewModel model;

    final ProgressListener listener;

    OrderResultMapper(ProductShowViewModel model, ProgressListener listener)  {
        this.model = model; this.listener = listener;
    }

    @Override
    public final Object apply(Object o) {
        OrderResponse orderResponse = (OrderResponse) o;
        // status is a String here, unlike the int status in ProductListResponse.
        if(orderResponse.status.equalsIgnoreCase("1")){
            // Only the first order's product is fetched, even if the reply lists several orders.
            return this.model.fetchVideo(orderResponse.data.orders.get(0).productId,this.listener);
        } else if (orderResponse.status.equalsIgnoreCase("-2")) {
            return Observable.error(new Throwable("-2 no money"));
        } else if (orderResponse.status.equalsIgnoreCase("-1")) {
            return Observable.error(new Throwable("-1 auth error"));
        } else if (orderResponse.status.equalsIgnoreCase("2")) {
            return Observable.error(new Throwable("2 not owner"));
        } else if (orderResponse.status.equalsIgnoreCase("-3")) {
            return Observable.error(new Throwable("-3 nothing to purchase"));
        }    else {
            // The text carries the raw status and server message. Since it matches none of the
            // known codes, ProductShowFragment.showError falls back to its unknown-problem toast
            // for it.
            return Observable.error(new Throwable("error , can't determine source of error " + orderResponse.status + " mesage " + orderResponse.message));
        }
    }
}
