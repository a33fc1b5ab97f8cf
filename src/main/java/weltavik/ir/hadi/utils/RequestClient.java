/*
 * A lazily created singleton that hands out the network check as an Observable, so callers can
 * chain their request onto it.
 */
package weltavik.ir.hadi.utils;

import io.reactivex.Observable;

/**
 * Starts a request chain with the network check, so the request itself can follow with flatMap
 * and decide on the check's result.
 */
public final class RequestClient {

    private static RequestClient instance;

    private RequestClient() {
    }

    /**
     * Synchronized so that two threads calling at first use still share one instance.
     */
    public static synchronized RequestClient getInstance() {
        if (instance == null) {
            instance = new RequestClient();
        }
        return instance;
    }

    /**
     * Emits true when the internet is reachable and false otherwise, never an error.
     */
    public Observable<Boolean> createRequest() {
        // Converting the Single to an Observable lets flatMap switch to an Observable request.
        return NetworkChecker.observeInternetAccess().toObservable();
    }
}
