/*
 * Adds progress reporting and a client name to OkHttp calls. ProgressInterceptor swaps each
 * response body for a ProgressResponseBody that reports to a listener. ClientNameInterceptor sets
 * the header by handing every call to ServiceGenerator.UserAgentInterceptor. Both implement
 * Interceptor, so either can be added to an OkHttpClient.
 */
package weltavik.ir.hadi.utils;

import weltavik.ir.hadi.data.ProgressListener;
import weltavik.ir.hadi.data.ProgressResponseBody;
import weltavik.ir.hadi.data.ServiceGenerator;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Holds the listener that download progress is reported to, and the interceptors of the client
 * that reports it.
 */
public final class ProgressHelper {

    /**
     * The interceptor below takes its own listener and never reads this field.
     */
    public final ProgressListener listener;

    public ProgressHelper(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Wraps every response body so that each read reports the bytes read so far to the listener.
     */
    public final class ProgressInterceptor implements Interceptor {

        private final ProgressListener progressListener;

        /**
         * ProgressInterceptor is an inner class, so creating one needs a ProgressHelper instance,
         * as in helper.new ProgressInterceptor(listener).
         */
        public ProgressInterceptor(ProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        @Override
        public final Response intercept(Chain chain) throws IOException {
            // Only the body is replaced; newBuilder keeps the status, headers and request of the
            // server's response.
            Response originalResponse = chain.proceed(chain.request());
            return originalResponse.newBuilder()
                    .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                    .build();
        }
    }

    /**
     * Sends the client name as the User-Agent header of every request.
     */
    public static final class ClientNameInterceptor implements Interceptor {

        private final Interceptor userAgentInterceptor;

        public ClientNameInterceptor(String clientName) {
            // The delegate is built once per interceptor and reused for every request.
            this.userAgentInterceptor = new ServiceGenerator.UserAgentInterceptor(clientName);
        }

        @Override
        public final Response intercept(Chain chain) throws IOException {
            return userAgentInterceptor.intercept(chain);
        }
    }
}
