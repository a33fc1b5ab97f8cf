package weltavik.ir.hadi.data.advertisement.response;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.List;

public final class AdvertisementResponse {
    
    @a_2
    @c_2(a = "status")
    public int status;
    
    @a_2
    @c_2(a = "message")
    public String message;
    
    /**
     * Stays null when the response has no data key; the list may also be empty.
     */
    @a_2
    @c_2(a = "data")
    public List<Advertisement> data;
    
    @a_2
    @c_2(a = "system_time")
    public String systemTime;
    
}
