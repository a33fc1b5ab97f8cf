package weltavik.ir.hadi.data.category.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

/**
 * The parcel holds diskName, path, extension, fileName and sequence in that order; a new field
 * must go into the reading constructor and writeToParcel at the same position.
 */
public final class ImageFile implements Parcelable {

    @a_2
    @c_2(a = "path")
    public String path;

    @a_2
    @c_2(a = "file_name")
    public String fileName;

    @a_2
    @c_2(a = "extension")
    public String extension;

    @a_2
    @c_2(a = "link")
    public String link;

    @a_2
    @c_2(a = "disk_name")
    public String diskName;
    
    /**
     * Has no name annotation and no setter here; it is 0 unless restored from a parcel.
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
