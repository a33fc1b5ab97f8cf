/*
 * Attachment record that Gson fills from JSON and that Android passes between components as a
 * Parcelable. The Parcel constructor reads fields in the exact order writeToParcel writes them.
 */
package weltavik.ir.hadi.data.category.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Attachment implements Parcelable {
    
    /**
     * Android looks up this static field to rebuild instances, through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }
        
        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
    
    @Expose
    @SerializedName("path")
    public String path;
    
    @Expose
    @SerializedName("extension")
    public String extension;
    
    @Expose
    @SerializedName("disk_name")
    public String diskName;
    
    /**
     * Private with no accessor, so only JSON or a Parcel sets it; the three-argument constructor
     * leaves it 0.
     */
    @Expose
    @SerializedName("category_id")
    private int categoryId;

    public Attachment() {
        
    }
    
    public Attachment(String diskName, String path, String extension) {
        this.diskName = diskName;
        this.path = path;
        this.extension = extension;
    }
    
    /**
     * The order is diskName, path, extension, categoryId, which differs from the field declaration
     * order; changing one side alone shifts every value read after the change.
     */
    protected Attachment(Parcel in) {
        this.diskName = in.readString();
        this.path = in.readString();
        this.extension = in.readString();
        this.categoryId = in.readInt();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.diskName);
        dest.writeString(this.path);
        dest.writeString(this.extension);
        dest.writeInt(this.categoryId);
    }
}
