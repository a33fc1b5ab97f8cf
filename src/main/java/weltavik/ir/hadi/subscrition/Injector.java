/*
 * Sets up the dependencies of a SubscriptionRepository passed in by the caller.
 */
package weltavik.ir.hadi.subscrition;

public interface Injector {
    void inject(SubscriptionRepository subscriptionRepository);
}
