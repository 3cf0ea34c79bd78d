package com.elrevex.enterprisehouse100.message;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 消息数据
 */
public class Message extends BaseBean {
    /** 消息分类 */
    public String category;

    /** 消息分类名称 */
    public String category_name;

    /** 消息内容 */
    public String content;

    /** 消息时间 */
    public String content_at;

    /** 消息数量 */
    public int count;
}
