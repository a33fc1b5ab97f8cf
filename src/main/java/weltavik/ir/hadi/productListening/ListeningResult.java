/*
 * Carries the outcome of a product lookup: the products found, whether it failed, and an error
 * kind derived from the error's text. Callers can check isFailedOrEmpty before using getFirstItem,
 * which returns null on an empty or null list.
 */
package weltavik.ir.hadi.productListening;

import weltavik.ir.hadi.data.model.Product;

import java.util.ArrayList;
import java.util.List;

public final class ListeningResult {
    enum ErrorKind {
        NOT_OWNER,
        AUTH_ERROR,
        UNKNOWN
    }

    List<Product> items = new ArrayList<>();
    private Throwable error;
    ErrorKind errorKind = ErrorKind.UNKNOWN;
    boolean failed;

    public ListeningResult() {
    }

    public ListeningResult(List<Product> items) {
        this.items = items;
    }

    private boolean isEmpty() {
        if (items == null) return true;
        return items.size() == 0;
    }

    public final void setError(Throwable error) {
        this.error = error;
        // Matches by substring on toString(), which includes the class name, so new Throwable("-1
        // auth error") gives AUTH_ERROR; error must not be null.
        this.errorKind = error.toString().trim().contains("2 not owner") ? ErrorKind.NOT_OWNER : error.toString().trim().contains("-1 auth error") ? ErrorKind.AUTH_ERROR : ErrorKind.UNKNOWN;
    }

    public final boolean isFailedOrEmpty() {
        if (isEmpty()) return true; else return failed;
    }

    public final Product getFirstItem() {
        if (isEmpty())
            return null;
        else
            return items.get(0);
    }
}
