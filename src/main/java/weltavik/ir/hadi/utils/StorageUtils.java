/*
 * Decides whether the first product's "clesson" file fits in storage by comparing its size in
 * kilobytes with AppUtils.getStorageSizeKb().
 */
package weltavik.ir.hadi.utils;

import weltavik.ir.hadi.data.model.ProductFile;
import weltavik.ir.hadi.data.model.ProductListResponse;

public final class StorageUtils{


    public static boolean hasEnoughSpace(ProductListResponse products){

        int size                    = 0;

        // A missing list or file leaves size at 0, which fits whenever the reported storage is
        // above 0; with several matches the last one wins.
        try{
            for (ProductFile file:products.data.get(0).files) {

                if(file.getFileName().toLowerCase().contains("clesson")){
                    new StringBuilder("isSpaceEnough: file size found ").append(file.fileSize);
                    size = AppUtils.parseIntSafe(file.fileSize);
                }
            }
        }catch (Exception ignored){
        }

        int sizeKb           = size/1024;

        return (sizeKb < AppUtils.getStorageSizeKb());

    }
}
