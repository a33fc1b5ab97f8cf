package weltavik.ir.hadi.data.advertisement.response;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import weltavik.ir.hadi.data.category.model.ImageFile;

import java.util.List;

public final class Advertisement {
    
    /**
     * Expiry and system time stay strings; any comparison has to parse them first.
     */
    @a_2
    @c_2(a = "adv_expiry")
    public String expiry;
    
    @a_2
    @c_2(a = "adv_content_type")
    public int contentType;
    
    @a_2
    @c_2(a = "adv_link")
    public String link;
    
    /**
     * Stays null when the response has no images key.
     */
    @a_2
    @c_2(a = "images")
    public List<ImageFile> images = null;
    
    @a_2
    @c_2(a = "adv_text")
    public String text;
    
    @a_2
    @c_2(a = "system_time")
    public String systemTime;
    
}
