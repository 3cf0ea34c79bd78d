package com.elrevex.enterprisehouse100.message;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 审批信息
 */

public class ApproveInfo extends BaseBean {
    /** 审批单号 */
    public int id;

    /** 审批名称 */
    public String name;

    /** 开始时间 */
    public String begin_at;

    /** 开始地点 */
    public String begin_location;

    /** 结束时间 */
    public String end_at;

    /** 结束地点 */
    public String end_location;

    /** 发起人 */
    public String initiator_name;

    /** 发起人ID */
    public int initiator_id;
}
