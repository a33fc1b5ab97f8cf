/*
 * Bridges server responses and the local products, offer, file and quiz tables. The static methods
 * only wrap network Observables with timeouts. The instance methods either wrap LocalStore DAO
 * callables in Observable.fromCallable, so the read happens on subscription, or write rows
 * directly inside flatMap steps and plain methods. fetchAndSaveProducts resets is_purchased to 0
 * on every product it saves, and fetchPurchasedProducts sets it back to 1, so the purchased call
 * must follow the refresh for those flags to stand. Several writes try an insert that ignores
 * conflicts and fall back to an update when the insert returns -1.
 */
package weltavik.ir.hadi.data.product.repository;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.cipherUtils.StringCodec;
import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.ProgressListener;
import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.api.ShopApi;
import weltavik.ir.hadi.data.model.OrderResponse;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.data.model.ProductFile;
import weltavik.ir.hadi.data.model.ProductListResponse;
import weltavik.ir.hadi.data.model.Quiz;
import weltavik.ir.hadi.data.model.QuizListResponse;
import weltavik.ir.hadi.data.model.UserProductsResponse;
import weltavik.ir.hadi.data.dao.FilesByProductIdsCallable;
import weltavik.ir.hadi.data.dao.ProductCallable;
import weltavik.ir.hadi.data.dao.ProductDataStore;
import weltavik.ir.hadi.data.dao.ProductDetailsCallable;
import weltavik.ir.hadi.data.product.repository.local.LocalStore;
import weltavik.ir.hadi.data.dao.QuizzesCallable;
import weltavik.ir.hadi.data.remote.quiz.MarkQuizzesGeneral;
import weltavik.ir.hadi.data.remote.quiz.QuizApi;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * Joins static network calls with local SQLite writes. All writes go through the single shared
 * LocalStore and its database helper.
 */
public final class ProductRepository {
    /**
     * Passed to MarkQuizzesGeneral in fetchQuizzes; the other QuizApi calls here go through its
     * static methods.
     */
    QuizApi remoteSource = new QuizApi();
    /**
     * Public, and set once in the constructor to the shared instance; its databaseHelper backs
     * every direct write below.
     */
    public LocalStore localStore;

    /**
     * The shared LocalStore is created on first use. Every later ProductRepository reuses it
     * and ignores its own context.
     */
    public ProductRepository(Context context) {
        if (LocalStore.instance == null) {
            LocalStore.instance = new LocalStore(context);
        }
        localStore = LocalStore.instance;
    }

    /**
     * The 90-second timeout ends the stream with an error if no item arrives in time; the progress
     * listener is handed to ServiceGenerator together with ShopApi before fetchUrl is called.
     */
    public static Observable<Response<ResponseBody>> downloadFile(String fileUrl, ProgressListener progressListener) {
        return ServiceGenerator.createServiceWithProgress(ShopApi.class, progressListener).fetchUrl(fileUrl).timeout(90, TimeUnit.SECONDS);
    }

    /**
     * Two timeouts are chained, and the outer 10-second one is reached first, so a response slower
     * than 10 seconds ends the stream with an error.
     */
    public static Observable<ProductListResponse> fetchProductsFromServer(String base_url, String android_id, int files) {
        return ServiceGenerator.createService(ShopApi.class).getProduct(
                base_url,
                android_id,
                files
        ).timeout(11, TimeUnit.SECONDS).timeout(10, TimeUnit.SECONDS);
    }

    /**
     * Delegates to QuizApi.submitAnswers and fails the stream when no OrderResponse arrives within
     * 10 seconds.
     */
    public static Observable<OrderResponse> fetchProductInfo(String android_id, String product_ids, ArrayList<String> products) {
        return QuizApi.submitAnswers(android_id, product_ids, products).timeout(10, TimeUnit.SECONDS);
    }

    public final Completable saveQuizItemsPage(List<Quiz> quizzes, int lastId, int lastIdUser) {
        return localStore.saveQuizzes(quizzes, lastId, lastIdUser);
    }

    /**
     * fromCallable defers the quiz read until subscription and emits one QuizListResponse; any
     * exception from the callable becomes an onError.
     */
    public final Observable<QuizListResponse> loadQuizzes() {
        return Observable.fromCallable(new QuizzesCallable(localStore.quizQuery, localStore.databaseHelper));
    }

    /**
     * Uses the same deferred pattern, keyed by product id and using the store's cache and helper.
     */
    public final Observable<ProductListResponse> loadProductDetails(int id) {
        return Observable.fromCallable(new ProductDetailsCallable(localStore.cache, id, localStore.databaseHelper));
    }

    /**
     * Any network failure is turned by onErrorReturn into a response with an empty data list and a
     * message, so subscribers get a normal item and the flatMap skips all database work for it. A
     * non-empty list replaces the cached catalogue, and the same response is emitted afterwards.
     */
    public final Observable<ProductListResponse> fetchAndSaveProducts(String android_id, String base_url) {
        return QuizApi.fetchProductInfo(
                android_id,
                base_url
        ).onErrorReturn(new Function<Throwable, ProductListResponse>() {
            @Override
            public ProductListResponse apply(Throwable throwable) {
                List<Product> products = new ArrayList<Product>();
                return new ProductListResponse("can't get product data from server " , products);
            }
        }).flatMap(new Function<ProductListResponse, Observable<ProductListResponse>>() {
            @Override
            public Observable<ProductListResponse> apply(ProductListResponse res) {
                if (res.data.size() > 0) {
                    List<Product> products = res.data;
                    DatabaseHelper databaseHelper = localStore.databaseHelper;
                    SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
                    int i = 0;
                    // clear the cached products that the fresh list no longer holds; the rows that
                    // it still holds keep their cart flag, while the purchase flag starts at 0
                    // again until the purchased list sets it
                    String[] keptIds = new String[products.size() + 1];
                    // The extra "-1" keeps the IN list non-empty. For ids 5 and 9 the args become
                    // {"-1","5","9"} with marks "?,?,?", which deletes every row whose id is
                    // neither -1, 5 nor 9.
                    keptIds[0] = "-1";
                    String marks = "?";
                    for (int n = 0; n < products.size(); n++) {
                        keptIds[n + 1] = String.valueOf(products.get(n).id);
                        marks = marks + ",?";
                    }
                    writableDatabase.delete("products", "id NOT IN (" + marks + ")", keptIds);
                    long startTime = Calendar.getInstance().getTimeInMillis();
                    new ArrayList<>();
                    new ArrayList<>();
                    while (i < products.size()) {
                        Product product = products.get(i);
                        ContentValues values = new ContentValues();
                        // Each product's offers and files are saved before its own row, all
                        // through the same helper.
                        ProductDataStore.saveOffers(product.offers, databaseHelper, product.id);
                        ProductDataStore.saveProductFiles(product.files, databaseHelper, product.id);
                        values.put("id", product.id);
                        values.put("name", product.name);
                        values.put("avalabel", product.available);
                        values.put("category_id", product.categoryId);
                        values.put("product_type", product.productType);
                        values.put("description", product.description);
                        values.put("list_order", product.listOrder);
                        values.put("quiz_type", product.quizType);
                        values.put("quiz_txt", product.quizText);
                        values.put("is_purchased", 0);
                        // i is incremented before sort_key is stored, so sort_key is the 1-based
                        // position in server order: the third product gets 3.
                        i++;
                        values.put("sort_key", i);
                        // An existing id makes the insert return -1, and the follow-up update,
                        // matched by id, writes the same columns onto that row.
                        if (databaseHelper.getWritableDatabase().insertWithOnConflict("products", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1L) {
                            databaseHelper.getWritableDatabase().updateWithOnConflict("products", values, "id = " + product.id, null, SQLiteDatabase.CONFLICT_IGNORE);
                        }
                    }
                    long endTime = Calendar.getInstance().getTimeInMillis();
                    new StringBuilder("saveData: time left for saving product data ")
                            .append((endTime - startTime) / 1000L);
                }
                return (Observable.just(res));
            }
        });
    }

    public final Observable<List<Product>> fetchProductsByCategoryIds(List<Integer> categoryIds) {
        return localStore.loadProducts(categoryIds);
    }

    /**
     * Runs synchronously on the caller's thread. A status other than 1 only refreshes the intro
     * files of the first product in data. Status 1 marks product i purchased, saves its files and
     * copies the preview, description and quiz columns.
     */
    public final void saveSingleProduct(int i, final ProductListResponse productListResponse) {
        DatabaseHelper databaseHelper = localStore.databaseHelper;
        if (productListResponse.status != 1) {
            try {
                // Any exception, including one from an empty data list or a null file name, is
                // swallowed, so the method returns without signalling a failure.
                for (ProductFile file : productListResponse.data.get(0).files) {
                    // The prefix test is case-insensitive, so "Intro1.mp4" qualifies while
                    // "clip_intro.mp4" does not.
                    if (file.getFileName().toLowerCase().startsWith("intro")) {
                        new StringBuilder("saveIntroFile: file ").append(file.getFileName());
                        databaseHelper.getWritableDatabase()
                                .delete("downloadedProducts", "product_id = " + i + " AND full_name LIKE '%intro%'",
                                null);
                        ContentValues values = new ContentValues();
                        values.put("name", productListResponse.data.get(0).name);
                        // disk_name, path and full_name are stored through StringCodec.encrypt,
                        // while name and product_id stay plain.
                        values.put("disk_name", StringCodec.encrypt(file.getDiskName()));
                        values.put("path", StringCodec.encrypt(file.getPath()));
                        values.put("full_name", StringCodec.encrypt(file.getFileName()));
                        values.put("product_id", i);
                        // On -1 the product's row of this same file is overwritten instead.
                        if (databaseHelper.getWritableDatabase().insertWithOnConflict("downloadedProducts", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1L) {
                            databaseHelper.getWritableDatabase().update("downloadedProducts", values, "product_id = ? AND full_name = ?", new String[]{String.valueOf(i), values.getAsString("full_name")});
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return;
        }
        // The purchase flags are written first. A failure saving the files still leaves the
        // product bought and out of the cart.
        ContentValues values = new ContentValues();
        values.put("is_purchased", 1);
        values.put("cart_added", 0);
        // If no products row has id i, this update changes nothing and raises no error.
        databaseHelper.getWritableDatabase().update("products", values, "id = " + i, null);
        try {
            // A failure here is swallowed, so the detail update below still runs.
            ProductDataStore.saveSingleProductFiles(i, productListResponse, databaseHelper);
        } catch (Exception ignored) {
        }
        ContentValues detailValues = new ContentValues();
        // data.get(0) is read outside any try block, so an empty data list with status 1 throws to
        // the caller after the purchase flags were already written.
        new StringBuilder("updateSingleProduct: quiz text ").append(productListResponse.data.get(0).quizText);
        detailValues.put("previewText", productListResponse.data.get(0).previewText);
        detailValues.put("description", productListResponse.data.get(0).description);
        detailValues.put("quiz_answer", productListResponse.data.get(0).quizAnswer);
        detailValues.put("quiz_txt", productListResponse.data.get(0).quizText);
        detailValues.put("quiz_type", productListResponse.data.get(0).quizType);
        databaseHelper.getWritableDatabase().update("products", detailValues, "id = " + i, null);
    }

    /**
     * Upserts each quiz by id on the caller's thread. The first exception stops the loop silently,
     * leaving earlier quizzes written and later ones not.
     */
    public final void saveQuizzes(List<Quiz> quizzes, int caller) {
        try {
            DatabaseHelper databaseHelper = localStore.databaseHelper;
            for (int i = 0; i < quizzes.size(); i++) {
                Quiz quiz = quizzes.get(i);
                ContentValues values = new ContentValues();
                // the caller code decides which seen/push flags are stored
                if (caller == 13) {
                    values.put("push_seen", 1);
                    values.put("time_updated", "" + quiz.time);
                    values.put("is_seen", 1);
                    values.put("is_pop", 0);
                    new StringBuilder("determineBaseOnCallerFirstTime: update time saved ").append(quiz.time);
                } else if (caller == 11) {
                    values.put("push_seen", 1);
                    values.put("time_updated", "" + quiz.time);
                    new StringBuilder("determineBaseOnCallerFirstTime: update time saved ").append(quiz.time);
                    values.put("is_seen", 1);
                    values.put("is_pop", 0);
                } else if (caller == 12) {
                    values.put("time_updated", "" + quiz.time);
                    values.put("push_seen", 1);
                }
                values.put("id", quiz.id);
                values.put("answer", quiz.userAnswer);
                values.put("text", quiz.question);
                values.put("teacher_opinion", quiz.adminText);
                values.put("product_id", quiz.productId);
                values.put("type", quiz.type);
                values.put("generalType", quiz.generalType);
                new StringBuilder("saveDataFirstTime: ").append(values.get("time_updated"));
                // An existing id makes the insert return -1, and the row is then updated with the
                // same values.
                if (databaseHelper.getWritableDatabase().insertWithOnConflict("quiz", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1L) {
                    databaseHelper.getWritableDatabase().update("quiz", values, "id = " + quiz.id, null);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The update runs when markInCart is called, not on subscription. The Completable only reports
     * the outcome, failing when the update touched no row, as for an id that isn't cached.
     */
    public final Completable markInCart(int productId) {
        ContentValues values = new ContentValues();
        values.put("cart_added", 1);
        if (localStore.databaseHelper.getWritableDatabase().update("products", values, "id = " + productId, null) == 0) {
            return Completable.error(new Throwable("can't update table product"));
        }
        return Completable.complete();
    }

    /**
     * Each QuizListResponse from the ShopApi call is mapped through MarkQuizzesGeneral, built with
     * this repository's QuizApi instance.
     */
    public final Observable<QuizListResponse> fetchQuizzes(String android_id, String apiToken) {
        return ServiceGenerator.createService(ShopApi.class).getQuizzes(android_id, apiToken)
                .flatMap(new MarkQuizzesGeneral(remoteSource));
    }

    /**
     * The file query for all the given ids is deferred until subscription and emitted as one list.
     */
    public final Observable<List<ProductFile>> loadMediaFiles(List<Integer> productIds) {
        return Observable.fromCallable(new FilesByProductIdsCallable(localStore.fileDao, localStore.databaseHelper, productIds));
    }

    public final Observable<Product> loadProduct(int productId) {
        return Observable.fromCallable(new ProductCallable(localStore.cache, localStore.databaseHelper, productId));
    }

    /**
     * Sets is_purchased to 1 on each products row whose id the server lists, then emits the
     * response unchanged; null or empty data skips the writes.
     */
    public final Observable<UserProductsResponse> fetchPurchasedProducts(String android_id, String sub) {
        return QuizApi.fetchQuizList(android_id, sub).flatMap(new Function<UserProductsResponse, ObservableSource<UserProductsResponse>>() {
            @Override
            public ObservableSource<UserProductsResponse> apply(UserProductsResponse response) {
                LocalStore store = localStore;
                if (response.data != null && response.data.size() != 0) {
                    try {
                        DatabaseHelper databaseHelper = store.databaseHelper;
                        for (int i = 0; i < response.data.size(); i++) {
                            UserProductsResponse.UserProduct purchasedProduct = response.data.get(i);
                            ContentValues values = new ContentValues();
                            values.put("is_purchased", 1);
                            // Ids with no cached row update nothing. Any exception stops the
                            // remaining updates and is printed, and the response is still emitted.
                            databaseHelper.getWritableDatabase().updateWithOnConflict("products", values, "id = " + purchasedProduct.productId, null, SQLiteDatabase.CONFLICT_IGNORE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return Observable.just(response);
            }
        });
    }
}
