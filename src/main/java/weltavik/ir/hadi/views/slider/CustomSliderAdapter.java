/*
 * A PagerAdapter that builds one ImageView for a page when the pager asks for it and removes that
 * view when the page is destroyed. The view itself is the page's key object, so isViewFromObject
 * compares identity. setImages swaps the list and tells the pager to rebuild.
 */
package weltavik.ir.hadi.views.slider;

import weltavik.ir.hadi.data.category.model.ImageFile;
import weltavik.ir.hadi.data.image.ImageLoader;
import weltavik.ir.hadi.mainCategoryShow.ad.AdFetcher;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per ad image. Each image is loaded from the native ad address followed by its path,
 * and a tap passes the image's link to the SlideClickListener.
 */
public final class CustomSliderAdapter extends PagerAdapter {

    /**
     * Receives the link of a tapped slide.
     */
    public interface SlideClickListener {
        void openUrl(String url);
    }

    final Context context;
    final SlideClickListener listener;
    /**
     * Starts empty, so getCount returns 0 before any setImages call.
     */
    List<ImageFile> images = new ArrayList<>();

    public CustomSliderAdapter(Context context, SlideClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list shows no pages.
     */
    public final void setImages(List<ImageFile> images) {
        // The given list is kept by reference, not copied, so a caller that changes it must call
        // notifyDataSetChanged again.
        this.images = images != null ? images : new ArrayList<ImageFile>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * A slide without a link ignores taps.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position runs from 0 to getCount() - 1. The image is captured final, so each page's
        // click listener sees its own link.
        final ImageFile image = images.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // getAppAddress() is implemented in this native library
        System.loadLibrary("CPP");
        // The address and path are joined by plain concatenation, with no separator added. Loading
        // the library again on later pages is ignored once it has loaded.
        ImageLoader.load(context, AdFetcher.getAppAddress() + image.path, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (image.link != null && image.link.length() > 0) {
                    listener.openUrl(image.link);
                }
            }
        });
        // The view must be added to the container here. The same view is returned as the key that
        // destroyItem later removes.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is always the ImageView that instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }
}
