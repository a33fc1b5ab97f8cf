/*
 * Fetches the wallet cash balance by asking ServiceGenerator for a WalletApi on every call and
 * returning the Observable from getCash.
 */
package weltavik.ir.hadi.data.wallet.repo.api;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.model.AmountResponse;
import weltavik.ir.hadi.data.wallet.WalletApi;

public final class CashService {
    public static Observable<AmountResponse> fetchCash(String deviceId, String apiToken) {
        return ServiceGenerator.createService(WalletApi.class).getCash(deviceId, apiToken);
    }
}
