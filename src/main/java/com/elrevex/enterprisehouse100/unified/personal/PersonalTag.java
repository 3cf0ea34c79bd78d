/*
 * Holds one contact tag from the server as two strings, loaded by the list screen and passed to
 * the contact editor.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 常用联系人的标签
 */
public class PersonalTag extends BaseBean {

    public String text;
    public String name;

    @Override
    public String toString() {
        return "Certificate{" +
                "text=\'" + text + '\'' +
                "name=\'" + name + '\'' +
                '}';
    }
}
