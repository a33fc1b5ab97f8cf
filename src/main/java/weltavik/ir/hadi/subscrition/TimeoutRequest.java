package weltavik.ir.hadi.subscrition;

import a.b.h_2;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.wallet.WalletApi;

import java.util.concurrent.TimeUnit;

/**
 * Maps the network check result to the charge payment request, or to the "-6 network problem"
 * error when offline.
 */
final class TimeoutRequest implements a.b.d.f {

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
    public Object a(Object aBoolean) {
        // number is sent as its decimal string, e.g. 5000 becomes "5000". The 15-second argument
        // applies only to the payment request, not to the offline error.
        return (Boolean) aBoolean ? (ServiceGenerator.createService(WalletApi.class).requestPaymentWithCharge(first, second, third, String.valueOf(number)).a(15L, TimeUnit.SECONDS)) : h_2.a(new Throwable("-6 network problem"));
    }
}
