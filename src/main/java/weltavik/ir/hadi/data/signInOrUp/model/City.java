/*
 * Describes one city by its name, its numeric code and its state id.
 */
package weltavik.ir.hadi.data.signInOrUp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class City {

    @Expose @SerializedName("name") public String name;
    @Expose
    @SerializedName("code")
    public int code;
    @Expose @SerializedName("state") public int stateId;

    /**
     * CityLocalSource calls this constructor with only name and code from the database, so stateId
     * stays 0 on those objects.
     */
    public City(String name, int code) {
        this.name = name;
        this.code = code;
    }
}
