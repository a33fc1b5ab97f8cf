/*
 * Models a catalog product with its offers, downloadable files and quiz settings, parsed by Gson
 * and passed between Android components as a Parcelable. The JSON-mapped fields come from the
 * product replies. purchased and bookmarked have no JSON mapping but still travel through the
 * parcel. The parcel constructor and writeToParcel must handle the same fields in the same order.
 * The nested lists are parcelled through the creators of Offer and ProductFile.
 */
package weltavik.ir.hadi.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class Product implements Parcelable {
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public final Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public final Product[] newArray(int size) {
            return new Product[size];
        }
    };
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName(value = "name")
    public String name;

    @Expose
    @SerializedName(value = "offer")
    public List<Offer> offers;
    /**
     * The JSON key is spelled "avalabel" and must match the server's key exactly for this field to
     * be filled.
     */
    @Expose
    @SerializedName(value = "avalabel")
    public int available;
    @Expose
    @SerializedName(value = "list_order")
    public int listOrder;
    @Expose
    @SerializedName(value = "category_id")
    public int categoryId;
    @Expose
    @SerializedName(value = "description")
    public String description;
    @Expose
    @SerializedName(value = "quiz_type")
    public int quizType;
    @Expose
    @SerializedName(value = "quiz_answer")
    public String quizAnswer;
    @Expose
    @SerializedName(value = "quiz_text")
    public String quizText;
    @Expose
    @SerializedName(value = "discount")
    public int discount;
    /**
     * Private with no accessor here, so inside this class its value only moves through Gson
     * parsing and the parcel.
     */
    @Expose
    @SerializedName("file_size")
    private String fileSize;
    public boolean purchased;
    @Expose
    @SerializedName(value = "preview_text")
    public String previewText;
    @Expose
    @SerializedName(value = "files")
    public List<ProductFile> files = new ArrayList<>();
    @Expose
    @SerializedName(value = "product_type")
    public int productType;
    public boolean bookmarked;

    public Product() {

    }


    /**
     * The parameter names differ from the fields they fill: visible goes to categoryId, activation
     * to available, order to listOrder, quiz to quizText and userCount to discount. productType,
     * quizAnswer, previewText and fileSize keep their defaults, and files takes whatever list is
     * passed, including null.
     */
    public Product(int id, String name, int visible, String description, List<Offer> offers, int activation, int order, int quizType, String quiz, int userCount, List<ProductFile> files) {
        this.id = id;
        this.name = name;
        this.categoryId = visible;
        this.description = description;
        this.offers = offers;
        this.available = activation;
        this.listOrder = order;
        this.quizType = quizType;
        this.quizText = quiz;
        this.discount = userCount;
        this.files = files;
    }

    /**
     * Reads in the same order that writeToParcel writes. The offers and files lists are rebuilt
     * with the Offer and ProductFile creators and come back null if a null list was written. Each
     * boolean is read from one byte, and any nonzero byte counts as true.
     */
    protected Product(final Parcel in) {
        id = in.readInt();
        name = in.readString();
        productType = in.readInt();
        categoryId = in.readInt();
        description = in.readString();
        offers = in.createTypedArrayList(Offer.CREATOR);
        available = in.readInt();
        listOrder = in.readInt();
        quizType = in.readInt();
        quizText = in.readString();
        quizAnswer = in.readString();
        discount = in.readInt();
        files = in.createTypedArrayList(ProductFile.CREATOR);
        previewText = in.readString();
        fileSize = in.readString();
        purchased = in.readByte() != 0;
        bookmarked = in.readByte() != 0;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(productType);
        dest.writeInt(categoryId);
        dest.writeString(description);
        dest.writeTypedList(offers);
        dest.writeInt(available);
        dest.writeInt(listOrder);
        dest.writeInt(quizType);
        dest.writeString(quizText);
        dest.writeString(quizAnswer);
        dest.writeInt(discount);
        dest.writeTypedList(files);
        dest.writeString(previewText);
        dest.writeString(fileSize);
        // Each boolean is stored as a single byte, 1 or 0, to match readByte() != 0 in the parcel
        // constructor.
        dest.writeByte((byte) (purchased ? 1 : 0));
        dest.writeByte((byte) (bookmarked ? 1 : 0));
    }
}
