package com.elrevex.enterprisehouse100.car.bean.rule;

import com.elrevex.enterprisehouse100.car.bean.estimate.EstimateResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 车型规则：每个车型（require_level）对应的产品规则（rule）及其预估价。
 * 0 = 同时呼叫全部服务商；600、900 快车（rule 301）；100、400、200 专车（rule 201）。
 * 同一车型每次返回同一个 EstimateResult，确认页在其上记录取回的预估价。
 */
public class PriceRule implements Serializable {
    private static final String[] SERVERS = {"didi", "shenzhou", "caocao", "yidao"};

    /**
     * 可选车型 -> rule
     */
    public Map<String, Integer> takeType = new LinkedHashMap<>();
    private Map<String, EstimateResult> results = new HashMap<>();

    public PriceRule() {
        takeType.put("0", 0);
        takeType.put("600", 301);
        takeType.put("900", 301);
        takeType.put("100", 201);
        takeType.put("400", 201);
        takeType.put("200", 201);
    }

    public EstimateResult getEstimateResult(String requireLevel) {
        EstimateResult result = results.get(requireLevel);
        if (result == null) {
            Integer rule = takeType.get(requireLevel);
            result = new EstimateResult(rule == null ? 0 : rule, Integer.parseInt(requireLevel));
            // 每个服务商都请求，取到价格后才可用
            for (String server : SERVERS) {
                result.type.put(server, false);
            }
            results.put(requireLevel, result);
        }
        return result;
    }
}
