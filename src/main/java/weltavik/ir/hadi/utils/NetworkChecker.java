package weltavik.ir.hadi.utils;

import a.b.d.f;
import a.b.n;
import a.b.o;
import a.b.q;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class NetworkChecker {

    /**
     * Emits true when the host name resolves and false when the lookup fails, never an error.
     */
    public static n<Boolean> observeInternetAccess(){

        return n.a(new q<Boolean>() {
            @Override
            public void a(o<Boolean> emitter) {
                InetAddress inetaddress;
                try {
                    inetaddress = InetAddress.getByName("www.learnapp.example");
                    new StringBuilder("subscribe: network ").append(inetaddress.toString().equals("")?"not connected":"connected").append(Calendar.getInstance().getTime().toString());
                    // A resolved InetAddress's toString is never empty, so any successful lookup
                    // emits true.
                    emitter.a(!inetaddress.toString().equals(""));
                }catch (IOException e){
                    // An unresolvable name throws UnknownHostException, an IOException, so it
                    // emits false.
                    emitter.a(false);
                }
            }
        }).a(7, TimeUnit.SECONDS).b(new f<Throwable, Boolean>() {
            @Override
            public Boolean a(Throwable throwable) {
                // Any error reaching this handler becomes false.
                return false;
            }
        });
    }
}
