/*
 * Keeps the given Context and creates its own CashService when it is constructed.
 */
package weltavik.ir.hadi.data.wallet.repo;

import android.content.Context;

public final class WalletRepository {
    weltavik.ir.hadi.data.wallet.repo.api.CashService api = new weltavik.ir.hadi.data.wallet.repo.api.CashService();
    Context context;

    public WalletRepository(Context context) {
        this.context = context;
    }
}
