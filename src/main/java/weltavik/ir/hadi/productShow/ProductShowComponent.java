/*
 * Wires view models by hand: a Builder carries a ProductShowModule, the component keeps that
 * module, and each inject call gives the view model a new ProductRepository built from the
 * module's context.
 */
package weltavik.ir.hadi.productShow;

import weltavik.ir.hadi.data.product.repository.ProductRepository;

public final class ProductShowComponent implements ProductShowInjector {
    private ProductShowModule productShowModule;

    private ProductShowComponent(Builder builder) {
        this.productShowModule = builder.productShowModule;
    }

    /**
     * Package-visible route to the private constructor; the marker byte is ignored.
     */
    ProductShowComponent(Builder builder, byte marker) {
        this(builder);
    }

    @Override
    public final void inject(ProductShowViewModel mViewModel) {
        ProductRepository productRepository = (ProductRepository) new ProductRepository(this.productShowModule.context);
        mViewModel.repository = productRepository;
    }

    public static final class Builder {
        ProductShowModule productShowModule;

        private Builder() {
        }

        Builder(byte marker) {
            this();
        }
    }
}
