/*
 * Tests internet access by resolving a fixed host name through DNS and emitting the outcome as a
 * Single that completes with true or false instead of an error.
 */
package weltavik.ir.hadi.utils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class NetworkChecker {

    public static Single<Boolean> observeInternetAccess(){

        // The lookup blocks the subscribing thread, so subscribe off the main thread; after 7
        // seconds the timeout error is mapped to false by onErrorReturn.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                InetAddress inetaddress;
                try {
                    inetaddress = InetAddress.getByName("www.learnapp.example");
                    new StringBuilder("subscribe: network ").append(inetaddress.toString().equals("")?"not connected":"connected").append(Calendar.getInstance().getTime().toString());
                    emitter.onSuccess(!inetaddress.toString().equals(""));
                }catch (IOException e){
                    // UnknownHostException is an IOException, so a failed resolution emits false
                    // here.
                    emitter.onSuccess(false);
                }
            }
        }).timeout(7, TimeUnit.SECONDS).onErrorReturn(new Function<Throwable, Boolean>() {
            @Override
            public Boolean apply(Throwable throwable) {
                return false;
            }
        });
    }
}
