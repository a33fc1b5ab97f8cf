/*
 * Fetches advertisements from the remote AdvertisementApi using the device id and sign-in token
 * read at construction, and turns each response into an AdUiModel. Errors upstream of the mapping
 * do not reach the subscriber as errors: they become a response marked with status -9 and an empty
 * list, which maps to an empty model. Successful responses pass their data list and server time
 * through unchanged.
 */
package weltavik.ir.hadi.mainCategoryShow.ad;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.advertisement.AdvertisementApi;
import weltavik.ir.hadi.data.advertisement.repository.AdvertisementRepository;
import weltavik.ir.hadi.data.advertisement.response.Advertisement;
import weltavik.ir.hadi.data.advertisement.response.AdvertisementResponse;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;

import java.util.ArrayList;

public final class AdRepository  implements AdDataSource {

    private final AdvertisementRepository adLocalStore;
    private final String deviceId;
    private final String signInToken;
    Context context;

    public AdRepository(Context context) {
        this.context = context;
        this.adLocalStore = new AdvertisementRepository(context);
        // Both values are read once here, so a later sign-in does not change what this instance
        // sends.
        this.deviceId = AppUtils.getDeviceId(context);
        this.signInToken = AppUtils.getSignInToken(context);
    }

    @Override
    public final Observable<AdUiModel> loadAds() {
        return ServiceGenerator.createService(AdvertisementApi.class)
                .getAdvertisement(deviceId, signInToken)
                .onErrorResumeNext(new Function<Throwable, Observable<AdvertisementResponse>>() {
                    @Override
                    public final Observable<AdvertisementResponse> apply(Throwable it) {
                        AdvertisementResponse errResponse = new AdvertisementResponse();
                        errResponse.status = -9;
                        errResponse.message = it.toString();
                        errResponse.data = new ArrayList<>();
                        return Observable.just(errResponse);
                    }
                })
                .flatMap(
                        new Function<AdvertisementResponse, Observable<AdUiModel>>() {
                            @Override
                            public final Observable< AdUiModel> apply(AdvertisementResponse response) {
                                new StringBuilder().
                                        append("getAd flatMap apply  : response ").
                                        append(response.status);
                                new StringBuilder().
                                        append("getAd flatMap apply  : message ").
                                        append(response.message);

                                AdUiModel uiModel;
                                // -9 marks the synthetic error response: its empty list makes
                                // AdUiModel.isEmpty true, and message stays null. Otherwise data
                                // is used as is, even if it is null, and isEmpty treats null as
                                // empty too.
                                if(response.status == -9)
                                {
                                    uiModel = new AdUiModel();
                                    uiModel.items = new ArrayList<Advertisement>();
                                }
                                else {
                                    uiModel = new AdUiModel();
                                    uiModel.items = response.data;
                                    // systemTime becomes the model's message, which AdLoadConsumer
                                    // copies onto each ad as the reference time for its countdown.
                                    uiModel.message  = response.systemTime;
                                }
                                return Observable.just(uiModel);
                            }
                        }
                        );
    }



    }
