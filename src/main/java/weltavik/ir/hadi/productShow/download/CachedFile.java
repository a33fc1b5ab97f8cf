package weltavik.ir.hadi.productShow.download;

import java.io.File;

/**
 * Pairs a file with a flag telling whether it is already cached.
 */
public final class CachedFile {


    /** the target file object */
    public File file;

    /** whether this file is already cached or not */
    public boolean cached;

    public CachedFile(File file, boolean isCached) {
        this.file = file;
        cached = isCached;
    }

}
