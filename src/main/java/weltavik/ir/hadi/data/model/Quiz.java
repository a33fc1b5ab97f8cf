/*
 * Models a quiz entry parsed by Gson, plus app-side state fields that have no JSON mapping, and
 * passes it between components as a Parcelable. The parcel carries only id, type, quizId,
 * userAnswer, adminText, time, productId, question, answerText, correct and locked. Every other
 * app-side field comes back at its default after unparcelling, including required, hidden,
 * answered, attempts, generalType, the viewed flags and the file and date fields.
 */
package weltavik.ir.hadi.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Quiz implements Parcelable {
    public static final Parcelable.Creator<Quiz> CREATOR = new Parcelable.Creator<Quiz>() {
        @Override
        public final Quiz createFromParcel(Parcel source) {
            return new Quiz(source);
        }

        @Override
        public final Quiz[] newArray(int size) {
            return new Quiz[size];
        }
    };
    @Expose
    @SerializedName(value = "id")
    public int id;
    @Expose
    @SerializedName(value = "type")
    public String type;
    @Expose
    @SerializedName(value = "quiz_id")
    public String quizId;
    /**
     * The empty-string defaults mean a reply without these keys leaves the field non-null, because
     * Gson runs the no-arg constructor. A parcel holding null still restores null.
     */
    @Expose
    @SerializedName(value = "user_answer")
    public String userAnswer = "";
    @Expose
    @SerializedName(value = "admin_text")
    public String adminText = "";
    @Expose
    @SerializedName(value = "product_id")
    public int productId;
    @Expose
    @SerializedName(value = "time")
    public long time;
    public String question;
    public String answerText;

    /**
     * app specific fields
     */

    public boolean required;
    public boolean hidden;
    public boolean correct;
    /**
     * Private with no accessor, so only the parcel constructor changes it from false.
     */
    private boolean locked;
    public boolean answered;
    public int attempts;
    /**
     * Set to 1 on every quiz; kept in the generalType column.
     */
    public int generalType;
    public String lastModified;
    public boolean viewedInPush;
    public boolean viewed;
    public boolean pop;

    /**
     * Read from the single-quiz reply: the quiz video and its validity window.
     */
    public String fileUrl;
    public String fileName;
    public long quizDate;
    public String currentTime;

    public Quiz() {

    }

    /**
     * answerUser fills userAnswer and answerAdmin fills adminText. answerText and all app-side
     * fields keep their defaults.
     */
    public Quiz(
            final int id, final String type, final String quizId, final String answerUser,
            final String answerAdmin, final long time, final int productId, final String question) {
        this.id = id;
        this.type = type;
        this.quizId = quizId;
        this.userAnswer = answerUser;
        this.adminText = answerAdmin;
        this.time = time;
        this.productId = productId;
        this.question = question;
    }

    /**
     * Reads in the same order writeToParcel writes. The two trailing bytes restore correct and
     * locked, and any nonzero byte counts as true.
     */
    protected Quiz(final Parcel in) {
        id = in.readInt();
        type = in.readString();
        quizId = in.readString();
        userAnswer = in.readString();
        adminText = in.readString();
        time = in.readLong();
        productId = in.readInt();
        question = in.readString();
        answerText = in.readString();
        correct = in.readByte() != 0;
        locked = in.readByte() != 0;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(quizId);
        dest.writeString(userAnswer);
        dest.writeString(adminText);
        dest.writeLong(time);
        dest.writeInt(productId);
        dest.writeString(question);
        dest.writeString(answerText);
        dest.writeByte((byte) (correct ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
    }
}
