/*
 * Holds one tracking entry: its text, time and operator. toString prints all three quoted.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Logistics extends BaseBean {
    
    public String content;
    
    public String msgTime;
    
    public String operator;

    @Override
    public String toString() {
        return "Logistics{" +
                "content='" + content + '\'' +
                ", msgTime='" + msgTime + '\'' +
                ", operator='" + operator + '\'' +
                '}';
    }
}
