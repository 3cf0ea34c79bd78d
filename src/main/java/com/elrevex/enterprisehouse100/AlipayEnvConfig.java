/*
 * Holds the environment setting the Alipay SDK runs in.
 */
package com.elrevex.enterprisehouse100;

import com.alipay.sdk.app.EnvUtils;

public class AlipayEnvConfig {
    // 支付宝 SDK 使用的环境
    public static final EnvUtils.EnvEnum environment = EnvUtils.EnvEnum.ONLINE;
}
