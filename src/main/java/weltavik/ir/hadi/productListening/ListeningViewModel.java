/*
 * Gives the listening screen its product and video data as RxJava Observables, combining server
 * calls through ProductRepository, the local database and files under the app data directory.
 * fetchVideo checks connectivity, fetches the product list, checks disk space, caches the
 * response, then picks a file and passes it to downloadVideo, which streams it through
 * writeVideoResponse into VideosTemp. resolveVideo prefers an existing file under videos and
 * downloads only when it is missing. Failures reach subscribers either as errors whose message
 * starts with a status code or, in fetchProductResult, as a ListeningResult marked failed.
 */
package weltavik.ir.hadi.productListening;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.ProgressListener;
import weltavik.ir.hadi.data.dao.VideoFileCallable;
import weltavik.ir.hadi.data.model.OrderResponse;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.data.model.ProductFile;
import weltavik.ir.hadi.data.model.ProductListResponse;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.data.store.DataHolder;
import weltavik.ir.hadi.productShow.download.CachedFile;
import weltavik.ir.hadi.productShow.download.ProgressUpdater;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.NetworkChecker;
import weltavik.ir.hadi.utils.StorageUtils;
import weltavik.ir.hadi.utils.VideoUtils;

import android.content.Context;

import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * a class that path a viewModel of a {@link Product} to main view of application(ex. {@link ListningActivity} ), responsible for doing all work associated with a product . responsible for all calls to inner repository source of data {@link ProductRepository} ,
 * responsible for operations on inner data of product
 * the viewModel returns {@link Observable}objects that any observer can subscribe to it to get the product data
 */
public class ListeningViewModel implements ListeningDataSource {
    /**
     * Used both for its instance calls and, in getLocalCopyIfExists, for its localStore DAO and
     * helper.
     */
    private final ProductRepository remoteRepository;
    private final DatabaseHelper localStore;
    private final DataHolder localVideoCache;
    /**
     * Token and device id are read once in the constructor, so fetchVideo and fetchProductResult
     * do not see a later sign-in change, while purchaseVideos reads both again on each call.
     */
    private final String sessionToken;
    private final String userId;

    final Context context;

    public ListeningViewModel(Context context) {
        this.context = context;
        userId = AppUtils.getDeviceId(context);
        sessionToken = AppUtils.getSignInToken(context);
        localStore = DatabaseHelper.getInstance(context);

        localVideoCache = new DataHolder(localStore);
        remoteRepository = new ProductRepository(context);
    }

    /**
     * Writes the response body to VideosTemp/videoTempName and emits one CachedFile, or an error
     * when reading or writing throws.
     */
    public static Observable<CachedFile> writeVideoResponse(final Response<ResponseBody> response, final String videoTempName, final Context context) {
        // All work happens inside subscribe, so the file is written on whatever scheduler the
        // caller subscribes on, and nothing is touched before subscription.
        return Observable.create(new ObservableOnSubscribe<CachedFile>() {
            @Override
            public void subscribe(ObservableEmitter<CachedFile> emitter) {
                // Parsed before any file is touched; the flag passed to CachedFile below is
                // computed from it. A missing header reads as -1.
                final int fileLength = VideoUtils.parseIntSafe(response.raw().headers().get("Content-Length"));
                // mkdir creates only the last path segment, so these succeed only if the data
                // directory already exists; an existing directory is left as it is.
                new File(AppUtils.getDataDirectory(context) + "/videos").mkdir();
                new File(AppUtils.getDataDirectory(context) + "/VideosTemp").mkdir();
                new File(AppUtils.getDataDirectory(context) + "/DirForTempVids").mkdir();
                File destinationFile = new File(AppUtils.getDataDirectory(context) + "/VideosTemp/" + videoTempName);
                // Canonical paths resolve "..", so a name like "../videos/x" lands outside
                // VideosTemp and is rejected; the exception thrown here reaches the subscriber as
                // an error and no file is written.
                if (!isInsideDirectory(new File(AppUtils.getDataDirectory(context) + "/VideosTemp"), destinationFile)) {
                    throw new IllegalArgumentException("invalid file name: " + videoTempName);
                }

                new StringBuilder("subscribe: ").append(
                        response.raw().headers().toString());
                // The result of delete is ignored; FileOutputStream below would replace the
                // content in any case.
                if (destinationFile.exists()) {
                    destinationFile.delete();
                }
                new StringBuilder("subscribe: file description : ")
                        .append(response.raw().code());

                // The body is copied in chunks of at most 2024 bytes, and total counts the bytes
                // actually written.
                byte data[] = new byte[2024];
                int count;

                BufferedInputStream input = null;
                BufferedOutputStream output = null;
                try {

                    input = new BufferedInputStream(response.body().byteStream());
                    output = new BufferedOutputStream(new FileOutputStream(
                            destinationFile));
                    int total = 0;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                        total += count;
                    }
                    output.flush();

                    // allows the written size to fall short of Content-Length by up to 30 bytes
                    boolean isComplete = total > fileLength - 30;
                    // Worked example: Content-Length 1000 gives 971 > 970, complete, but 970 is
                    // not; with no header the bound is -31, so any written size, even 0, counts as
                    // complete.
                    emitter.onNext(new CachedFile(destinationFile, isComplete));

                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } finally {
                    // Streams are closed whether or not the copy succeeded; close errors are only
                    // printed and do not reach the subscriber.
                    try {
                        if (output != null) {
                            output.flush();

                            output.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Requires the canonical directory path plus a separator as prefix, so data/VideosTemp2/a is
     * outside data/VideosTemp and the directory itself is outside too; an IOException while
     * resolving counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Loads the native library "CPP" on every call before calling getAppAddress, then appends the
     * sanitized file url to the address it returns.
     */
    private static String build_in_user_file_url(String fileUrl) {
        System.loadLibrary("CPP");
        return getAppAddress() + AppUtils.sanitizeText(fileUrl);
    }

    private static native String getAppAddress();

    @Override
    public final Observable<Product> getProductData(int id) {
        // Delegates straight to the repository with no connectivity check or error mapping.
        return remoteRepository.loadProduct(id);
    }

    @Override
    public final Observable<CachedFile> fetchVideo(final int productId, final ProgressListener listener) {
        // Each stage passes a ProductListResponse on; problems found early are encoded as
        // synthetic responses with their own status, so the last stage can turn every case into
        // one download or one error.
        return NetworkChecker.observeInternetAccess()
                .toObservable()
                .flatMap(new Function<Boolean, Observable<ProductListResponse>>() {
                    @Override
                    public Observable<ProductListResponse> apply(Boolean hasInternetAccess) {
                        if (hasInternetAccess) {
                            return ProductRepository.fetchProductsFromServer(userId, sessionToken, productId);
                        }
                        // The offline case becomes status -1 with a message the last stage matches
                        // by text; a server -1 with any other message falls into the generic error
                        // branch there.
                        final ProductListResponse errorResponse = new ProductListResponse();
                        errorResponse.status = -1;
                        errorResponse.message = "5 no internet connection";
                        return Observable.just(errorResponse);
                    }
                })
                .flatMap(new Function<ProductListResponse, Observable<ProductListResponse>>() {
                    @Override
                    public Observable<ProductListResponse> apply(ProductListResponse response) {

                        // Also runs on the offline response; if a shortage is reported, status -10
                        // replaces the earlier status while data is kept for the caching step.
                        if (!StorageUtils.hasEnoughSpace(response)) {
                            final ProductListResponse errorResponse = new ProductListResponse();
                            errorResponse.status = -10;
                            errorResponse.message = "-10 disk space shortage";
                            errorResponse.data = response.data;
                            return Observable.just(errorResponse);
                        }
                        return Observable.just(response);
                    }
                })
                .flatMap(new Function<ProductListResponse, Observable<ProductListResponse>>() {
                    @Override
                    public Observable<ProductListResponse> apply(ProductListResponse response) {
                        // save remote file to cache
                        remoteRepository.saveSingleProduct(productId, response);
                        // Every response reaches the save call, including offline and
                        // disk-shortage ones, before its status is examined.
                        return Observable.just(response);
                    }
                })
                .flatMap(new Function<ProductListResponse, Observable<CachedFile>>() {
                    @Override
                    //downloads the first file of a product
                    public Observable<CachedFile> apply(ProductListResponse response) {
                        ProductFile file = null;
                        // Status 1 needs at least one product with a file: an empty data list, or
                        // a first product without files when no non-"cquiz" file exists, makes
                        // get(0) throw, which RxJava delivers to the subscriber as an error.
                        if (response.status == 1) {
                            // use the first file that is not a quiz, else the first file of the first product

                            escape:
                            for (Product product : response.data) {
                                for (ProductFile productFile : product.files) {
                                    if (!productFile.getFileName().contains("cquiz")) {
                                        file = productFile;
                                        break escape;
                                    }
                                }
                            }
                            if (file == null) {
                                file = response.data.get(0).files.get(0);
                            }

                            // The emitted CachedFile's flag tells whether the written size reached
                            // Content-Length within the 30-byte margin.
                            return downloadVideo(file.getPath(), file.getDiskName(), listener, false);

                        } else if (response.status == 2) {
                            // Error messages start with the numeric status so subscribers can tell
                            // cases apart by text; "2 not owner" is also the text
                            // ListeningResult.setError maps to NOT_OWNER.
                            return Observable.error(new Throwable("2 not owner"));
                        } else if (response.status == -10) {
                            return Observable.error(new Throwable("-10 disk space shortage"));
                        } else if (response.status == -1 && response.message.contains("5 no internet connection")) {
                            return Observable.error(new Throwable("5 no internet connection"));
                        } else {
                            return Observable.error(new Throwable("can't find source of error " + response.status + " " + response.message));
                        }
                    }
                });
    }

    /**
     * looks inside device for a particular file
     *
     * @param id       : unique id assigned to product
     * @param fileName : product file title
     * @return observable string containing the file's disk name if it is stored on the device, else an empty string
     */
    @Override
    public final Observable<String> getLocalCopyIfExists(final int id, final String fileName) {

        // The stored file record (a "clesson" file, else an "intro" one) is read when the result
        // is subscribed.
        return Observable.fromCallable(new VideoFileCallable(remoteRepository.localStore.fileDao, remoteRepository.localStore.databaseHelper, id))
                .flatMap(new Function<ProductFile, Observable<String>>() {
                    @Override
                    public Observable<String> apply(ProductFile productFile) {
                        // Stays empty unless the record matches and its file exists; an empty
                        // fileName matches any record, and the name comparison ignores case.
                        String localPath = "";

                        if (productFile.getFileName().equalsIgnoreCase(fileName) || fileName.length() <= 0) {
                            final File videoFile = new File(AppUtils.getDataDirectory(context) + File.separator + "videos" + File.separator + productFile.getDiskName());
                            new StringBuilder("apply: disk name ").append(productFile.getDiskName());
                            if (videoFile.exists()) {
                                new StringBuilder("getLocalCopyIfExists , apply: file existed ").append(videoFile.getAbsolutePath());
                                // Only the disk name is emitted, not the full path; resolveVideo
                                // rebuilds the path under videos from such a name.
                                localPath = productFile.getDiskName();
                                new StringBuilder("getLocalCopyIfExists apply: file exists ").append(localPath);

                            } else {
                                new StringBuilder("getLocalCopyIfExists , apply: file dosnt exist ").append(videoFile.getAbsolutePath());

                            }
                        }
                        return Observable.just(localPath);
                    }
                });
    }

    /**
     * The request goes to the native address followed by the sanitized fileUrl. Both
     * fromFileFragment branches map a failed write to CachedFile(null, false), while errors from
     * downloadFile itself are not caught here and reach the subscriber as errors.
     */
    public final Observable<CachedFile> downloadVideo(final String fileUrl, final String videoTempName, final ProgressListener listener, final boolean fromFileFragment) {
        new StringBuilder("downloadVideo: file url ").append(build_in_user_file_url(fileUrl));
        return ProductRepository
                .downloadFile(build_in_user_file_url(fileUrl), listener)
                .flatMap(new Function<Response<ResponseBody>, Observable<CachedFile>>() {

                    @Override
                    public Observable<CachedFile> apply(final Response<ResponseBody> response) {
                        if (fromFileFragment) {

                            return writeVideoResponse(response, videoTempName, context).onErrorReturn(new Function<Throwable, CachedFile>() {
                                @Override
                                public CachedFile apply(Throwable error) {

                                    return new CachedFile(null, false);
                                }
                            });
                        } else {

                            return writeVideoResponse(response, videoTempName, context).onErrorReturn(new Function<Throwable, CachedFile>() {
                                @Override
                                public CachedFile apply(Throwable error) {

                                    return new CachedFile(null, false);
                                }
                            });
                        }
                    }
                });
    }


    @Override
    public final Observable<CachedFile> resolveVideo(final String localFileName, final String fileUrl, ProgressUpdater updater) {
        // Order of checks: a non-empty name whose file exists under videos gives CachedFile(file,
        // true) with no network use; otherwise a non-empty url downloads into VideosTemp under the
        // same name; every other case emits CachedFile(null, false).
        if (localFileName != null && localFileName.length() != 0) {
            String localFilePath = AppUtils.getDataDirectory(context) + "/videos/" + localFileName;
            File file = new File(localFilePath);

            if (file.exists()) {
                CachedFile fileRes = new CachedFile(file, true);
                return Observable.just(fileRes);
            } else if (fileUrl != null && fileUrl.length() > 0) {
                // The catch covers exceptions thrown while the observable is built, not errors
                // emitted after subscription.
                try {
                    // updater is passed where a ProgressListener is expected, so a ProgressUpdater
                    // is usable as one.
                    return downloadVideo(fileUrl, localFileName, updater, true);
                } catch (Exception e) {
                    return Observable.just(new CachedFile(null, false));
                }
            } else {
                return Observable.just(new CachedFile(null, false));
            }
        } else {
            return Observable.just(new CachedFile(null, false));
        }
    }

    @Override
    public final Observable<CachedFile>purchaseVideos(ArrayList<String> ids, final ProgressListener listener) {
        // Status is compared as text ignoring case; on "1" only the first order's productId goes
        // on to fetchVideo, so the emitted CachedFile is that product's first non-"cquiz" file.
        return ProductRepository.fetchProductInfo(AppUtils.getDeviceId(context), AppUtils.getSignInToken(context), ids).flatMap(new Function<OrderResponse, Observable<CachedFile>>() {
            @Override
            public Observable<CachedFile> apply(OrderResponse orderResponse) {
                if (orderResponse.status.equalsIgnoreCase("1")) {
                    return fetchVideo(orderResponse.data.orders.get(0).productId, listener);
                } else if (orderResponse.status.equalsIgnoreCase("-2")) {
                    return Observable.error(new Throwable("-2 no money"));
                } else if (orderResponse.status.equalsIgnoreCase("-1")) {
                    return Observable.error(new Throwable("-1 auth error"));
                }
                else if(orderResponse.status.equalsIgnoreCase("2")){
                    return Observable.error(new Throwable("2 not owner"));
                } else if (orderResponse.status.equalsIgnoreCase("-3")) {
                    return Observable.error(new Throwable("-3 nothing to purchase"));
                } else {
                    return Observable.error(new Throwable("error , can't determine source of error "+orderResponse.status+ " mesage "+orderResponse.message));
                }
            }
        });
    }

    @Override
    public final Observable<ListeningResult> fetchProductResult(int id) {
        // No connectivity check runs first; any request error becomes a status -9 response whose
        // message is the throwable's text, so this Observable emits a ListeningResult instead of
        // failing.
        return ProductRepository.fetchProductsFromServer(userId, sessionToken, id)
                .onErrorResumeNext(new Function<Throwable, Observable<ProductListResponse>>() {
                    @Override
                    public Observable<ProductListResponse> apply(Throwable throwable) {
                        ProductListResponse response = new ProductListResponse();
                        response.status = -9;
                        response.message = throwable.toString();
                        response.data = new ArrayList<>();
                        return Observable.just(response);
                    }
                })
                .flatMap(new Function<ProductListResponse, Observable<ListeningResult>>() {
                    @Override
                    public Observable<ListeningResult> apply(ProductListResponse response) {

                        ListeningResult result = new ListeningResult();
                        // On success items may still be empty or null, which isFailedOrEmpty
                        // reports as true even though failed stays false.
                        if (response.status == 1) {
                            result.items = response.data;
                            return Observable.just(result);
                        } else if (response.status == 2) {
                            result = new ListeningResult(response.data);
                            // setError sees "java.lang.Throwable: 2 not owner" and picks NOT_OWNER
                            // by substring; "-1 auth error" gives AUTH_ERROR, and the -9 and other
                            // texts give UNKNOWN unless the wrapped message happens to contain one
                            // of those phrases.
                            result.setError(new Throwable("2 not owner"));
                            result.failed = true;
                            return Observable.just(result);
                        } else if (response.status == -1) {
                            result = new ListeningResult(response.data);
                            result.setError(new Throwable("-1 auth error"));
                            result.failed = true;
                            return Observable.just(result);
                        } else if (response.status == -9) {
                            result = new ListeningResult(response.data);
                            result.setError(new Throwable("-9 " + response.message));
                            result.failed = true;
                            return Observable.just(result);
                        } else {
                            result = new ListeningResult(response.data);
                            result.setError(new Throwable("-10 unknown error"));
                            result.failed = true;
                            // The result emitted here is a new empty one, not the one just given
                            // an error, so subscribers see it as empty rather than failed, with no
                            // error and UNKNOWN kind.
                            return Observable.just(new ListeningResult());
                        }
                    }
                });
    }
    @Override
    public final Observable<List<ProductFile>> getVideoList(int id) {
        // loadMediaFiles takes a list of ids, so the single product id is wrapped in a one-element
        // list.
        List<Integer>fileIdList=new ArrayList<>();
        fileIdList.add(id);
        return remoteRepository.loadMediaFiles(fileIdList);
    }
}
