package weltavik.ir.hadi.productListening;

import a.b.h_2;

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
    h_2<Product> getProductData(int productId);

    h_2<CachedFile> fetchVideo(int productId, ProgressListener listener);

    /**
     * Emits the file's disk name when a local copy exists; otherwise it emits an empty string
     * rather than an error.
     */
    h_2<String> getLocalCopyIfExists(int id, String fileName);

    /**
     * Uses the file already on disk and downloads from fileUrl only when that file is absent.
     */
    h_2<CachedFile> resolveVideo(String localFileName, String fileUrl, ProgressUpdater updater);

    h_2<CachedFile>purchaseVideos(ArrayList<String> ids, ProgressListener listener);

    h_2<ListeningResult> fetchProductResult(int id);

    h_2<List<ProductFile>>getVideoList(int id);

}
