/*
 * Models a priced offer tied to a product. Gson parses it from the keys id, price, product_id and
 * name. It is a Parcelable, so it can be passed between Android components and nested inside a
 * parcelled Product.
 */
package weltavik.ir.hadi.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Offer implements Parcelable {
    /**
     * Product rebuilds its offers list through this creator with createTypedArrayList, so it must
     * stay public and static.
     */
    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public final Offer createFromParcel(Parcel source) {
            return new Offer(source);
        }

        @Override
        public final Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
    @Expose
    @SerializedName(value = "id")
    public int id;
    @Expose
    @SerializedName(value = "price")
    public int price;
    @Expose
    @SerializedName(value = "product_id")
    public int productId;
    @Expose
    @SerializedName(value = "name")
    public String name;

    public Offer() {

    }

    public Offer(final int id, final String name, final int price, final int productId) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.productId = productId;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, price, productId. Reordering
     * either side makes every later value land in the wrong field.
     */
    protected Offer(final Parcel in) {
        id = in.readInt();
        name = in.readString();
        price = in.readInt();
        productId = in.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(price);
        dest.writeInt(productId);
    }
}
