/*
 * Declares the reactive operations the listening screen uses to load products, fetch, resolve or
 * buy videos and list a product's files; each result arrives as an Observable.
 */
package weltavik.ir.hadi.productListening;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.ProgressListener;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.data.model.ProductFile;
import weltavik.ir.hadi.productShow.download.CachedFile;
import weltavik.ir.hadi.productShow.download.ProgressUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a source for listening video, it can be anywhere(local disk, web ,remote web, ...)
 */
public interface  ListeningDataSource {
    Observable<Product> getProductData(int productId);

    Observable<CachedFile> fetchVideo(int productId, ProgressListener listener);

    /**
     * In ListeningViewModel the emitted string is the file's disk name, or empty when there is no
     * local copy.
     */
    Observable<String> getLocalCopyIfExists(int id, String fileName);

    Observable<CachedFile> resolveVideo(String localFileName, String fileUrl, ProgressUpdater updater);

    Observable<CachedFile>purchaseVideos(ArrayList<String> ids, ProgressListener listener);

    Observable<ListeningResult> fetchProductResult(int id);

    Observable<List<ProductFile>>getVideoList(int id);

}
