package weltavik.ir.hadi.data.category.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

/**
 * All three fields are strings, status included, unlike other responses.
 */
public final class VersionResponse {

    @a_2
    @c_2(a = "status")
    public String status;

    @a_2
    @c_2(a = "message")
    public String message;

    @a_2
    @c_2(a = "data")
    public String data;
}
