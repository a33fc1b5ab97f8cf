/*
 * Gson model of one category node: id, name, parent id, preview text, image and file lists, and a
 * numeric cat_value. position has no JSON mapping and stays 0 unless it is passed to the full
 * constructor.
 */
package weltavik.ir.hadi.data.category.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Category {
    
    @Expose
    @SerializedName("id")
    public int categoryId;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("parent_id")
    public int parentId;

    @Expose
    @SerializedName("preview_text")
    public String previewText;

    /**
     * Null, not empty, when the JSON omits the key; the same holds for files.
     */
    @Expose
    @SerializedName("images")
    public List<ImageFile> images = null;

    @Expose
    @SerializedName("files")
    public List<Attachment> files = null;
    
    @Expose
    @SerializedName("cat_value")
    public int categoryValue;
    
    public int position;
    
    public Category() {
    }
    
    public Category(int categoryId, String name, int parentId, String previewText,
                    List<ImageFile> images, List<Attachment> files, int categoryValue, int position) {
        this.categoryId = categoryId;
        this.name = name;
        this.parentId = parentId;
        this.previewText = previewText;
        this.images = images;
        this.files = files;
        this.categoryValue = categoryValue;
        this.position = position;
    }
}
