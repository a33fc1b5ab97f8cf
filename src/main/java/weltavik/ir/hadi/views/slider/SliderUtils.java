/*
 * Wires an ad slider. It loads the images into the adapter and attaches the adapter to the pager.
 * With two or more images it also starts an auto-advance timer, whose lifetime follows the
 * fetcher's disposables.
 */
package weltavik.ir.hadi.views.slider;

import weltavik.ir.hadi.data.category.model.ImageFile;
import weltavik.ir.hadi.mainCategoryShow.ad.AdFetcher;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.content.Context;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class SliderUtils {

    /**
     * Time each slide stays before the pager moves on.
     */
    private static final long SLIDE_SECONDS = 4;

    /**
     * Shows the images in the pager. With more than one image the pager moves to the next slide
     * every SLIDE_SECONDS, wrapping to the first; the timer is held in the fetcher's disposables,
     * so it stops when they are disposed.
     */
    public static void setupSlider(Context context, CustomSliderAdapter adapter, final CustomViewPager pager,
                                   List<ImageFile> images, AdFetcher fetcher) {
        adapter.setImages(images);
        pager.setAdapter(adapter);
        // Read once, so the timer keeps cycling over this count.
        final int count = adapter.getCount();
        // A single image or none needs no timer, and this also keeps the modulo below from
        // dividing by zero.
        if (count > 1) {
            // The first tick comes after 4 s and the next every 4 s after it. Ticks arrive on the
            // main thread because setCurrentItem touches the view.
            fetcher.disposables.add(Observable.interval(SLIDE_SECONDS, SLIDE_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long tick) {
                            // With 3 images on page 2, (2 + 1) % 3 gives 0, so the pager scrolls
                            // smoothly back to the first page.
                            pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
                        }
                    }));
        }
    }
}
