/*
 * Reports internet reachability as a Single by resolving a fixed host name through DNS. A lookup
 * that returns emits true, and a failed lookup emits false, so subscribers never get an error from
 * it. The lookup blocks the subscribing thread until it finishes.
 */
package weltavik.ir.hadi.utils;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Calendar;

public final class InternetAccessCheck implements SingleOnSubscribe<Boolean> {

    @Override
    public final void subscribe(SingleEmitter<Boolean> emitter) {
        try {
            InetAddress byName = InetAddress.getByName("www.google.com");
            StringBuilder stringBuilder = new StringBuilder("subscribe: network ");
            String status = byName.toString().equals("") ? "not connected" : "connected";
            stringBuilder.append(status);
            stringBuilder.append(Calendar.getInstance().getTime().toString());
            // toString of a resolved address is never empty, so reaching this line always emits
            // true.
            boolean reachable = !byName.toString().equals("");
            emitter.onSuccess(Boolean.valueOf(reachable));
        } catch (IOException e) {
            // An unresolvable host raises UnknownHostException, a subclass of IOException, so a
            // failed lookup ends up here.
            emitter.onSuccess(Boolean.valueOf(false));
        }
    }
}
