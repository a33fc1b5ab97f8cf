/*
 * Describes one downloadable file of a product: disk name, path, file name, extension, size and a
 * list position. It is parsed by Gson or built directly, and passed between components as a
 * Parcelable. The constructors and getters replace the marker "rpsm" in the disk name, path and
 * file name with MediaConstants.extension, while the extension field is stored as given. position
 * has no JSON mapping and is set only by the six-argument constructor or the parcel.
 */
package weltavik.ir.hadi.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import weltavik.ir.hadi.utils.MediaConstants;

public final class ProductFile implements Parcelable {
    public static final Parcelable.Creator<ProductFile> CREATOR = new Parcelable.Creator<ProductFile>() {
        @Override
        public final ProductFile createFromParcel(Parcel source) {
            return new ProductFile(source);
        }

        @Override
        public final ProductFile[] newArray(int size) {
            return new ProductFile[size];
        }
    };
    @Expose
    @SerializedName("disk_name")
    private String diskName;
    @Expose
    @SerializedName("path")
    private String path;
    @Expose
    @SerializedName("file_name")
    private String fileName;
    @Expose
    @SerializedName("extension")
    private String extension;
    @Expose
    @SerializedName("file_size")
    public String fileSize;

    /**
     * Not mapped from JSON, so Gson-parsed instances keep 0 here until code assigns it.
     */
    public int position;

    public ProductFile() {

    }

    /**
     * The field order must mirror writeToParcel: diskName, path, fileName, extension, fileSize,
     * position.
     */
    protected ProductFile(final Parcel in) {
        diskName = in.readString();
        path = in.readString();
        fileName = in.readString();
        extension = in.readString();
        fileSize = in.readString();
        position = in.readInt();
    }

    /**
     * Rewrites only disk and path, and leaves fileName and position unset. Both disk and path must
     * be non-null because contains is called on them.
     */
    public ProductFile(final String disk, final String path, final String extension) {


        String diskPart, pathPart;

        if (disk.contains("rpsm")) {
            diskPart = disk.replace("rpsm", MediaConstants.extension);
        } else {
            diskPart = disk;
        }

        if (path.contains("rpsm")) {
            pathPart = path.replace("rpsm", MediaConstants.extension);
        } else {
            pathPart = path;
        }

        this.diskName = diskPart;
        this.path = pathPart;
        this.extension = extension;
        this.fileSize = fileSize;
    }

    /**
     * Rewrites disk, file and path, and stores extension and size as passed. For example, a file
     * "lesson.rpsm" is stored as "lesson." followed by MediaConstants.extension. All three strings
     * must be non-null.
     */
    public ProductFile(final String disk, final String path, final String file, final String extension, final String size, final int position) {


        String diskPart, pathPart, filePart;

        if (disk.contains("rpsm")) {
            diskPart = disk.replace("rpsm", MediaConstants.extension);
        } else {
            diskPart = disk;
        }

        if (file.contains("rpsm")) {
            filePart = file.replace("rpsm", MediaConstants.extension);
        } else {
            filePart = file;
        }

        if (path.contains("rpsm")) {
            pathPart = path.replace("rpsm", MediaConstants.extension);
        } else {
            pathPart = path;
        }

        this.diskName = diskPart;
        this.path = pathPart;
        this.fileName = filePart;
        this.extension = extension;
        this.fileSize = size;
        this.position = position;
    }

    /**
     * Gson fills fields through the no-arg constructor and skips the rewriting constructors, so
     * for parsed instances the marker is first replaced here and then cached in the field. The
     * same holds for getPath and getFileName.
     */
    public final String getDiskName() {
        if (diskName.contains("rpsm")) {
            diskName = diskName.replace("rpsm", MediaConstants.extension);
        }
        return diskName;
    }

    public final String getPath() {
        if (path.contains("rpsm")) {
            path = path.replace("rpsm", MediaConstants.extension);
        }
        return path;
    }

    public final String getFileName() {
        if (fileName.contains("rpsm")) {
            fileName = fileName.replace("rpsm", MediaConstants.extension);
        }
        return fileName;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(diskName);
        dest.writeString(path);
        dest.writeString(fileName);
        dest.writeString(extension);
        dest.writeString(fileSize);
        dest.writeInt(position);
    }
}
