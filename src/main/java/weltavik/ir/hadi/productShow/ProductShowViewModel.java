/*
 * Drives product display and video delivery: the constructor injects a ProductRepository, and each
 * method returns an Rx stream built on it. fetchVideo checks connectivity, asks the server for the
 * product, tests free space, saves the response and downloads the lesson file; resolveVideo reuses
 * a file already on disk or downloads it. The downloads started in fetchVideo and downloadVideo
 * are written by saveVideoResponse into VideosTemp, and a failed write becomes CachedFile(null,
 * false) rather than an error. Server failures become Throwables, and ProductShowResult.setError
 * recognises "2 not owner" among their messages.
 */
package weltavik.ir.hadi.productShow;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.ProgressListener;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.data.model.ProductFile;
import weltavik.ir.hadi.data.model.ProductListResponse;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.data.dao.DownloadedFileDao;
import weltavik.ir.hadi.data.dao.VideoFileCallable;
import weltavik.ir.hadi.data.product.repository.local.LocalStore;
import weltavik.ir.hadi.mainCategoryShow.CategorySection;
import weltavik.ir.hadi.productShow.download.CachedFile;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.NetworkChecker;
import weltavik.ir.hadi.utils.VideoUtils;

import android.content.Context;

import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

public class ProductShowViewModel {
    ProductShowInjector component;
    ProductRepository repository;
    Context context;
    private File videoFile;

    /**
     * component is always null on a fresh instance, so each view model builds its own component
     * and module around its context; inject must run before any method touches repository.
     */
    public ProductShowViewModel(Context context) {
        this.context = context;
        if (component == null) {
            ProductShowComponent.Builder builder = new ProductShowComponent.Builder((byte) 0);
            builder.productShowModule = new ProductShowModule(this.context);
            if (builder.productShowModule == null) {
                throw new IllegalStateException(ProductShowModule.class.getCanonicalName() + " must be set");
            }
            component = new ProductShowComponent(builder, (byte) 0);
        }
        component.inject(this);
    }

    /**
     * Emits the disk name of the product's stored file when its name matches fileName (ignoring
     * case, or any name when fileName is empty) and the file exists under videos; otherwise it
     * emits "". A stored name containing "intro" adds a prefix, e.g. disk name "a1.mp4" becomes
     * "introa1.mp4". fileName must be non-null.
     */
    final Single<String> prepareVideoPath(int productId, String fileName) {
        return fetchFileInfo(productId).flatMap(new Function() {
            @Override
            public final Object apply(Object storedFile) {
                ProductFile productFile = (ProductFile) storedFile;
                String result = "";
                if (productFile.getFileName().equalsIgnoreCase(fileName) || fileName.length() <= 0) {
                    String diskName = productFile.getDiskName();
                    // Stored in the videoFile field as a side effect; each call overwrites it.
                    videoFile = new File(AppUtils.getDataDirectory(context) + File.separator + "videos" + File.separator + diskName);
                    if (videoFile.exists()) {
                        new StringBuilder("apply: file existed ").append(videoFile.getPath());
                        result = productFile.getFileName().contains("intro") ? "intro" + productFile.getDiskName() : productFile.getDiskName();
                    } else {
                        new StringBuilder("apply: file dosnt exist ").append(videoFile.getPath());
                    }
                }
                return Single.just(result);
            }
        });
    }

    /**
     * Maps each product emitted by the repository to a CategorySection, passing its fields in the
     * constructor's parameter order, so the two must stay aligned.
     */
    public final Observable<CategorySection> getProductInfo(final int productId) {
        return repository.loadProduct(productId).flatMap(new Function() {
            @Override
            public final Object apply(Object loadedProduct) {
                Product product = (Product) loadedProduct;
                return Observable.just(new CategorySection(
                        product.id,
                        product.name,
                        product.categoryId,
                        product.description,
                        product.available,
                        product.listOrder,
                        product.quizType,
                        product.quizText,
                        product.discount,
                        product.previewText,
                        product.offers,
                        product.files,
                        product.bookmarked,
                        product.purchased
                ));
            }
        });
    }

    /**
     * The callable runs only when the Single is subscribed, once per subscription, with the local
     * store's DAO and database helper.
     */
    private Single<ProductFile> fetchFileInfo(final int productId) {
        LocalStore localStore = repository.localStore;
        DownloadedFileDao fileDao = localStore.fileDao;
        DatabaseHelper databaseHelper = localStore.databaseHelper;
        return Single.fromCallable(new VideoFileCallable(fileDao, databaseHelper, productId));
    }

    /**
     * Steps run in order for each connectivity result: fetch or fake a -1 response, swap in a -10
     * response when space is short, save whatever arrives, then map the status to a download or an
     * error.
     */
    final Observable<CachedFile> fetchVideo(final int productId, final ProgressListener listener) {
        return NetworkChecker.observeInternetAccess()
                .toObservable().flatMap(new Function() {
                    @Override
                    public final Object apply(Object online) {
                        Boolean isOnline = (Boolean) online;
                        // Offline skips the server and builds a status -1 response whose message
                        // the last step recognises.
                        if (isOnline) {
                            return ProductRepository.fetchProductsFromServer(AppUtils.getDeviceId(context), AppUtils.getSignInToken(context), productId);
                        } else {
                            ProductListResponse noNetwork = new ProductListResponse();
                            noNetwork.status = -1;
                            noNetwork.message = "5 no internet connection";
                            return Observable.just(noNetwork);
                        }
                    }
                }).flatMap(new Function() {
                    @Override
                    public final Object apply(Object response) {
                        ProductListResponse productListResponse = (ProductListResponse) response;
                        // The -10 response keeps the fetched data, so the save step below still
                        // receives the product list.
                        if (!hasEnoughSpace(productListResponse)) {
                            ProductListResponse notEnoughSpace = new ProductListResponse();
                            notEnoughSpace.status = -10;
                            notEnoughSpace.message = "-10 disk space shortage";
                            notEnoughSpace.data = productListResponse.data;
                            return Observable.just(notEnoughSpace);
                        }
                        return Observable.just(productListResponse);
                    }
                }).doOnNext(new Consumer() {
                    @Override
                    public final void accept(Object fetched) {
                        // Runs for every response, including the built -1 and -10 ones, before the
                        // status is checked.
                        ProductListResponse response = (ProductListResponse) fetched;
                        repository.saveSingleProduct(productId, response);
                    }
                })
                .flatMap(new Function() {
                    @Override
                    public final Object apply(Object fetched) {
                        ProductListResponse response = (ProductListResponse) fetched;
                        // Status 1 downloads the file chosen by findLessonFile and saves it under
                        // its disk name; a failed save emits CachedFile(null, false) instead of an
                        // error.
                        if (response.status == 1) {
                            final ProductFile file = findLessonFile(response);
                            new StringBuilder(" apply: file name  ").append(file.getFileName());
                            new StringBuilder(" apply: file path  ").append(file.getPath());
                            return ProductRepository.downloadFile(
                                    createDownloadUrl(AppUtils.sanitizeText(file.getPath())), listener)
                                    .flatMap(new Function() {
                                        @Override
                                        public final Object apply(Object download) {
                                            Response<ResponseBody> downloadResponse = (Response<ResponseBody>) download;
                                            return saveVideoResponse(downloadResponse, file.getDiskName(), context).onErrorReturn(new Function() {
                                                @Override
                                                public final Object apply(Object error) {
                                                    return new CachedFile(null, false);
                                                }
                                            });
                                        }
                                    });
                        } else if (response.status == 2) {
                            // Each message begins with its status code; "2 not owner" is the one
                            // ProductShowResult.setError maps to NOT_OWNER.
                            return Observable.error(new Throwable("2 not owner"));
                        } else if (response.status == -10) {
                            return Observable.error(new Throwable("-10 disk space shortage"));
                        } else if (response.status == -1 && response.message.contains("5 no internet connection")) {
                            // Only a -1 carrying the offline message lands here; any other -1
                            // falls through to the generic error below.
                            return Observable.error(new Throwable("5 no internet connection"));
                        }
                        return Observable.error(new Throwable("can't find source of error " + response.status + " " + response.message));
                    }
                });
    }

    /**
     * Orders offerIds, then maps the order result to the next step through
     * OrderResultMapper: status "1" fetches the video for the first ordered product.
     */
    final Observable<CachedFile> purchaseVideo(ArrayList<String> offerIds, final ProgressListener listener) {
        return ProductRepository.fetchProductInfo(AppUtils.getDeviceId(context), AppUtils.getSignInToken(context), offerIds)
                .flatMap(new OrderResultMapper(this, listener));
    }

    /**
     * Emits CachedFile(null, false) for an empty name, or when the file is missing and no download
     * path is given; an existing file under videos is emitted with true. Only a missing file with
     * a path goes to the network, and that download lands in VideosTemp, not videos.
     */
    final Observable<CachedFile> resolveVideo(String fileName, String downloadPath, ProgressListener listener) {
        CachedFile cachedFile;
        if (fileName == null || fileName.length() == 0) {
            cachedFile = new CachedFile(null, false);

        } else {
            File file = new File(AppUtils.getDataDirectory(context)
                    + "/videos/" + fileName);
            if (file.exists()) {
                cachedFile = new CachedFile(file, true);

            } else if (downloadPath != null && downloadPath.length() > 0) {
                return downloadVideo(downloadPath, fileName, listener);

            } else {
                cachedFile = new CachedFile(null, false);

            }
        }
        return Observable.just(cachedFile);
    }

    /**
     * Same download-and-save chain as the status 1 branch of fetchVideo, but with a path and file
     * name from the caller.
     */
    private Observable<CachedFile> downloadVideo(String downloadPath, final String fileName, ProgressListener listener) {
        return ProductRepository.downloadFile(createDownloadUrl(downloadPath), listener).flatMap(new Function() {
            @Override
            public final Object apply(Object download) {
                Response<ResponseBody> response = (Response<ResponseBody>) download;
                return saveVideoResponse(response, fileName, context)
                        .onErrorReturn(new Function() {
                            @Override
                            public final Object apply(Object error) {
                                return new CachedFile(null, false);
                            }
                        });
            }
        });
    }

    /**
     * Takes the size of the last file in the first product whose name contains "clesson", treats
     * it as bytes, floors it to KB and requires strictly more free KB. Example: 3,146,000 bytes
     * gives 3072 KB, so 3072 KB free fails and 3073 passes.
     */
    static boolean hasEnoughSpace(ProductListResponse response) {
        int fileSize = 0;
        try {
            for (ProductFile file : response.data.get(0).files) {
                if (file.getFileName().toLowerCase().contains("clesson")) {
                    new StringBuilder("isSpaceEnough: file size found ").append(file.fileSize);
                    fileSize = AppUtils.parseIntSafe(file.fileSize);
                }
            }
        } catch (Exception ignored) {
        }
        // Any exception above, such as missing data or an empty list, leaves fileSize at 0, which
        // passes whenever the reported free space is above 0 KB.
        final int sizeInKb = fileSize / 1024, freeSpaceInKb = AppUtils.getStorageSizeKb();
        return sizeInKb < freeSpaceInKb;
    }

    /**
     * Concatenates the native base address and the path with no separator added, so one of them
     * must supply the slash. The library must be loaded before the native call, and repeat loads
     * of the same library are ignored.
     */
    static String createDownloadUrl(String downloadPath) {
        System.loadLibrary("CPP");
        new StringBuilder("createUrl: url to Download ").append(getBaseAddress()).append(downloadPath);
        return getBaseAddress() + downloadPath;
    }

    /**
     * Writes the body to VideosTemp/fileName, replacing any earlier file. A CachedFile is emitted
     * only after the whole body is written and flushed; a failed read or write is emitted as an
     * error.
     */
    public static Observable<CachedFile> saveVideoResponse(final Response<ResponseBody> response, final String fileName, final Context context) {
        return Observable.create(new ObservableOnSubscribe<CachedFile>() {
            @Override
            public final void subscribe(ObservableEmitter<CachedFile> emitter) {
                VideoUtils.parseIntSafe(response.raw().headers().get("Content-Length"));
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                // mkdirs has no effect when a directory already exists, so these calls can run on
                // every subscription.
                new File(AppUtils.getDataDirectory(context) + File.separator + "videos").mkdirs();
                new File(AppUtils.getDataDirectory(context) + File.separator + "VideosTemp").mkdirs();
                new File(AppUtils.getDataDirectory(context) + File.separator + "DirForTempVids").mkdirs();

                File tempDir = new File(AppUtils.getDataDirectory(context) + File.separator + "VideosTemp");
                File file = new File(AppUtils.getDataDirectory(context) + "/VideosTemp/" + fileName);
                // Rejects names that resolve outside VideosTemp; the stream then emits neither an
                // item nor an error.
                if (!isInsideDirectory(tempDir, file)) {
                    return;
                }

                new StringBuilder("subscribe: ").append(response.raw().headers().toString());

                if (file.exists()) {
                    file.delete();
                }

                new StringBuilder("subscribe: file description : ").append(response.raw().code());

                final byte BUFFER[] = new byte[2024];
                try {
                    int readBytes;
                    bis = new BufferedInputStream(response.body().byteStream());
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    // Copies the body in chunks until read returns -1 at end of stream; a null
                    // body throws inside the try and reaches the emitter as onError.
                    while ((readBytes = bis.read(BUFFER)) != -1) {
                        bos.write(BUFFER, 0, readBytes);
                    }

                    // Flushed before emitting so the file is complete on disk when the subscriber
                    // receives it; no path calls onComplete.
                    bos.flush();
                    CachedFile result = new CachedFile(file, true);
                    emitter.onNext(result);

                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } finally {
                    // Close failures are only printed, so they never reach the emitter after an
                    // item or error has been sent.
                    try {
                        if (bos != null) {
                            bos.flush();
                            bos.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Canonical paths resolve ".." and links, and the added separator stops a sibling such as
     * VideosTempX from matching. Example: "../videos/a.mp4" resolves into videos and fails, and an
     * empty name resolves to VideosTemp itself, which lacks the trailing separator and also fails.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the first file, across products in order, whose name contains "clesson" ignoring
     * case; with no match it falls back to the first product's first file, and an empty data list
     * or file list throws.
     */
    static ProductFile findLessonFile(ProductListResponse response) {
        for (Product product : response.data) {
            for (ProductFile file : product.files) {
                new StringBuilder("findFile: file path ").append(file.getPath());
                new StringBuilder("findFile: file name ").append(file.getDiskName());
                if (file.getFileName().toLowerCase().contains("clesson")) {
                    return file;
                }
            }
        }
        return response.data.get(0).files.get(0);
    }

    private native static String getBaseAddress();
}
