package weltavik.ir.hadi.utils;

import a.b.d.f;

/**
 * Maps every throwable to FALSE, whatever its type.
 */
public final class NetworkChecker$3 implements f {
    @Override
    public final Object a(Object throwable) {
        return Boolean.FALSE;
    }
}
