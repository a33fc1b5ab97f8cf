package weltavik.ir.hadi.data.category.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.List;

/**
 * categoryId, parentId and categoryValue are ints, so a missing key leaves 0.
 */
public final class Category {
    
    @a_2
    @c_2(a = "id")
    public int categoryId;

    @a_2
    @c_2(a = "name")
    public String name;

    @a_2
    @c_2(a = "parent_id")
    public int parentId;

    @a_2
    @c_2(a = "preview_text")
    public String previewText;

    @a_2
    @c_2(a = "images")
    public List<ImageFile> images = null;

    @a_2
    @c_2(a = "files")
    public List<Attachment> files = null;
    
    @a_2
    @c_2(a = "cat_value")
    public int categoryValue;
    
    /**
     * Carries no name annotation, unlike the other fields; the full constructor sets it.
     */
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
