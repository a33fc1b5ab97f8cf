/*
 * Supports quiz loading: it checks whether a server quiz response is still open, asks the product
 * repository to fetch and store a quiz page, and downloads a quiz file into a quiz folder under
 * the app data directory. The download chains the raw HTTP response into a second Observable that
 * validates the target name, replaces any existing file, streams the body to disk and emits the
 * file, deleting partial output on failure. The context given to the constructor is shared by the
 * repository and by the download, which uses it to locate storage.
 */
package weltavik.ir.hadi.productShow.quiz;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.api.ShopApi;
import weltavik.ir.hadi.data.model.QuizListResponse;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;

import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

public final class QuizManager {
    Context context;
    ProductRepository quizSource;

    public QuizManager(Context context) {
        this.context = context;
        // The repository is created once per manager with the same context and backs fetchPage.
        this.quizSource = new ProductRepository(context);
    }

    /**
     * read an string and return a long value or 0
     *
     * @param value the string to parse his value
     * @return long value or zero
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // The trailing separator keeps sibling names from passing: with the base /data/quiz/,
            // a file that resolves to /data/quiz2/a does not match.
            String base = directory.getCanonicalPath() + File.separator;
            // Canonical paths resolve .. segments first, so a name like ../x lands outside the
            // folder and returns false; an IOException while resolving also counts as outside.
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Any text that Long.parseLong rejects, such as null or "12a", yields 0 instead of an
     * exception.
     */
    private static long parseLongOrZero(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * calculate that if provided quiz still is valid or not
     *
     * @param quizListResponse quiz list response retrieved from server
     * @return true if is valid
     */
    static boolean isNotExpired(QuizListResponse quizListResponse) {

        // Any status other than 1 counts as expired without looking at the data.
        if (quizListResponse.status != 1) {
            return false;
        }

        // Only the first data item is read, so data must hold at least one item whenever status is
        // 1.
        long quizDate = quizListResponse.data.get(0).quizDate;
        long currentTimeStamp = 0;
        // An unparsable server time becomes 0, so any positive quiz date then counts as open; with
        // quizDate 1000, a currentTime of "900" gives true and "1000" gives false, because equal
        // times count as expired.
        currentTimeStamp = parseLongOrZero(quizListResponse.data.get(0).currentTime);
        return (quizDate > currentTimeStamp);
    }

    /**
     * request the provided quiz page from the repository
     *
     * @param pageNumber the provided page
     */
    Completable fetchPage(final int pageNumber) {
        // Delegates to the repository's quiz page saving with the given page number and returns
        // its Completable unchanged.
        return this.quizSource.saveQuizItemsPage(null, pageNumber, 0);
    }

    /**
     * download the quiz file from server
     *
     * @param url the url of file
     * @return path of downloaded file
     */
    Observable<File> downloadQuizFile(final String url, final String fileName) {

        // Each response from fetchUrlRaw is turned into a new Observable that writes it to disk,
        // so storage is touched only after the request has produced a response.
        return ServiceGenerator.createService(ShopApi.class)
                .fetchUrlRaw(url)
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object download) {
                        // The untyped Function needs casts here, and the body is read as a
                        // ResponseBody stream below.
                        final Response response = (Response) download;
                        final Context ctx = QuizManager.this.context;
                        return Observable.create(new ObservableOnSubscribe<File>() {
                            @Override
                            public void subscribe(ObservableEmitter<File> emitter) {
                                File quizDir = new File(AppUtils.getDataDirectory(ctx) + "/quiz");
                                // The result of mkdir is ignored, so an already existing folder is
                                // simply reused.
                                quizDir.mkdir();
                                /*get the file an delete having one */
                                File file = new File(AppUtils.getDataDirectory(ctx) + "/quiz/" + fileName);
                                // A throw inside the subscribe method of Observable.create reaches
                                // the subscriber as onError, so a name such as ../x fails the
                                // download before any file is touched.
                                if (!isInsideDirectory(quizDir, file)) {
                                    throw new IllegalArgumentException("invalid quiz file name: " + fileName);
                                }
                                // An older copy is deleted first, so after a failed download no
                                // file of that name remains.
                                if (file.exists())
                                    file.delete();
                                BufferedInputStream in = null;
                                BufferedOutputStream dataOutputStream = null;

                                try {
                                    in = new BufferedInputStream(((ResponseBody) response.body()).byteStream());

                                    dataOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                                    // The body is copied in 24 KB chunks, writing only the x bytes
                                    // each read returned, until read reports the end of the stream
                                    // with -1.
                                    byte[] data = new byte[1024 * 24];
                                    int x;

                                    while ((x = in.read(data)) != -1) {
                                        dataOutputStream.write(data, 0, x);
                                    }
                                    dataOutputStream.flush();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // The partial file is deleted and the error is emitted, and
                                    // the return skips onNext while the finally block still closes
                                    // both streams.
                                    file.delete();
                                    emitter.onError(e);
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    file.delete();
                                    emitter.onError(e);
                                    return;
                                } finally {

                                    try {
                                        // Flushing and closing are attempted again here even after
                                        // the flush in the try, and any error is ignored because
                                        // the outcome was already decided.
                                        if (dataOutputStream != null) {
                                            dataOutputStream.flush();
                                            dataOutputStream.close();
                                        }
                                    } catch (IOException e) {

                                    }
                                    // Closed on its own, so a failed flush or close above still
                                    // releases the response.
                                    try {
                                        if (in != null) {
                                            in.close();
                                        }
                                    } catch (IOException e) {

                                    }
                                }

                                // Reached only when the whole body was written.
                                emitter.onNext(file);
                            }
                        });
                    }
                });
    }
}
