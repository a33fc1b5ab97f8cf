/*
 * Supplies advertisements as a stream of display models for the ad strip.
 */
package weltavik.ir.hadi.mainCategoryShow.ad;

import io.reactivex.Observable;

public interface AdDataSource {

    Observable<AdUiModel> loadAds();

}
