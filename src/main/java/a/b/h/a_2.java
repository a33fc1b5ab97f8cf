package a.b.h;

import a.b.e.g.j;
import a.b.e.g.k;
import a.b.m;

import java.util.concurrent.Callable;

/**
 * Holds five m instances built once at class load. a() and b() return b and c, each passed through
 * a hook field whenever that field is non-null.
 */
public final class a_2 {

    static final m a_5;
    static final m b;
    static final m c;
    static final m e_3;
    static final m d_3;

    static {
        final Callable compute = new h();
        a.b.e.b.b_2.a(compute, "Scheduler Callable can't be null");
        a.b.d.f rxJavaSchedulersHook = a.b.g.a_2.d;
        // A null hook field passes the Callable to the one-argument a. Otherwise the hook and the
        // Callable go to the two-argument a. The same pattern repeats for b, c and e_3.
        a_5 = rxJavaSchedulersHook == null ? a.b.g.a_2.a(compute) : a.b.g.a_2.a(rxJavaSchedulersHook, compute);

        final Callable compute2 = new b_2();
        a.b.e.b.b_2.a(compute2, "Scheduler Callable can't be null");
        rxJavaSchedulersHook = a.b.g.a_2.c;
        b = rxJavaSchedulersHook == null ? a.b.g.a_2.a(compute2) : a.b.g.a_2.a(rxJavaSchedulersHook, compute2);

        final Callable compute3 = new c_2();
        a.b.e.b.b_2.a(compute3, "Scheduler Callable can't be null");
        rxJavaSchedulersHook = a.b.g.a_2.e;
        c = rxJavaSchedulersHook == null ? a.b.g.a_2.a(compute3) : a.b.g.a_2.a(rxJavaSchedulersHook, compute3);

        // d_3 comes straight from k.c(), with no Callable or hook step.
        d_3 = k.c();

        final Callable compute4 = new f();
        a.b.e.b.b_2.a(compute4, "Scheduler Callable can't be null");
        rxJavaSchedulersHook = a.b.g.a_2.f;
        e_3 = rxJavaSchedulersHook == null ? a.b.g.a_2.a(compute4) : a.b.g.a_2.a(rxJavaSchedulersHook, compute4);
    }

    public static m a() {
        m result = b;

        // The hook is read on every call rather than cached, so a change to it applies on the next
        // call.
        a.b.d.f rxJavaSchedulersHook = a.b.g.a_2.g;

        if (rxJavaSchedulersHook == null) {
            return result;
        }

        return (m) a.b.g.a_2.a(rxJavaSchedulersHook, result);
    }

    public static m b() {
        m result = c;

        a.b.d.f rxJavaSchedulersHook = a.b.g.a_2.h;

        if (rxJavaSchedulersHook == null) {
            return result;
        } else {

            return (m) a.b.g.a_2.a(rxJavaSchedulersHook, result);
        }
    }

    /**
     * Each holder's instance is created when its class is first touched. Only the matching
     * Callable below does that.
     */
    static final class e {
        static final m a = new a.b.e.g.d();
    }

    static final class d {
        static final m a = new a.b.e.g.c_2();
    }

    static final class a_3 {
        static final m a = new a.b.e.g.b_2();
    }

    static final class g {
        static final m a = new j();
    }

    final static class f implements Callable<m> {

        public final m call() {
            return e.a;
        }
    }

    final static class c_2 implements Callable<m> {

        public final m call() {
            return d.a;
        }
    }

    final static class b_2 implements Callable<m> {

        public final m call() {
            return a_3.a;
        }
    }

    final static class h implements Callable<m> {

        public final m call() {
            return g.a;
        }
    }


}
