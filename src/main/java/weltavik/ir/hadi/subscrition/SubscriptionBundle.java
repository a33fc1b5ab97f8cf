/*
 * Holds the three results that SubscriptionRepository.loadAll zips together: the category list,
 * the wallet amount and the profile. They sit in package-visible fields for callers in this
 * package to read.
 */
package weltavik.ir.hadi.subscrition;

import weltavik.ir.hadi.data.model.AmountResponse;
import weltavik.ir.hadi.data.profile.model.ProfileResponse;
import weltavik.ir.hadi.data.wallet.model.CategoryListResponse;

public final class SubscriptionBundle {

    ProfileResponse cart;
    AmountResponse wallet;
    CategoryListResponse subscriptions;

    public SubscriptionBundle(CategoryListResponse subscriptions, AmountResponse wallet, ProfileResponse cart) {
        this.subscriptions = subscriptions;
        this.wallet = wallet;
        this.cart = cart;
    }
}
