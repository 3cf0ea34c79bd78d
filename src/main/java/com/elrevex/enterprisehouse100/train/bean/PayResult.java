/*
 * Copies three entries of a payment result map into fields; a null map leaves all three fields
 * null.
 */
package com.elrevex.enterprisehouse100.train.bean;

import java.util.Map;

/**
 * The result map Alipay's payV2 answers with: resultStatus ("9000" means paid), result and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // memo has no getter, so this text is the only place it can be seen.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
