// Stand-in for the Alipay SDK's PayTask (billing). No payment is made: payV2 answers unpaid, with
// resultStatus "6001" (the user cancelled). Only a test's own call to answerForTest may set
// another answer (e.g. "9000", paid); app code and settings cannot.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "6001";
    private static volatile String testAnswer;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus payV2 answers from now on; null goes back to unpaid. */
    public static void answerForTest(String resultStatus) {
        testAnswer = resultStatus;
    }

    /**
     * orderInfo and showLoading are ignored. Alipay's payV2 opens its payment flow and blocks
     * until that flow ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        String status = testAnswer;
        result.put("resultStatus", status != null ? status : UNPAID);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
