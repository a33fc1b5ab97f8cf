package weltavik.ir.hadi.mainCategoryShow.ad;

import a.b.h_2;

/**
 * Source of ad models. AdFetcher constructs AdRepository as its implementation.
 */
public interface AdDataSource {

    h_2<AdUiModel> loadAds();

}
