/*
 * Image record that Gson fills from JSON and that Android passes between components as a
 * Parcelable, with writeToParcel and the Parcel constructor using the same field order.
 */
package weltavik.ir.hadi.data.category.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ImageFile implements Parcelable {

    @Expose
    @SerializedName("path")
    public String path;

    @Expose
    @SerializedName("file_name")
    public String fileName;

    @Expose
    @SerializedName("extension")
    public String extension;

    /**
     * Not written to the Parcel, so a copy rebuilt from a Parcel has a null link.
     */
    @Expose
    @SerializedName("link")
    public String link;

    @Expose
    @SerializedName("disk_name")
    public String diskName;
    
    /**
     * Private with no accessor and no SerializedName; the public constructors leave it 0, and
     * writeToParcel and the Parcel constructor carry it along.
     */
    private int sequence;

    public ImageFile() {

    }

    public ImageFile(String diskName, String path, String extension, String fileName) {
        this.diskName = diskName;
        this.path = path;
        this.extension = extension;
        this.fileName = fileName;
    }
    
    /**
     * Reads diskName, path, extension, fileName and then sequence, the order writeToParcel uses;
     * if the two differ, every value after the mismatch lands in the wrong field.
     */
    protected ImageFile(Parcel in) {
        this.diskName = in.readString();
        this.path = in.readString();
        this.extension = in.readString();
        this.fileName = in.readString();
        this.sequence = in.readInt();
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
        dest.writeString(this.fileName);
        dest.writeInt(this.sequence);
    }
    
    /**
     * Android looks up this static field to rebuild ImageFile objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ImageFile> CREATOR = new Parcelable.Creator<ImageFile>() {
        @Override
        public ImageFile createFromParcel(Parcel source) {
            return new ImageFile(source);
        }
        
        @Override
        public ImageFile[] newArray(int size) {
            return new ImageFile[size];
        }
    };
}
