/*
 * Defers the video file lookup until call(), which runs the static DownloadedFileDao query on the
 * calling thread. Both inputs are final, so every call repeats the same lookup.
 */
package weltavik.ir.hadi.data.dao;

import weltavik.ir.hadi.data.DatabaseHelper;

import java.util.concurrent.Callable;

/**
 * Runs findVideoFile for a fixed helper and productId when called. A negative productId searches
 * every downloaded row.
 */
public final class VideoFileCallable implements Callable {
    final DownloadedFileDao dao;
    final DatabaseHelper helper;
    final int productId;

    public VideoFileCallable(DownloadedFileDao dao, DatabaseHelper helper, int productId) {
        this.dao = dao;
        this.helper = helper;
        this.productId = productId;
    }

    @Override
    public final Object call() {
        return DownloadedFileDao.findVideoFile(helper, productId);
    }
}
