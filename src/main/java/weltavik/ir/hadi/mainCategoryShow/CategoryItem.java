/*
 * Carries one category's id, name, position, image and attachment lists, image URL, a private type
 * and an active flag, and lets Android pass it between components as a Parcel. writeToParcel and
 * the Parcel constructor handle the fields in the same fixed order, and CREATOR rebuilds instances
 * from that stream.
 */
package weltavik.ir.hadi.mainCategoryShow;

import weltavik.ir.hadi.data.category.model.Attachment;
import weltavik.ir.hadi.data.category.model.ImageFile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class CategoryItem implements Parcelable {

    public int categoryId;
    public String name;
    public int position;
    /**
     * The public constructor does not set this, so it starts false; loadCategories in
     * MainCategoryManager sets it afterwards.
     */
    public boolean active;
    public List<ImageFile> subCategories;
    public List<Attachment> products;
    public String imageUrl;
    private int type;

    public CategoryItem(int categoryId, String name, int position, List<ImageFile> subCategories,
                        List<Attachment> products, String imageUrl, int type) {
        this.categoryId = categoryId;
        this.name = name;
        this.position = position;
        this.subCategories = subCategories;
        this.products = products;
        this.imageUrl = imageUrl;
        this.type = type;
    }

    /**
     * Must read in exactly the order writeToParcel writes, ending with active as a byte; changing
     * one order without the other shifts every later value.
     */
    protected CategoryItem(Parcel in) {
        categoryId = in.readInt();
        name = in.readString();
        position = in.readInt();
        subCategories = in.createTypedArrayList(ImageFile.CREATOR);
        products = in.createTypedArrayList(Attachment.CREATOR);
        imageUrl = in.readString();
        type = in.readInt();
        active = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(name);
        dest.writeInt(position);
        dest.writeTypedList(subCategories);
        dest.writeTypedList(products);
        dest.writeString(imageUrl);
        dest.writeInt(type);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };
}
