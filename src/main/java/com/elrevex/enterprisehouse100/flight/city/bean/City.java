/*
 * Serializable data holder for a city or airport record, whose public fields the city list
 * adapters read directly. Several name fields exist side by side. The three-argument constructor
 * copies one name into city_name, city and short_name. The two-argument constructor sets only
 * short_name and pinyin, which leaves city_name and city null, so the cell code's fallback to
 * short_name is what shows the name. toString prints every field as name='value' pairs.
 */
package com.elrevex.enterprisehouse100.flight.city.bean;

import java.io.Serializable;

public class City implements Serializable {

    @Override
    public String toString() {
        return "City{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", province_id='" + province_id + '\'' +
                ", level='" + level + '\'' +
                ", zip_code='" + zip_code + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", pinyin_abbr='" + pinyin_abbr + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", short_name='" + short_name + '\'' +
                ", country='" + country + '\'' +
                ", district_name='" + district_name + '\'' +
                ", city_name='" + city_name + '\'' +
                ", province_name='" + province_name + '\'' +
                ", city_code='" + city_code + '\'' +
                ", code='" + code + '\'' +
                ", province='" + province + '\'' +
                ", province_pinyin='" + province_pinyin + '\'' +
                ", city='" + city + '\'' +
                ", city_pinyin='" + city_pinyin + '\'' +
                ", region='" + region + '\'' +
                ", region_pinyin='" + region_pinyin + '\'' +
                ", airport_name='" + airport_name + '\'' +
                ", hot=" + hot +
                ", city_pyf='" + city_pyf + '\'' +
                ", airport_code='" + airport_code + '\'' +
                ", city_py='" + city_py + '\'' +
                ", city_pys='" + city_pys + '\'' +
                ", sort=" + sort +
                '}';
    }

    /**
     * 名称
     **/
    public String name;
    /**
     * 名称全拼
     **/
    public String pinyin;
    /**
     * 别名
     **/
    public String city_name;
    /**
     * 别名
     **/
    public String short_name;
    /**
     * 别名
     **/
    public String city;
    public String country;

    public String id;
    public String province_id;
    public String level;
    public String zip_code;
    public String pinyin_abbr;
    public String created_at;
    public String updated_at;
    public String district_name;
    public String province_name;
    public String city_code;
    public String code;
    public String province;
    public String province_pinyin;
    public String city_pinyin;
    public String region;
    public String region_pinyin;
    public String airport_name;
    /**
     * hot and sort are the only int fields; both default to 0, and toString prints them without
     * quotes.
     */
    public int hot;
    /**
     * CityListAdapter shows the city_pyf of each group's first city as that group row's heading.
     */
    public String city_pyf;
    public String airport_code;
    public String city_py;
    public String city_pys;
    public int sort;

    /**
     * Copies one name into the three fields that the city cells read, so the name shows whichever
     * field a cell reads.
     */
    public City(String name, String pinyin, String country) {
        this.city_name = name;
        this.city = name;
        this.short_name = name;
        this.pinyin = pinyin;
        this.country = country;
    }

    public City() {
    }

    /**
     * Only short_name and pinyin are set; city_name and city stay null, so the history grid falls
     * back to short_name.
     */
    public City(String name, String pinyin) {
        this.short_name = name;
        this.pinyin = pinyin;
    }

    /**
     * These accessors touch only name, which neither constructor sets.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

}
