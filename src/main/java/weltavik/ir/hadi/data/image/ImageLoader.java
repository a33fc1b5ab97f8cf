package weltavik.ir.hadi.data.image;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.b.a.aa;
import com.b.a.ag;
import com.b.a.e;
import com.b.a.i;
import com.b.a.m;
import com.b.a.q;
import com.b.a.t;
import com.b.a.v;
import com.b.a.x;

import java.io.File;

/**
 * One shared image loader for the process. It is built on first use, with a disk cache in the pics
 * folder under the app data directory.
 */
public final class ImageLoader {
    private static t instance;

    private ImageLoader(Context context) {
        File cacheDir = new File(AppUtils.getDataDirectory(context) + File.separator + "pics");
        // mkdir creates only the last directory and leaves an existing one alone, so running this
        // again does no harm.
        cacheDir.mkdir();
        com.a.a.a_2 downloader = new com.a.a.a_2(cacheDir);
        t.a_2 builder = new t.a_2(context);
        if (builder.b != null) {
            throw new IllegalStateException("Downloader already set.");
        }
        builder.b = downloader;
        Context builderContext = builder.a;
        if (builder.b == null) {
            builder.b = ag.a(builderContext);
        }
        if (builder.d == null) {
            builder.d = new m(builderContext);
        }
        if (builder.c == null) {
            builder.c = new v();
        }
        if (builder.f == null) {
            builder.f = t.f.a;
        }
        aa stats = new aa(builder.d);
        i dispatcher = new i(builderContext, builder.c, t.a, builder.b, builder.d, stats);
        instance = new t(builderContext, dispatcher, builder.d, builder.e, builder.f, builder.g, stats, builder.h, builder.i, builder.j);
    }

    public static t getInstance(Context context) {
        if (instance == null) {
            // The constructor stores the new instance in the static field as a side effect, and
            // the ImageLoader object itself is dropped.
            new ImageLoader(context);
            return instance;
        }
        return instance;
    }

    public static void load(Context context, String url, ImageView imageView) {
        // The online-mode flag is read but its value is not used.
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("shared_prefernece_online_mode", false);
        x request = getInstance(context).a(url);
        // A request marked as having no placeholder, or one that already holds a placeholder
        // image, is rejected before flagsph3 is stored as its placeholder.
        if (!request.c) {
            throw new IllegalStateException("Already explicitly declared as no placeholder.");
        } else if (request.e != null) {
            throw new IllegalStateException("Placeholder image already set.");
        } else {
            request.d_3 = R.drawable.flagsph3;
            request.a().a(q.NO_CACHE).a(imageView, new e() {
                @Override
                public final void a() {
                    // On failure retry offline, then with a plain request.
                    getInstance(context).a(url).a(q.OFFLINE).a().a(imageView, new e() {
                        @Override
                        public final void a() {
                            new StringBuilder("onError: cant load image from url = ").append(url);
                            // This last attempt sets no cache policy and passes no callback, so a
                            // failure here goes unreported.
                            ImageLoader.getInstance(context).a(url).a().a(imageView, null);
                        }
                    });
                }
            });
        }
    }
}
