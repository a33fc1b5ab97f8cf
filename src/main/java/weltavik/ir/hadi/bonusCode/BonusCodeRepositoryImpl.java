/*
 * Submits a bonus code to the wallet service and guarantees subscribers a BonusResponse instead of
 * an error. The device id and sign-in token are read once in the constructor and sent with every
 * submitCode call.
 */
package weltavik.ir.hadi.bonusCode;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.wallet.WalletApi;
import weltavik.ir.hadi.data.wallet.model.BonusResponse;
import weltavik.ir.hadi.data.wallet.repo.WalletRepository;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;

public final class BonusCodeRepositoryImpl implements BonusCodeRepository {

    private final Context context;
    private final String accessToken;
    private final String userKey;
    private final WalletRepository remoteSource;

    public BonusCodeRepositoryImpl(Context context) {
        remoteSource = new WalletRepository(context);
        this.context = context;
        this.accessToken = AppUtils.getDeviceId(context);
        this.userKey = AppUtils.getSignInToken(context);
    }


    /**
     * setBonus receives the device id, the sign-in token and the code, in that order. Any error
     * from the call is replaced by one BonusResponse with status -9 and the throwable's text as
     * its message. The stream then ends normally, so subscribers see that value in onNext rather
     * than an onError.
     */
    @Override
    public Observable<BonusResponse> submitCode(String code) {
        return  ServiceGenerator.createService(WalletApi.class)
                .setBonus(accessToken, userKey, code)
                .onErrorResumeNext(new Function() {
                    @Override
                    public Object apply(Object o) {
                        Throwable throwable = (Throwable) o;
                        BonusResponse response = new BonusResponse();
                        response.status = -9;
                        response.message = throwable.toString();
                        return Observable.just(response);
                    }
                });
    }
}
