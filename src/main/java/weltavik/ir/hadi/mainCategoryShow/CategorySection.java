/*
 * Holds one product section for the category screen, with its texts, layout numbers, offer and
 * file lists and two flags, and makes it Parcelable. The Parcel constructor reads fields in the
 * order writeToParcel writes them, and CREATOR rebuilds instances and arrays from the parcel.
 */
package weltavik.ir.hadi.mainCategoryShow;

import weltavik.ir.hadi.data.model.Offer;
import weltavik.ir.hadi.data.model.ProductFile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class CategorySection implements Parcelable {

    private int itemCount;
    private int layoutType;
    private int priority;
    private int viewType;
    public int id;
    public String description;
    public String title;
    private String iconUrl;
    public String subtitle;
    private int spanCount;
    public List<Offer> products;
    public List<ProductFile> banners;
    public boolean visible;
    public boolean featured;
    /**
     * Not a constructor parameter, so it is 0 until set; loadSections fills it from productType.
     * It is parcelled last.
     */
    public int position;

    /**
     * Parameters run in a different order from the field declarations and the parcel, and callers
     * pass arguments by position, so swapping two ints or two Strings still compiles and silently
     * misplaces values.
     */
    public CategorySection(int id, String title, int itemCount, String description, int viewType, int layoutType, int spanCount, String iconUrl, int priority, String subtitle, List<Offer> products, List<ProductFile> banners, boolean visible, boolean featured) {
        this.id = id;
        this.title = title;
        this.itemCount = itemCount;
        this.description = description;
        this.viewType = viewType;
        this.layoutType = layoutType;
        this.spanCount = spanCount;
        this.iconUrl = iconUrl;
        this.priority = priority;
        this.subtitle = subtitle;
        this.products = products;
        this.banners = banners;
        this.visible = visible;
        this.featured = featured;
    }

    /**
     * Mirrors writeToParcel field for field, with the two booleans as bytes where nonzero means
     * true and position as the last int; the two orders must change together.
     */
    protected CategorySection(Parcel in) {
        id = in.readInt();
        title = in.readString();
        itemCount = in.readInt();
        description = in.readString();
        viewType = in.readInt();
        layoutType = in.readInt();
        spanCount = in.readInt();
        iconUrl = in.readString();
        priority = in.readInt();
        subtitle = in.readString();
        products = in.createTypedArrayList(Offer.CREATOR);
        banners = in.createTypedArrayList(ProductFile.CREATOR);
        visible = in.readByte() != 0;
        featured = in.readByte() != 0;
        position = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(itemCount);
        dest.writeString(description);
        dest.writeInt(viewType);
        dest.writeInt(layoutType);
        dest.writeInt(spanCount);
        dest.writeString(iconUrl);
        dest.writeInt(priority);
        dest.writeString(subtitle);
        dest.writeTypedList(products);
        dest.writeTypedList(banners);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (featured ? 1 : 0));
        dest.writeInt(position);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild sections, for example when reading a
     * typed list of them.
     */
    public static final Creator<CategorySection> CREATOR = new Creator<CategorySection>() {
        @Override
        public CategorySection createFromParcel(Parcel in) {
            return new CategorySection(in);
        }

        @Override
        public CategorySection[] newArray(int size) {
            return new CategorySection[size];
        }
    };
}
