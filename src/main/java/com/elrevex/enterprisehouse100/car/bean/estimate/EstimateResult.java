/*
 * Tracks fare quotes for up to four providers and which of them may be shown. The type map is the
 * shared state: its keys mark which providers are eligible, and its values record whether a usable
 * quote arrived. setEstimateType copies quotes from a fresh result into the four Estimate fields
 * and rewrites the flags. getServerType, both getServerTypeIndex overloads and getServerIndexParam
 * then read only those flags, so setEstimateType must run before them.
 */
package com.elrevex.enterprisehouse100.car.bean.estimate;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 用车页面
 */
public class EstimateResult extends BaseBean {
    /**
     * The map starts empty under the no-argument and two-argument constructors, so no provider is
     * eligible until a key is added.
     */
    public Map<String, Boolean> type = new HashMap<>();//"didi", "shenzhou", "caocao", "yidao"
    public int rule = 0;
    public int require_level = 0;
    public boolean hasGetData;
    public Estimate didi;
    public Estimate shenzhou;
    public Estimate caocao;
    public Estimate yidao;

    public EstimateResult() {
    }

    public EstimateResult(int rule, int require_level) {
        this.require_level = require_level;
        this.rule = rule;
    }

    /**
     * Seeds the map with one key set to false, which makes that provider the only eligible one on
     * the first setEstimateType call. A string matching none of the four keys is stored but never
     * matched by any method.
     */
    public EstimateResult(int rule, int require_level, String type) {
        this.require_level = require_level;
        this.rule = rule;
        this.type.put(type, false);
    }

    @Override
    public String toString() {
        return "EstimateResult{" +
                "type=" + type +
                ", rule=" + rule +
                ", require_level=" + require_level +
                ", hasGetData=" + hasGetData +
                ", didi=" + didi +
                ", shenzhou=" + shenzhou +
                ", caocao=" + caocao +
                ", yidao=" + yidao +
                '}';
    }

    /**
     * 获取各种车型的价格
     *
     * @param estimateResult
     */
    public void setEstimateType(EstimateResult estimateResult) {


        // Each of the four blocks keeps an incoming quote only when its key is already in the map,
        // the Estimate and its estimate_price are non-null, and price is above zero; otherwise the
        // field is cleared. Example: the map holds only the seeded key, and the incoming result
        // prices it at 25.0 and another provider at 30.0. The seeded quote is kept and flagged
        // true, while the other is dropped and flagged false.
        if (type.containsKey("didi")
                && estimateResult.didi != null
                && estimateResult.didi.estimate_price != null
                && estimateResult.didi.estimate_price.price > 0) {
            didi = estimateResult.didi;
            type.put("didi", true);
        } else {
            // The else branches also put their key, so after one call all four keys exist, and a
            // later call accepts any provider with a positive price.
            didi = null;
            type.put("didi", false);
        }

        if (type.containsKey("shenzhou")
                && estimateResult.shenzhou != null
                && estimateResult.shenzhou.estimate_price != null
                && estimateResult.shenzhou.estimate_price.price > 0) {
            shenzhou = estimateResult.shenzhou;
            type.put("shenzhou", true);
        } else {
            shenzhou = null;
            type.put("shenzhou", false);
        }
        if (type.containsKey("caocao")
                && estimateResult.caocao != null
                && estimateResult.caocao.estimate_price != null
                && estimateResult.caocao.estimate_price.price > 0) {
            caocao = estimateResult.caocao;
            type.put("caocao", true);
        } else {
            caocao = null;
            type.put("caocao", false);
        }
        if (type.containsKey("yidao")
                && estimateResult.yidao != null
                && estimateResult.yidao.estimate_price != null
                && estimateResult.yidao.estimate_price.price > 0) {
            yidao = estimateResult.yidao;
            type.put("yidao", true);
        } else {
            yidao = null;
            type.put("yidao", false);
        }
    }

    /**
     * 获取当前显示车型和价格
     *
     * @return 0 滴滴
     * 1 曹操
     * 2 易到
     * 3 神州
     * 如果返回空表示价格都为0该类型不支持
     */
    public Map<Integer, Estimate> getServerType() {
        // Builds a fresh map keyed by display index 0 to 3 that holds only providers flagged true.
        // containsKey runs before get, so a missing key is never unboxed. Nothing is cached; each
        // call rebuilds the map.
        Map<Integer, Estimate> typeMap = new HashMap<>();
        if (type.containsKey("didi") && type.get("didi")) {
            typeMap.put(0, didi);
        }

        if (type.containsKey("caocao") && type.get("caocao")) {
            typeMap.put(1, caocao);
        }

        if (type.containsKey("yidao") && type.get("yidao")) {
            typeMap.put(2, yidao);
        }

        if (type.containsKey("shenzhou") && type.get("shenzhou")) {
            typeMap.put(3, shenzhou);
        }
        return typeMap;
    }

    /**
     * 获取指定车型的序号
     *
     * @param ser
     * @return 0 滴滴
     * 1 曹操
     * 2 易到
     * 3 神州
     * 返回-1表示该类型不支持
     */
    public int getServerTypeIndex(String ser) {

        // Only one branch can match, because ser equals at most one key. A null or unknown ser, or
        // a provider flagged false, leaves -1. Example: ser equal to the index-3 key with its flag
        // true returns 3.
        int index = -1;
        if ("didi".equals(ser) && type.containsKey(ser) && type.get(ser)) {
            index = 0;
        }

        if ("caocao".equals(ser) && type.containsKey(ser) && type.get(ser)) {
            index = 1;
        }

        if ("yidao".equals(ser) && type.containsKey(ser) && type.get(ser)) {
            index = 2;
        }

        if ("shenzhou".equals(ser) && type.containsKey(ser) && type.get(ser)) {
            index = 3;
        }
        return index;
    }


    /**
     * 获取第一个可用车型的序号
     *
     * @return 0 滴滴
     * 1 曹操
     * 2 易到
     * 3 神州
     * 返回-1表示都不支持
     */
    public int getServerTypeIndex() {

        // Picks the first true flag in priority order 0, 1, 2, 3. With indexes 1 and 3 available,
        // it returns 1.
        int index = -1;
        if (type.containsKey("didi") && type.get("didi")) {
            index = 0;
        } else if (type.containsKey("caocao") && type.get("caocao")) {
            index = 1;
        } else if (type.containsKey("yidao") && type.get("yidao")) {
            index = 2;
        } else if (type.containsKey("shenzhou") && type.get("shenzhou")) {
            index = 3;
        }
        return index;
    }


    /**
     * Reverses the index numbering used above. Any index outside 0 to 3, including -1, yields an
     * empty string.
     */
    public String getServerTypeName(int index) {

        String ser = "";
        if (index == 0) {
            ser = "didi";
        } else if (index == 1) {
            ser = "caocao";
        } else if (index == 2) {
            ser = "yidao";
        } else if (index == 3) {
            ser = "shenzhou";
        }
        return ser;
    }


    public String getServerIndexParam(String serType) {
        // A recognized key returns its single request code without checking availability. The
        // codes differ from the display indexes: index 0 maps to "0", 3 to "1", 1 to "2" and 2 to
        // "3".
        String serverParam = "";


        if ("didi".equals(serType)) {
            serverParam = "0";
        } else if ("caocao".equals(serType)) {
            serverParam = "2";
        } else if ("yidao".equals(serType)) {
            serverParam = "3";
        } else if ("shenzhou".equals(serType)) {
            serverParam = "1";
        } else {
            // For null or any other value, lists the code of every available provider in ascending
            // code order, each followed by a comma. Example: with indexes 0 and 3 available the
            // buffer holds "0,1,", which becomes "0,1". With none available the result stays the
            // empty string.
            Map<Integer, Estimate> haspropty = getServerType();
            StringBuffer stringBuffer = new StringBuffer();
            if (haspropty.containsKey(0)) {
                stringBuffer.append("0").append(",");
            }
            if (haspropty.containsKey(3)) {
                stringBuffer.append("1").append(",");
            }
            if (haspropty.containsKey(1)) {
                stringBuffer.append("2").append(",");
            }
            if (haspropty.containsKey(2)) {
                stringBuffer.append("3").append(",");
            }
            // 去掉末尾的逗号
            if (stringBuffer.length() > 0) {
                // Removes only the last character, the trailing comma. The length check prevents
                // substring(0, -1) on an empty buffer.
                serverParam = stringBuffer.toString().substring(0, stringBuffer.length() - 1);
            }
        }


        return serverParam;

    }
}
