/*
 * Replaces any stream error with a FALSE value, so a boolean stream ends normally instead of
 * failing.
 */
package weltavik.ir.hadi.utils;

import io.reactivex.functions.Function;

/**
 * Maps every throwable to FALSE, whatever its type.
 */
public final class FalseOnError implements Function {
    @Override
    public final Object apply(Object throwable) {
        return Boolean.FALSE;
    }
}
