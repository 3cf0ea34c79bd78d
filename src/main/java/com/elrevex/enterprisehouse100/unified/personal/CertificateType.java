/*
 * Converts between the Chinese display text of a document kind, its internal name and a numeric
 * ID-type string. It does this either through six fixed pairs or by searching a list of
 * CertificateType text/name pairs. Every method returns an empty string when nothing matches.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class CertificateType extends BaseBean {

    public String text;
    public String name;

    @Override
    public String toString() {
        return "Certificate{" +
                "text='" + text + '\'' +
                "name='" + name + '\'' +
                '}';
    }

    /**
     * Display text to internal name. A null or unknown text matches no branch and gives "".
     */
    public static String switchName(String text){
        String name = "";
        if ("身份证".equals(text)){
            name = "idcard";
        } else if ("护照".equals(text)){
            name = "passport";
        } else if ("港澳通行证".equals(text)) {
            name = "gangao";
        } else if("台湾通行证".equals(text)){
            name = "taiwan_pass";
        } else if("台胞证".equals(text)){
            name = "taibao";
        } else if("其他".equals(text)){
            name = "others";
        }
        return name;
    }

    /**
     * Inverse of the single-argument switchName: an internal name such as "passport" gives its
     * display text.
     */
    public static String switchKind(String name){
        String text = "";
        if ("idcard".equals(name)){
            text = "身份证";
        } else if ("passport".equals(name)){
            text = "护照";
        } else if ("gangao".equals(name)) {
            text = "港澳通行证";
        } else if("taiwan_pass".equals(name)){
            text = "台湾通行证";
        } else if("taibao".equals(name)){
            text = "台胞证";
        } else if("others".equals(name)){
            text = "其他";
        }
        return text;
    }

    /**
     * Internal name to ID-type string, numbered in table order. For example, "idcard" gives "0",
     * "gangao" gives "2" and "others" gives "5".
     */
    public static String switchIdType(String name){
        String idType = "";
        if ("idcard".equals(name)){
            idType = "0";
        } else if ("passport".equals(name)){
            idType = "1";
        } else if ("gangao".equals(name)) {
            idType = "2";
        } else if("taiwan_pass".equals(name)){
            idType = "3";
        } else if("taibao".equals(name)){
            idType = "4";
        } else if("others".equals(name)){
            idType = "5";
        }
        return idType;
    }

    /**
     * Despite the name, this looks up by text and returns the name of the first list entry whose
     * text equals the argument.
     */
    public static String switchKind(List<CertificateType> certificateTypes, String text){
        String name = "";
        for(int i = 0; i < certificateTypes.size(); i++){
            // The call is made on the entry's text, so an entry with null text throws
            // NullPointerException; a null argument simply never matches.
            if(certificateTypes.get(i).text.equals(text)){
                name = certificateTypes.get(i).name;
                break;
            }
        }
        return name;
    }

    /**
     * Name-to-text lookup over the list; the first matching entry wins.
     */
    public static String switchName(List<CertificateType> certificateTypes, String name){
        String text = "";
        for(int i = 0; i < certificateTypes.size(); i++){
            if(certificateTypes.get(i).name.equals(name)){
                text = certificateTypes.get(i).text;
                break;
            }
        }
        return text;
    }

}
