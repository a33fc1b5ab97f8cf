/*
 * Pairs a product and title with an error whose message is mapped to an ErrorType code.
 */
package weltavik.ir.hadi.productShow;

import weltavik.ir.hadi.data.model.Product;

public final class ProductShowResult {
    Product item;
    private String title;
    boolean failed;
    int errorType;
    private Throwable error;

    public ProductShowResult(Product item, String title) {
        this.item = item;
        this.title = title;
    }

    /**
     * error must be non-null because its toString, e.g. "java.lang.Throwable: 2 not owner", is
     * matched by substring; a message matching neither check leaves errorType unchanged, 0 by
     * default.
     */
    public final void setError(Throwable error) {
        this.error = error;
        if (error.toString().contains("2 not owner")){
            errorType = ErrorType.NOT_OWNER;
        } else if (error.toString().contains("-1 auth error")){
            errorType = ErrorType.AUTH_ERROR;
        }
    }

    static final class ErrorType{
        public static final int NOT_OWNER = 1;
        public static final int AUTH_ERROR = 2;
        private static final int[] VALUES = {NOT_OWNER, AUTH_ERROR};
        protected ErrorType(){}
    }
}
