/*
 * Local database access for products and quizzes. The constructor asks DatabaseHelper for the
 * helper of the given context and creates one DAO or query object of each kind for the methods to
 * use. saveQuizzes writes to the quiz table while it is being called, and the Completable it
 * returns only reports the outcome. loadProducts does no work until its Observable is subscribed,
 * and each subscription runs the read again.
 */
package weltavik.ir.hadi.data.product.repository.local;

import io.reactivex.Completable;
import io.reactivex.Observable;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.dao.DownloadedFileDao;
import weltavik.ir.hadi.data.dao.ProductDao;
import weltavik.ir.hadi.data.dao.ProductQueries;
import weltavik.ir.hadi.data.dao.QuizQuery;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.data.model.Quiz;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.Callable;

public final class LocalStore {
    Context context;
    public DatabaseHelper databaseHelper;
    public ProductDao cache;
    public ProductQueries productQueries;
    public DownloadedFileDao fileDao;
    public QuizQuery quizQuery;
    public static LocalStore instance;

    public LocalStore(Context ctx) {
        context = ctx;
        databaseHelper = DatabaseHelper.getInstance(context);
        cache = new ProductDao();
        productQueries = new ProductQueries();
        fileDao = new DownloadedFileDao();
        quizQuery = new QuizQuery();
    }


    /**
     * A non-empty list writes each quiz; a null or empty list writes one row keyed by
     * last_modified. The list path never returns the Throwable variant, because its errors are
     * swallowed.
     */
    public final Completable saveQuizzes(List<Quiz> list, int last_modified, int caller) {
        // A non-null, non-empty list takes the per-quiz path. For example, an empty list with
        // last_modified 42 writes row 42 instead.
        if (list != null && list.size() > 0) {
            try {
                // nothing is written for caller 11
                if (caller != 11) {
                    // Each quiz is written on its own, so a quiz that fails to insert or update
                    // does not stop the ones after it.
                    for (int i = 0; i < list.size(); i++) {
                        Quiz quiz = list.get(i);
                        // A fresh ContentValues for each quiz keeps one quiz's columns out of the
                        // next.
                        ContentValues cv = new ContentValues();
                        // Callers 12 and 13 force push_seen to 1 and never touch is_seen or
                        // is_pop, so those keep their stored values on update.
                        if (caller == 13) {
                            cv.put("push_seen", 1);
                            cv.put("time_updated", quiz.time + "");
                            new StringBuilder("determineBaseOnCaller: update time ").append(quiz.time);
                        } else if (caller == 11) {
                            new StringBuilder("determineBaseOnCaller: update time ").append(quiz.time);
                        } else if (caller == 12) {
                            cv.put("push_seen", 1);
                            cv.put("time_updated", quiz.time + "");
                            new StringBuilder("determineBaseOnCaller: update time ").append(quiz.time);
                        } else {
                            // Any other caller copies push_seen, is_seen and is_pop from the quiz
                            // object itself.
                            cv.put("push_seen", quiz.viewedInPush ? 1 : 0);
                            cv.put("time_updated", quiz.time + "");
                            new StringBuilder("determineBaseOnCaller: update time ").append(quiz.time);
                            cv.put("is_seen", quiz.viewed ? 1 : 0);
                            cv.put("is_pop", quiz.pop ? 1 : 0);
                        }

                        // The row key is quiz_id, which the update below also matches on.
                        cv.put("id", quiz.quizId);
                        // These columns are set for every caller that gets here, after the
                        // caller-specific ones.
                        cv.put("answer", quiz.userAnswer);
                        cv.put("text", quiz.question);
                        cv.put("teacher_opinion", quiz.adminText);
                        cv.put("product_id", quiz.productId);
                        cv.put("type", quiz.type);
                        cv.put("generalType", quiz.generalType);
                        // If insert throws, result stays 0 and the update is skipped.
                        long result = 0;
                        try {
                            //insert and get results
                            result = databaseHelper.getWritableDatabase().insertWithOnConflict(
                                    "quiz", null,
                                    cv, SQLiteDatabase.CONFLICT_IGNORE);
                        } catch (Exception ignore) {
                        }
                        // CONFLICT_IGNORE returns -1 for an existing id instead of throwing; that
                        // -1 switches to an update with the same values.
                        if (result == -1) {
                            try {
                                //if already exists
                                databaseHelper.getWritableDatabase().update(
                                        "quiz",
                                        cv, "id = " + quiz.quizId
                                        , null);
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
            }

        } else {
            // Writes a row whose id is last_modified, with both seen flags cleared.
            ContentValues cv = new ContentValues();
            cv.put("id", last_modified);
            cv.put("push_seen", 0);
            cv.put("is_seen", 0);
            // Unlike the list path, these calls have no try, so a database exception leaves
            // saveQuizzes as a thrown exception, not as Completable.error.
            long result = databaseHelper.getWritableDatabase().insertWithOnConflict("quiz",
                    null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            boolean stateSaved;
            if (result == -1) {
                // Only id and the two seen flags are set, so the other columns of an existing row
                // keep their values.
                result = databaseHelper.getWritableDatabase().updateWithOnConflict("quiz",
                        cv, "id = " + last_modified, null,
                        SQLiteDatabase.CONFLICT_IGNORE);
                // update returns the number of rows changed, so 0 rows still counts as saved; only
                // -1 fails.
                stateSaved = result != -1;
            }
            else {
                stateSaved = true;
            }
            if (stateSaved) {
                return Completable.complete();
            } else {
                return Completable.error(new Throwable("can't update last Modified"));
            }
        }
        // Reached by the list path, including caller 11, no matter what was written.
        return Completable.complete();
    }

    /**
     * The list goes straight to the DAO's productsCallable. Observable.fromCallable runs it on
     * subscription, on whatever thread subscribeOn picks, and a null result ends the stream with
     * an error.
     */
    public final Observable<List<Product>> loadProducts(List<Integer> list) {
        Callable<List<Product>> callback = cache.productsCallable(databaseHelper, list);
        return Observable.fromCallable(callback);
    }

}
