/*
 * Builds the data repositories of the main category screen from a context carried by a Builder,
 * and assigns them to a manager. The Builder's contextHolder must be set before the InjectorImpl
 * is constructed, because the constructor reads it only once. Every inject then takes the context
 * from that copied holder.
 */
package weltavik.ir.hadi.mainCategoryShow.messages;

import weltavik.ir.hadi.data.category.CategoryRepository;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.mainCategoryShow.ContextHolder;
import weltavik.ir.hadi.mainCategoryShow.MainCategoryManager;

/**
 * Gives a MainCategoryManager a CategoryRepository and a ProductRepository built from the
 * holder's context.
 */
public final class InjectorImpl implements Injector {

    private ContextHolder holder;

    /**
     * The byte only selects this constructor; its value is not used.
     */
    public InjectorImpl(Builder builder, byte unused) {
        // Copied at construction, so setting the builder's field later has no effect on this
        // injector.
        this.holder = builder.contextHolder;
    }

    /**
     * Every call builds new repositories and overwrites the manager's fields.
     */
    @Override
    public final void inject(MainCategoryManager manager) {
        ContextHolder contextHolder = this.holder;
        manager.localDataSource = new CategoryRepository(contextHolder.context);
        manager.remoteDataSource = new ProductRepository(contextHolder.context);
    }

    public static final class Builder {
        public ContextHolder contextHolder;

        /**
         * The byte only selects this constructor; its value is not used.
         */
        public Builder(byte unused) {
        }
    }
}
