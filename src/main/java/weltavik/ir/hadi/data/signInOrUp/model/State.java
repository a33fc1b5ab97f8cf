/*
 * Describes one state by its name and its code, with the code kept as a string.
 */
package weltavik.ir.hadi.data.signInOrUp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class State {
    /**
     * StateLocalSource passes the database id here after String.valueOf; for example, id 7 becomes
     * "7".
     */
    public State(String name, String code) {
        this.name = name;
        this.code = code;
    }

    @Expose @SerializedName("name") public String name;
    @Expose @SerializedName("code") public String code;
}
