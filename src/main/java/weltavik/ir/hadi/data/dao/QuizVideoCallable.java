/*
 * Defers the quiz video lookup for one fixed product id until call() runs. The raw Callable
 * returns Object, so a consumer must cast the result to ProductFile.
 */
package weltavik.ir.hadi.data.dao;

import weltavik.ir.hadi.data.DatabaseHelper;

import java.util.concurrent.Callable;

/**
 * Runs findQuizVideo when called. It yields an empty ProductFile with size -1 when no quiz file
 * matches.
 */
public final class QuizVideoCallable implements Callable {
    final DownloadedFileDao dao;
    final DatabaseHelper helper;
    final int productId;

    public QuizVideoCallable(DownloadedFileDao dao, DatabaseHelper helper, int productId) {
        this.dao = dao;
        this.helper = helper;
        this.productId = productId;
    }

    @Override
    public final Object call() {
        return DownloadedFileDao.findQuizVideo(helper, productId);
    }
}
