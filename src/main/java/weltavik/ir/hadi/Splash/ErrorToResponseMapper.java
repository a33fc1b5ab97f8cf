/*
 * Turns a failed purchased-products request into an ordinary one-item stream, so the sync chain
 * still completes and the splash screen can move on.
 */
package weltavik.ir.hadi.Splash;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import weltavik.ir.hadi.data.model.UserProductsResponse;

final class ErrorToResponseMapper implements Function<Throwable, Observable<UserProductsResponse>> {

    final private SplashActivity activity;

    ErrorToResponseMapper(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public Observable<UserProductsResponse> apply(Throwable throwable) {
        UserProductsResponse response = new UserProductsResponse();
        // Status -9 marks a response built locally from an error, and the message keeps the
        // throwable's text after the "error : " prefix.
        response.status = -9;
        response.message = "error : " + throwable.toString();
        return Observable.just(response);
    }
}
