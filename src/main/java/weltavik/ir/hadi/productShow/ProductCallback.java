/*
 * Declares a public interface with no methods, so implementing it adds no behaviour.
 */
package weltavik.ir.hadi.productShow;

public interface ProductCallback {
}
