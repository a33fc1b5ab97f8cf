/*
 * Builds Retrofit clients whose base URL comes from the native getBaseUrl, sharing one lazily made
 * builder across calls. createService loads the native library before anything else, because
 * getBaseUrl is native and the first call builds the builder with it. Later calls skip setup and
 * only build a new Retrofit from the cached builder.
 */
package weltavik.ir.hadi.data.signInOrUp.source.remote;

import weltavik.ir.hadi.data.ServiceGenerator;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class SignUpServiceGenerator {

    private static Retrofit.Builder retrofitBuilder;
    private static Gson gson;
    private static Retrofit retrofit;
    private static OkHttpClient okHttpClient;

    public static native String getBaseUrl();


    public static <S> S createService(Class<S> serviceClass) {
        System.loadLibrary("CPP");
        if (retrofitBuilder == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            gson = gsonBuilder.create();
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new ServiceGenerator.UserAgentInterceptor("rps_client"))
                    .retryOnConnectionFailure(false)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .build();
            // Gson with the date pattern goes into the converter, and the RxJava2 adapter lets
            // interface methods return Observables.
            retrofitBuilder =
                    new Retrofit.Builder().baseUrl(getBaseUrl()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(okHttpClient).addConverterFactory(GsonConverterFactory.create(gson));
        }
        retrofit = retrofitBuilder.build();
        return retrofit.create(serviceClass);
    }
}
