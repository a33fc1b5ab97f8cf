/*
 * Loads subscription data as RxJava Observables, each started by a connectivity check. loadAll
 * joins the charge list, the wallet cash and the profile into one SubscriptionBundle.
 * loadSubscriptions requests a payment for a single id. Both methods send the device id and
 * sign-in token taken from the context, and both fail with the same "-6 network problem" Throwable
 * when offline.
 */
package weltavik.ir.hadi.subscrition;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.model.AmountResponse;
import weltavik.ir.hadi.data.profile.model.ProfileResponse;
import weltavik.ir.hadi.data.profile.source.ProfileRepository;
import weltavik.ir.hadi.data.wallet.WalletApi;
import weltavik.ir.hadi.data.wallet.model.CategoryListResponse;
import weltavik.ir.hadi.data.wallet.model.PaymentResponse;
import weltavik.ir.hadi.data.wallet.repo.WalletRepository;
import weltavik.ir.hadi.data.wallet.repo.api.CashService;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.NetworkChecker;

import android.content.Context;

public final class SubscriptionRepository {

    Injector injector;
    Context context;
    WalletRepository walletRepository;
    final ProfileRepository profileRepository;

    public SubscriptionRepository(Context context) {
        this.context = context;
        profileRepository = new ProfileRepository(context);

        // The field has no initializer, so on construction this branch always runs and builds the
        // injector from a ContextHolder that wraps the context.
        if (injector == null) {
            final DataSourceInjector.Builder builder = new DataSourceInjector.Builder();
            builder.contextHolder = new ContextHolder(this.context);
            if (builder.contextHolder == null) {
                throw new IllegalStateException(ContextHolder.class.getCanonicalName() + " must be set");
            }
            injector = new DataSourceInjector(builder);
        }
        // This runs last, so the injector receives an instance whose context and profile
        // repository are already set.
        injector.inject(this);
    }

    final Observable<PaymentResponse> loadSubscriptions(final String subscriptionId) {

        // The device id and token are read when the Observable is built, not when it is
        // subscribed. A sign-in that happens after this call is not seen by this stream.
        final String deviceId = AppUtils.getDeviceId(context);
        final String token = AppUtils.getSignInToken(context);

        // The connectivity result is turned into an Observable, and its Boolean chooses what
        // follows: true issues the payment request, false fails with a Throwable whose message
        // starts with -6.
        return NetworkChecker.observeInternetAccess()
                .toObservable()
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object aBoolean) {
                        return (Boolean) aBoolean ? ServiceGenerator.createService(WalletApi.class).requestPayment(deviceId, token, subscriptionId) : Observable.error(new Throwable("-6 network problem"));
                    }
                });
    }

    final Observable<SubscriptionBundle> loadAll() {

        return NetworkChecker.observeInternetAccess()
                .toObservable()
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object aBoolean) {
                        // Unlike loadSubscriptions, the device id and token here are read inside
                        // the flatMap, that is, when the connectivity check emits.
                        if ((Boolean) aBoolean) {

                            final Observable<CategoryListResponse> subscriptions = ServiceGenerator.createService(WalletApi.class).getChargeList(
                                    AppUtils.getDeviceId(context),
                                    AppUtils.getSignInToken(context)
                            );

                            final Observable<AmountResponse> cash = CashService.fetchCash(
                                    AppUtils.getDeviceId(context),
                                    AppUtils.getSignInToken(context)
                            );

                            final Observable<ProfileResponse> cart = ProfileRepository.getProfile(
                                    AppUtils.getDeviceId(context),
                                    AppUtils.getSignInToken(context)
                            );

                            // zip pairs the nth emission of each of the three sources into one
                            // bundle. If any source errors, the combined stream errors. It
                            // completes once the shortest source completes.
                            return Observable.zip(subscriptions, cash, cart, new Function3() {
                                @Override
                                public Object apply(Object subscriptions, Object wallet, Object cart) {
                                    return new SubscriptionBundle((CategoryListResponse) subscriptions, (AmountResponse) wallet, (ProfileResponse) cart);
                                }
                            });

                        } else {
                            // This uses the same message as loadSubscriptions, so subscribers can
                            // treat both offline failures alike.
                            return Observable.error(new Throwable("-6 network problem"));
                        }
                    }
                });


    }


}
