/*
 * Supplies the category screen's data and keeps locally stored category and product data in step
 * with the server. checkVersion fetches both server versions, compares them with versions kept in
 * default SharedPreferences, sets the online-mode flag and remembers newer numbers in two fields;
 * refreshData then syncs both sides and stores those numbers once each sync reports status 1, so
 * checkVersion should run first. loadScreenData zips converted categories and sections into one
 * CategoryScreenData, and the remaining methods delegate downloads and cart work to the two
 * injected repositories.
 */
package weltavik.ir.hadi.mainCategoryShow;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.ProgressListener;
import weltavik.ir.hadi.data.category.model.Category;
import weltavik.ir.hadi.data.category.model.CategoryListResponse;
import weltavik.ir.hadi.data.category.model.VersionResponse;
import weltavik.ir.hadi.data.category.CategoryRepository;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.data.model.ProductListResponse;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.mainCategoryShow.messages.Injector;
import weltavik.ir.hadi.mainCategoryShow.messages.InjectorImpl;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.FileUtils;

import android.content.Context;
import android.preference.PreferenceManager;

import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public final class MainCategoryManager {

    Context context;
    /**
     * localDataSource is the CategoryRepository and remoteDataSource the ProductRepository;
     * neither is assigned in this class, so every method using them depends on the constructor's
     * inject call.
     */
    public CategoryRepository localDataSource;
    public ProductRepository remoteDataSource;

    Injector component;
    private final String signInToken;
    private final String deviceId;
    /** The versions that the last checkVersion found newer, stored once refreshData has synced them. */
    private long syncedProductVersion;
    /**
     * Both stay 0 until a checkVersion call finds a newer version; a check that finds nothing
     * newer leaves them as they were.
     */
    private long syncedCategoryVersion;

    /**
     * signInToken and deviceId are read once here and reused by refreshData. checkVersion and
     * syncCategories read fresh values on every call.
     */
    public MainCategoryManager(Context context) {
        this.context = context;
        if (component == null) {
            // The builder receives a ContextHolder wrapping this manager's context before
            // InjectorImpl is built from it.
            InjectorImpl.Builder builder = new InjectorImpl.Builder((byte) 0);
            builder.contextHolder = new ContextHolder(this.context);
            if (builder.contextHolder == null) {
                throw new IllegalStateException(ContextHolder.class.getCanonicalName() + " must be set");
            }
            component = new InjectorImpl(builder, (byte) 0);
        }
        // Injection runs before the token and device id are read and before any method can touch
        // the repository fields.
        component.inject(this);

        signInToken = AppUtils.getSignInToken(context);
        deviceId = AppUtils.getDeviceId(context);
    }

    /**
     * Errors from the static CategoryRepository call become a status "-9" response with data "0",
     * so the zip in checkVersion receives a value and sees the failure only as a status other than
     * "1".
     */
    private Single<VersionResponse> fetchProductVersion(String deviceId, String signInToken) {
        Single<VersionResponse> res = CategoryRepository.fetchProductVersion(deviceId, signInToken);
        // on failure, emit a placeholder response with version "0"
        return res.onErrorResumeNext(new Single<VersionResponse>() {
            @Override
            public final void subscribeActual(SingleObserver<? super VersionResponse> observer) {

                VersionResponse data = new VersionResponse();
                data.status = "-9";
                data.data = "0";
                data.message = "can't get version data ";
                observer.onSuccess(data);
            }
        });
    }

    private Single<VersionResponse> fetchCategoryVersion(String deviceId, String signInToken) {
        Single<VersionResponse> res = CategoryRepository.fetchCategoryVersion(deviceId, signInToken);
        // Same fallback as fetchProductVersion, applied to the category version request.
        return res.onErrorResumeNext(new Single<VersionResponse>() {
            @Override
            public final void subscribeActual(SingleObserver<? super VersionResponse> observer) {
                VersionResponse data = new VersionResponse();
                data.status = "-9";
                data.data = "0";
                data.message = "can't get version data ";
                observer.onSuccess(data);
            }
        });
    }

    /**
     * Emits false only when neither version request returned status "1"; otherwise emits true, and
     * the online-mode preference tells whether a newer version was found. Example: stored versions
     * 5 and 5, server category 6 and product 5 set the flag true, syncedCategoryVersion 6 and
     * syncedProductVersion 5; server 5 and 5 set the flag false and still emit true.
     */
    public final Single<Boolean> checkVersion() {

        String deviceId = AppUtils.getDeviceId(context);
        String signInToken = AppUtils.getSignInToken(context);

        // zip waits for both requests and calls apply once with both responses.
        return Single.zip(
                fetchProductVersion(deviceId, signInToken),
                fetchCategoryVersion(deviceId, signInToken),
                new BiFunction<VersionResponse, VersionResponse, Boolean>() {
                    @Override
                    public Boolean apply(VersionResponse productVersion, VersionResponse categoryVersion) {
                        if (!productVersion.status.equalsIgnoreCase("1") && !categoryVersion.status.equalsIgnoreCase("1")) {
                            // Both requests failed: the online-mode flag is cleared and false is
                            // emitted without touching the synced fields.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("shared_prefernece_online_mode", false).apply();
                            return false;
                        } else {
                            long prodNumber = parseVersion(productVersion.data);
                            long catNumber = parseVersion(categoryVersion.data);
                            new StringBuilder("checkVersion apply: prod = ").append(prodNumber).append(" cat = ").append(catNumber);
                            // Stored versions default to 0 when refreshData has never saved them.
                            long localProdVersion = PreferenceManager.getDefaultSharedPreferences(context).getLong("shared_preference_product_data_version", 0);
                            long localCatVersion = PreferenceManager.getDefaultSharedPreferences(context).getLong("shared_preference_category_data_version", 0);

                            new StringBuilder("checkVersion apply: oldCatVersion = ").append(localCatVersion).append(" oldprodVersion ").append(localProdVersion);
                            // If only one side failed, its data "0" parses to 0. That cannot
                            // exceed a stored version of 0 or more, so only the other side can
                            // trigger an update. Example: catNumber 6 against localCatVersion 5
                            // updates, even when prodNumber is below localProdVersion. The
                            // numbers are stored by refreshData once each sync has brought its
                            // data; a side whose request failed keeps its stored version.
                            if (catNumber > localCatVersion || prodNumber > localProdVersion) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("shared_prefernece_online_mode", true).apply();
                                // A side whose status is not "1" keeps its stored number, so
                                // refreshData writes that same value back rather than the
                                // fallback's 0.
                                syncedProductVersion = productVersion.status.equalsIgnoreCase("1") ? prodNumber : localProdVersion;
                                syncedCategoryVersion = categoryVersion.status.equalsIgnoreCase("1") ? catNumber : localCatVersion;
                                return true;
                            } else {
                                // Nothing newer: the flag is cleared, the synced fields keep their
                                // previous values, and true is still emitted, so the result alone
                                // does not tell this case from an update.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("shared_prefernece_online_mode", false).apply();
                                return true;
                            }
                        }
                    }
                }
        );
    }

    /**
     * Turns the category response for catId into CategoryItem objects. A load error becomes an
     * empty response with status -9 and the error text as message, so the stream emits an empty
     * list instead of failing.
     */
    private Observable<List<CategoryItem>> loadCategories(int catId) {
        return localDataSource.loadCategory(catId)
                .onErrorResumeNext(new Function<Throwable, Observable<? extends CategoryListResponse>>() {
                    @Override
                    public Observable<? extends CategoryListResponse> apply(Throwable throwable) {
                        CategoryListResponse empty = new CategoryListResponse();
                        empty.status = -9;
                        empty.data = new ArrayList<>();
                        empty.message = throwable.toString();
                        return Observable.just(empty);
                    }
                })
                .map(new Function<CategoryListResponse, List<CategoryItem>>() {
                    @Override
                    public List<CategoryItem> apply(CategoryListResponse response) {
                        List<CategoryItem> categories = new ArrayList<>();

                        if (response.data.size() != 0) {
                            List<Category> convertTo = response.data;
                            for (int i = 0; i < convertTo.size(); ++i) {
                                Category aConverted = convertTo.get(i);
                                // Positional mapping: images become subCategories, files become
                                // products, previewText becomes imageUrl and categoryValue becomes
                                // type.
                                CategoryItem aToConvert = new CategoryItem(aConverted.categoryId,
                                        aConverted.name,
                                        aConverted.position,
                                        aConverted.images,
                                        aConverted.files,
                                        aConverted.previewText,
                                        aConverted.categoryValue);
                                // active is true only when position is exactly 1.
                                aToConvert.active = aConverted.position == 1;
                                categories.add(aToConvert);
                            }
                        }

                        return categories;
                    }
                });
    }

    /**
     * Builds one CategorySection per non-null product. No error fallback here, so a failure of
     * loadProductDetails reaches the zip in loadScreenData and ends that stream.
     */
    private Observable<List<CategorySection>> loadSections(final int catId) {
        return remoteDataSource.loadProductDetails(catId)
                .map(new Function<ProductListResponse, List<CategorySection>>() {
                    @Override
                    public List<CategorySection> apply(ProductListResponse productListResponse) {
                        List<CategorySection> sections = new ArrayList<>();

                        if (productListResponse.data.size() != 0) {
                            List<Product> convertTo = productListResponse.data;
                            for (int i = 0; i < convertTo.size(); ++i) {
                                Product aConverted = convertTo.get(i);

                                if (aConverted != null) {
                                    // Arguments go in by position, so each product field lands in
                                    // the slot shown, for example categoryId in itemCount and
                                    // purchased in featured; reordering either side silently
                                    // shifts values.
                                    CategorySection aToConvert = new CategorySection(
                                            aConverted.id,
                                            aConverted.name,
                                            aConverted.categoryId,
                                            aConverted.description,
                                            aConverted.available,
                                            aConverted.listOrder,
                                            aConverted.quizType,
                                            aConverted.quizText,
                                            aConverted.discount,
                                            aConverted.previewText,
                                            aConverted.offers,
                                            aConverted.files,
                                            aConverted.bookmarked,
                                            aConverted.purchased
                                    );
                                    // position is not a constructor parameter, so it is set
                                    // afterwards from productType.
                                    aToConvert.position = aConverted.productType;
                                    sections.add(aToConvert);
                                }
                            }
                        }

                        return sections;
                    }
                });
    }

    /**
     * productProductId selects the sections and categoryProductId the categories. zip pairs the
     * nth emission of each source, so it emits as many results as the shorter source;
     * CategoryScreenData takes sections first.
     */
    public final Observable<CategoryScreenData> loadScreenData(int productProductId, int categoryProductId) {
        return Observable.zip(loadCategories(categoryProductId), loadSections(productProductId),
                new BiFunction<List<CategoryItem>, List<CategorySection>, CategoryScreenData>() {
                    @Override
                    public CategoryScreenData apply(List<CategoryItem> categories, List<CategorySection> sections) {
                        return new CategoryScreenData(sections, categories);
                    }
                }
        );
    }

    /**
     * Reads device id and token at call time and returns the purchased-products request untyped;
     * nothing here subscribes to it.
     */
    public final Observable syncCategories() {
        return remoteDataSource
                .fetchPurchasedProducts(AppUtils.getDeviceId(context), AppUtils.getSignInToken(context));
    }

    /**
     * Uses the deviceId and signInToken captured in the constructor. Each side stores the version
     * that checkVersion found once its sync has brought the data (status 1).
     */
    public final Observable refreshData() {
        // Run it after a checkVersion that found a newer version; otherwise the synced fields
        // still hold earlier numbers, or 0 before any such check, and a status 1 sync stores
        // those. Errors from either sync are not handled here and end the zipped stream.
        return
                Observable.zip(
                        localDataSource.syncCategories(context, deviceId, signInToken).doOnNext(new Consumer<CategoryListResponse>() {
                            @Override
                            public void accept(CategoryListResponse response) {
                                // Only status 1 stores the version, so a failed category sync
                                // keeps the old number and the next checkVersion still sees that
                                // update as pending.
                                if (response.status == 1) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("shared_preference_category_data_version", syncedCategoryVersion).apply();
                                }
                            }
                        }),
                        remoteDataSource.fetchAndSaveProducts(deviceId, signInToken).doOnNext(new Consumer<ProductListResponse>() {
                            @Override
                            public void accept(ProductListResponse response) {
                                if (response.status == 1) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("shared_preference_product_data_version", syncedProductVersion).apply();
                                }
                            }
                        }).flatMap(new Function<ProductListResponse, Observable<ProductListResponse>>() {
                            @Override
                            public Observable<ProductListResponse> apply(final ProductListResponse productListResponse) {
                                remoteDataSource.fetchPurchasedProducts(AppUtils.getDeviceId(context), AppUtils.getSignInToken(context));
                                return Observable.just(productListResponse);
                            }
                        }),
                        // the combined result is the category sync result
                        new BiFunction() {
                            @Override
                            public Object apply(Object categoryResult, Object productResult) {
                                return categoryResult;
                            }
                        });
    }

    /**
     * Returns 0 for null or any text Long.parseLong rejects: "12" gives 12, while "1.5" or "abc"
     * give 0.
     */
    static long parseVersion(String data) {
        if (data == null)
            return 0;
        else {
            try {
                return Long.parseLong(data);
            } catch (NumberFormatException e){
                return 0;
            }
        }
    }

    /**
     * Observable.create runs the SaveFileTask when subscribed; an exception while constructing the
     * task emits a placeholder File instead of an error, while exceptions raised inside the task
     * are not caught here.
     */
    private Observable<File> toFile (Response<ResponseBody> response, String outputFilePath) {
        try {
            return Observable.create(new FileUtils.SaveFileTask(response, context, outputFilePath));
        } catch (Exception e) {
            return Observable.just(new File(""));
        }
    }
    
    /**
     * Passes a null ProgressListener, and each download response is handed to toFile with the same
     * outputFilePath.
     */
    public final Observable<File> downloadFile(String fileName, String outputFilePath) {
        return ProductRepository.downloadFile(fileName, (ProgressListener) null).flatMap(new Function<Response<ResponseBody>, Observable<File>>() {
            public Observable<File> apply(Response<ResponseBody> response) {
                return MainCategoryManager.this.toFile(response, outputFilePath);
            }
        });
    }

    /**
     * addCategoryToCart, isCategoryInCart and hasCartedProducts go to localDataSource, while
     * addProductToCart goes to remoteDataSource.markInCart; each returns the repository's stream
     * unchanged.
     */
    public final Completable addCategoryToCart(int categoryId) {
        return localDataSource.addToCart(categoryId);
    }

    public final Single<Boolean> isCategoryInCart(int categoryId) {
        return localDataSource.isInCart(categoryId);
    }

    public final Completable addProductToCart(int productId) {
        return remoteDataSource.markInCart(productId);
    }

    public final Single<Boolean> hasCartedProducts(int categoryId) {
        return localDataSource.hasCartedProducts(categoryId);
    }

    /**
     * Unwraps each cached response for pid to its data list and emits that list as it is, also
     * when it is empty.
     */
    public final Observable<List<Category>> loadCachedCategories(int pid){
        return localDataSource.getCategory(pid).flatMap(new Function<CategoryListResponse, Observable<List<Category>>>() {
            @Override
            public Observable<List<Category>> apply(CategoryListResponse categoryListResponse) {
                return Observable.just(categoryListResponse.data);
            }
        });
    }

}
