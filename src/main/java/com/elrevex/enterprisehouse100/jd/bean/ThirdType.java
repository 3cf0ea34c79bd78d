/*
 * Holds an id, name, image URL and pinyin, plus an isSelect flag.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.google.gson.annotations.SerializedName;
import com.elrevex.enterprisehouse100.http.BaseBean;

public class ThirdType extends BaseBean {
    
    public int id;
    
    public String name;
    
    /**
     * Gson fills this from the image_url key instead of the field's own name.
     */
    @SerializedName("image_url")
    public String imageUrl;
    
    public String pinyin;
    
    public boolean isSelect;
}
