/*
 * Holds a prompt's title, its content and a frequency kept as text.
 */
package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Prompt extends BaseBean {
    public String content;
    public String frequency;
    public String title;
}
