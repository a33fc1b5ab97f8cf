/*
 * Gson envelope for the advertisement call: an integer status, a message, the list of
 * advertisements and the server time as a raw string.
 */
package weltavik.ir.hadi.data.advertisement.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class AdvertisementResponse {
    
    @Expose
    @SerializedName("status")
    public int status;
    
    @Expose
    @SerializedName("message")
    public String message;
    
    @Expose
    @SerializedName("data")
    public List<Advertisement> data;
    
    @Expose
    @SerializedName("system_time")
    public String systemTime;
    
}
