/*
 * Builds Retrofit service proxies for the server API, using Gson with a fixed
 * yyyy-MM-dd'T'HH:mm:ss date pattern and RxJava2 return types. Both factory methods load the
 * native CPP library first, because the base URL and client name come from the native methods
 * declared here. createService builds one Retrofit on first use and reuses it, while
 * createServiceWithProgress builds a new client and Retrofit on every call. Both methods overwrite
 * the static gson and httpClient fields; a Retrofit already built keeps the client it was given.
 */
package weltavik.ir.hadi.data;

import weltavik.ir.hadi.utils.ProgressHelper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class ServiceGenerator {
    
    private static OkHttpClient httpClient;
    private static Retrofit retrofit;
    private static Retrofit rpcRetrofit;
    private static Retrofit.Builder builder;
    private static Retrofit.Builder retrofitBuilder;
    private static Gson gson;
    private static ProgressHelper rpcHelper;
    
    /**
     * Implemented in the native library; calling it before System.loadLibrary has run throws
     * UnsatisfiedLinkError.
     */
    private static native String getBaseUrl();
    
    private static native String getAppClientName();
    
    public static <S> S createService(Class<S> serviceClass) {
        // Runs on every call; loading an already loaded library again has no further effect.
        System.loadLibrary("CPP");
        // Only the first call builds the client and Retrofit; later calls, for any service class,
        // share them.
        if (retrofit == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // Requests carry the api token, so nothing is written to the log
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            gson = gsonBuilder.create();
            // Network interceptors run once per network request, so the User-Agent is also set on
            // redirects and on the retry; the application interceptors run in the order added,
            // logging before the one-retry wrapper.
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new UserAgentInterceptor(getAppClientName()))
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(chain -> retryOnTimeout(chain))
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            retrofitBuilder = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson));
            retrofit = retrofitBuilder.build();
        }
        return retrofit.create(serviceClass);
    }
    
    /**
     * Builds a fresh Retrofit on each call and stores it in rpcRetrofit, replacing the previous
     * one. With a listener, the client gets the ProgressHelper interceptor and a fixed rpc_client
     * client-name interceptor but no timeouts of its own, so OkHttp's defaults apply; without one,
     * it gets the same timeouts, logging and User-Agent as createService but no retry.
     */
    public static <S> S createServiceWithProgress(Class<S> serviceClass, ProgressListener progressListener) {
        System.loadLibrary("CPP");
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gson = gsonBuilder.create();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Requests carry the api token, so nothing is written to the log
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        if (progressListener != null) {
            rpcHelper = new ProgressHelper(progressListener);
            Retrofit.Builder baseBuilder = new Retrofit.Builder()
                    .baseUrl(getBaseUrl());
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // ProgressInterceptor is an inner class of ProgressHelper, so it is created through
            // the rpcHelper instance and given that helper's listener field.
            clientBuilder.addInterceptor(rpcHelper.new ProgressInterceptor(rpcHelper.listener))
                    .addNetworkInterceptor(new ProgressHelper.ClientNameInterceptor("rpc_client"));
            builder = baseBuilder
                    .client(clientBuilder.build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        } else {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor)
                    .addNetworkInterceptor(new UserAgentInterceptor(getAppClientName()))
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            builder = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(httpClient);
        }
        
        // Both branches get this converter, so responses are parsed with the same date pattern.
        builder = builder.addConverterFactory(GsonConverterFactory.create(gson));
        rpcRetrofit = builder.build();
        return rpcRetrofit.create(serviceClass);
    }
    
    /**
     * Proceeds with the request and tries it once more after a socket timeout.
     */
    static Response retryOnTimeout(Interceptor.Chain chain) throws IOException {
        Response response = null;
        try {
            response = chain.proceed(chain.request());
        } catch (SocketTimeoutException exception) {
            exception.printStackTrace();
            // A second SocketTimeoutException, or any other IOException, reaches the caller; with
            // the 20-second read timeout, a request that stalls twice waits about 40 seconds
            // before it fails.
            response = chain.proceed(chain.request());
        }
        return response;
    }
    
    /**
     * Sets the User-Agent header on each outgoing request, replacing any value already there,
     * since Request.Builder.header overwrites rather than appends.
     */
    public static final class UserAgentInterceptor implements Interceptor {
        
        private final String userAgent;
        
        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }
        
        @Override
        public final Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", userAgent)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }
}
