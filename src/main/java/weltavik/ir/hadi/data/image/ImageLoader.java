/*
 * Loads images into ImageViews through one shared Picasso instance whose downloader caches files
 * in a "pics" folder under the app data directory. getInstance builds that instance lazily, and
 * the private constructor is what fills the static field. load tries three times: first a network
 * request that skips the cache, then, on error, a cache-only request, and finally a plain request.
 */
package weltavik.ir.hadi.data.image;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public final class ImageLoader {
    /**
     * Assigned only inside the constructor, so it stays null until getInstance creates a loader.
     */
    private static Picasso instance;

    private ImageLoader(Context context) {
        // mkdir creates only the last folder level, and its false result when the folder already
        // exists is ignored.
        File cacheDir = new File(AppUtils.getDataDirectory(context) + File.separator + "pics");
        cacheDir.mkdir();
        OkHttp3Downloader downloader = new OkHttp3Downloader(cacheDir);
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(downloader);
        instance = builder.build();
    }

    public static Picasso getInstance(Context context) {
        if (instance == null) {
            // The new object is discarded; only its side effect of setting instance matters.
            new ImageLoader(context);
            return instance;
        }
        return instance;
    }

    public static void load(Context context, String url, ImageView imageView) {
        // The online-mode flag is read but its value is not used.
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("shared_prefernece_online_mode", false);
        RequestCreator request = getInstance(context).load(url);
        // flagsph3 is shown as the placeholder while the image loads.
        request.placeholder(R.drawable.flagsph3);
        request.fit().networkPolicy(NetworkPolicy.NO_CACHE).into(imageView, new Callback() {
            @Override
            public final void onSuccess() {
            }

            @Override
            public final void onError() {
                // On failure retry offline, then with a plain request.
                getInstance(context).load(url).networkPolicy(NetworkPolicy.OFFLINE).fit().into(imageView, new Callback() {
                    @Override
                    public final void onSuccess() {
                    }

                    @Override
                    public final void onError() {
                        new StringBuilder("onError: cant load image from url = ").append(url);
                        // The null callback ends the retry chain, so a failure here produces no
                        // further attempt.
                        ImageLoader.getInstance(context).load(url).fit().into(imageView, null);
                    }
                });
            }
        });
    }
}
