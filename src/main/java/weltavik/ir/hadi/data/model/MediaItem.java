/*
 * Holds one media entry: its type, size, name and three URLs (cover image, preview and file). Each
 * URL has the marker "rpsm" replaced by MediaConstants.extension, once in the constructor and
 * again in each getter.
 */
package weltavik.ir.hadi.data.model;

import weltavik.ir.hadi.utils.MediaConstants;

public final class MediaItem {

    private int type;

    private String imageUrl;

    private String previewUrl;

    private String fileUrl;

    public int size;

    private String name;


    public MediaItem() {

    }

    /**
     * Each of cover, preview and file must be non-null because contains is called on them.
     * String.replace swaps every occurrence, so "clip.rpsm" becomes "clip." followed by
     * MediaConstants.extension.
     */
    public MediaItem(int type, int size, String name, String cover, String preview, String file) {


        String imagePath, previewPath, filePath;

        if (preview.contains("rpsm")) {
            previewPath = preview.replace("rpsm", MediaConstants.extension);
        } else {
            previewPath = preview;
        }

        if (file.contains("rpsm")) {
            filePath = file.replace("rpsm", MediaConstants.extension);
        } else {
            filePath = file;
        }

        if (cover.contains("rpsm")) {
            imagePath = cover.replace("rpsm", MediaConstants.extension);
        } else {
            imagePath = cover;
        }

        this.type = type;
        this.size = size;
        this.name = name;
        imageUrl = imagePath;
        previewUrl = previewPath;
        fileUrl = filePath;

    }

    /**
     * Repeats the constructor's substitution and writes the result back to the field, so later
     * calls return the stored value unchanged. The same pattern is used in getPreviewUrl and
     * getFileUrl.
     */
    public final String getImageUrl() {
        if (imageUrl.contains("rpsm")) {
            imageUrl = imageUrl.replace("rpsm", MediaConstants.extension);
        }
        return imageUrl;
    }

    public final String getPreviewUrl() {
        if (previewUrl.contains("rpsm")) {
            previewUrl = previewUrl.replace("rpsm", MediaConstants.extension);
        }
        return previewUrl;
    }

    public final String getFileUrl() {
        if (fileUrl.contains("rpsm")) {
            fileUrl = fileUrl.replace("rpsm", MediaConstants.extension);
        }
        return fileUrl;
    }


}
