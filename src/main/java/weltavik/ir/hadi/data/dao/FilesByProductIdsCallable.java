/*
 * Defers the downloaded-file lookup by product ids until call() runs, on whichever thread invokes
 * it. The list is kept by reference, so changes made to it before call() are seen.
 */
package weltavik.ir.hadi.data.dao;

import weltavik.ir.hadi.data.DatabaseHelper;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs getFilesByProductIds when called. An empty productIds list reads every downloaded row.
 */
public final class FilesByProductIdsCallable implements Callable {
    final DownloadedFileDao dao;
    final DatabaseHelper helper;
    final List productIds;

    public FilesByProductIdsCallable(DownloadedFileDao dao, DatabaseHelper helper, List productIds) {
        this.dao = dao;
        this.helper = helper;
        this.productIds = productIds;
    }

    @Override
    public final Object call() {
        return DownloadedFileDao.getFilesByProductIds(helper, productIds);
    }
}
