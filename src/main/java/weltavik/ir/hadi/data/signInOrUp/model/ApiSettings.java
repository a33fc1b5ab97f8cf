/*
 * Holds the settings object from the API settings reply: an Android app URL, the API version and
 * two long version numbers.
 */
package weltavik.ir.hadi.data.signInOrUp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ApiSettings {

    @Expose @SerializedName("app_url_android") public String appUrlAndroid;
    @Expose @SerializedName("api_version") public int apiVersion;

    public boolean enabled;

    @Expose @SerializedName("product_version") public long productVersion;
    @Expose @SerializedName("category_version") public long categoryVersion;
}
