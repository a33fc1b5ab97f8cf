/*
 * Carries a list of cities with a status and a message; Gson fills it from the server, or
 * CityLocalSource builds it from the database.
 */
package weltavik.ir.hadi.data.signInOrUp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class CitiesResponse {

    @Expose @SerializedName("status") public int status;
    @Expose @SerializedName("message") public String message;
    @Expose @SerializedName("data") public List<City> cities;
}
