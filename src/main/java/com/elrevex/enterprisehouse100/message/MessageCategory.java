/*
 * One entry of a category list; openCategory reads operable, category and item_type to pick a
 * detail screen, then passes order.no or approve.id.
 */
package com.elrevex.enterprisehouse100.message;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 消息分类
 */

public class MessageCategory extends BaseBean {
    public int id;

    /**
     * 分类
     */
    public String category;

    public String item_type;

    /**
     * 是否可以跳转
     */
    public boolean operable;

    /**
     * 内容
     */
    public String content;

    public String created_at;

    public String updated_at;

    /**
     * 是否已读
     */
    public boolean readable;

    public OrderDetailInfo order;

    public ApproveInfo approve;

}
