/*
 * Gson model of one advertisement, each field bound to a JSON key through SerializedName. Expiry
 * and system time stay raw strings, so any date comparison has to parse them; images is null when
 * the key is missing.
 */
package weltavik.ir.hadi.data.advertisement.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import weltavik.ir.hadi.data.category.model.ImageFile;

import java.util.List;

public final class Advertisement {
    
    @Expose
    @SerializedName("adv_expiry")
    public String expiry;
    
    @Expose
    @SerializedName("adv_content_type")
    public int contentType;
    
    @Expose
    @SerializedName("adv_link")
    public String link;
    
    @Expose
    @SerializedName("images")
    public List<ImageFile> images = null;
    
    @Expose
    @SerializedName("adv_text")
    public String text;
    
    @Expose
    @SerializedName("system_time")
    public String systemTime;
    
}
