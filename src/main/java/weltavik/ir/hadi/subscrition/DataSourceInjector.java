/*
 * Supplies a SubscriptionRepository with its wallet data source, built from the Context held by a
 * ContextHolder. The constructor copies the builder's holder once, and inject later reads that
 * holder's context.
 */
package weltavik.ir.hadi.subscrition;

import weltavik.ir.hadi.data.wallet.repo.WalletRepository;

public final class DataSourceInjector implements Injector {

    private ContextHolder holder;

    DataSourceInjector(Builder builder) {
        this.holder = builder.contextHolder;
    }

    @Override
    public final void inject(SubscriptionRepository repository) {
        ContextHolder contextHolder = this.holder;
        // The builder's contextHolder must be set before this injector is built; a null holder
        // makes this line throw a NullPointerException.
        repository.walletRepository = new WalletRepository(contextHolder.context);
    }

    public static final class Builder {
        ContextHolder contextHolder;

        Builder() {
        }
    }
}
