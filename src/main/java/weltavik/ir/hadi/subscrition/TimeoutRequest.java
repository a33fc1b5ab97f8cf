/*
 * An RxJava function meant to follow a connectivity check. Given true, it sends a charge-payment
 * request built from three stored strings and a number, and the request fails with a
 * TimeoutException if no item arrives within 15 seconds. Given false, it returns an error stream
 * with the -6 network message.
 */
package weltavik.ir.hadi.subscrition;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.wallet.WalletApi;
import weltavik.ir.hadi.data.wallet.model.PaymentResponse;

import java.util.concurrent.TimeUnit;

final class TimeoutRequest implements Function<Object, Observable<PaymentResponse>> {

    final SubscriptionRepository repository;
    final String first;
    final String second;
    final String third;
    final int number;

    TimeoutRequest(SubscriptionRepository repository, String first, String second, String third, int number){
        this.repository = repository;
        this.first = first;
        this.second = second;
        this.third = third;
        this.number = number;
    }

    @Override
    public Observable<PaymentResponse> apply(Object aBoolean) {
        // The number is sent as text, so 5 becomes "5". The 15-second timeout also covers the gap
        // between emissions, not only the first one. An input that is not a Boolean throws
        // ClassCastException.
        return (Boolean) aBoolean ? (ServiceGenerator.createService(WalletApi.class).requestPaymentWithCharge(first, second, third, String.valueOf(number)).timeout(15L, TimeUnit.SECONDS)) : Observable.<PaymentResponse>error(new Throwable("-6 network problem"));
    }
}
