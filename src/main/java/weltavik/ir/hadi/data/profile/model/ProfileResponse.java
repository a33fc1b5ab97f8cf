/*
 * Holds the JSON reply of the profile endpoints as Gson maps it: a numeric status, a message and a
 * list of profile records taken from the data key.
 */
package weltavik.ir.hadi.data.profile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ProfileResponse {

    @Expose
    @SerializedName("status")
    public int status;

    @Expose @SerializedName("message") public String message;

    /**
     * Gson fills this list from the JSON key data; the field stays null when that key is absent.
     */
    @Expose @SerializedName("data") public List<ProfileData> profiles;

    /**
     * An inner, non-static class whose fields match the form fields that saveProfile sends, with
     * every value kept as a string, birthday included.
     */
    public final class ProfileData {
        @Expose @SerializedName("title")      public String title;

        @Expose @SerializedName("first_name") public String firstName;
        @Expose @SerializedName("last_name")  public String lastName;
        @Expose @SerializedName("email")      public String email;
        @Expose @SerializedName("birthday")   public String birthday;

        @Expose @SerializedName("country")    public String country;
        @Expose @SerializedName("state")      public String state;
        @Expose @SerializedName("city")       public String city;
    }
}
