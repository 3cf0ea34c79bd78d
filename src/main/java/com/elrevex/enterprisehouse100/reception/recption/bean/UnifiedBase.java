/*
 * Bean describing a city by ID, names, code, three pinyin forms and coordinates; each constructor
 * fills only a subset and leaves the rest at null or zero.
 */
package com.elrevex.enterprisehouse100.reception.recption.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class UnifiedBase extends BaseBean {
    public int city_id;
    public String city_name;
    public String code;
    public String name;
    public String pinyin_full;
    public String pinyin_abbr;
    public String pinyin_first;
    public double longitude;
    public double latitude;

    /**
     * Prints the ID, names, code and coordinates but not the pinyin fields; the coordinates are
     * doubles but are still wrapped in quotes.
     */
    @Override
    public String toString() {
        return "UnifiedBase{" +
                "city_id=" + city_id +
                ", city_name='" + city_name + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                '}';
    }

    public UnifiedBase() {
    }

    public UnifiedBase(String city_name, String pinyin_full) {
        this.city_name = city_name;
        this.pinyin_full = pinyin_full;
    }

    /**
     * @param pinyin_abbr 拼音简写
     * @param pinyin_first 拼音首字头
     */
    public UnifiedBase(int city_id, String city_name, String pinyin_full, String pinyin_abbr,String pinyin_first) {
        this.city_id = city_id;
        this.city_name = city_name;
        this.pinyin_full = pinyin_full;
        this.pinyin_abbr = pinyin_abbr;
        this.pinyin_first = pinyin_first;
    }

    /**
     * Copies the one name into both city_name and name, so either field can be read for display.
     */
    public UnifiedBase(String city_name) {
        this.city_name = city_name;
        this.name = city_name;
    }
}
