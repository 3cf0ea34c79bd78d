// Stand-in for the Alipay SDK's EnvUtils (billing): the environment is kept, and the PayTask
// stand-in answers the same in every one.
package com.alipay.sdk.app;

public class EnvUtils {
    private static EnvEnum env = EnvEnum.ONLINE;

    public enum EnvEnum {
        /**
         * Only ONLINE here; Alipay's EnvEnum also has SANDBOX.
         */
        ONLINE
    }

    /** Sets the environment. */
    public static void setEnv(EnvEnum environment) {
        env = environment;
    }
}
