package weltavik.ir.hadi.utils;

import a.b.o;
import a.b.q;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Calendar;

public final class NetworkChecker$4 implements q<Boolean> {

    @Override
    public final void a(o<Boolean> emitter) {
        try {
            InetAddress byName = InetAddress.getByName("www.google.com");
            StringBuilder stringBuilder = new StringBuilder("subscribe: network ");
            String status = byName.toString().equals("") ? "not connected" : "connected";
            stringBuilder.append(status);
            stringBuilder.append(Calendar.getInstance().getTime().toString());
            // toString of a resolved address is never empty, so reaching this line always emits
            // true.
            boolean reachable = !byName.toString().equals("");
            emitter.a(Boolean.valueOf(reachable));
        } catch (IOException e) {
            emitter.a(Boolean.valueOf(false));
        }
    }
}
