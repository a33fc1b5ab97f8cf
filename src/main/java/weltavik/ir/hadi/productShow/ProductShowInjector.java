/*
 * Contract for filling a ProductShowViewModel's dependencies.
 */
package weltavik.ir.hadi.productShow;

public interface ProductShowInjector {
    void inject(ProductShowViewModel mViewModel);
}
