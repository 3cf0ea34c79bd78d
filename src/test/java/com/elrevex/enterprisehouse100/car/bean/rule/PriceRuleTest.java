/*
 * Checks PriceRule's mapping from level keys to EstimateResult objects and how an estimates answer
 * marks which providers are available. A rule hands out the same EstimateResult for a level every
 * time, so what the call screen stores in it is kept.
 */
package com.elrevex.enterprisehouse100.car.bean.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrevex.enterprisehouse100.car.bean.estimate.Estimate;
import com.elrevex.enterprisehouse100.car.bean.estimate.EstimatePrice;
import com.elrevex.enterprisehouse100.car.bean.estimate.EstimateResult;

import org.junit.Test;

/** The call screen keeps what it learns about a level in the EstimateResult the rule hands out. */
public class PriceRuleTest {

    @Test
    public void eachLevelHasItsRuleAndOneResult() {
        PriceRule rule = new PriceRule();
        // Levels 600 and 900 share rule 301, 200 maps to 201, and 0 to 0.
        assertEquals(301, rule.getEstimateResult("600").rule);
        assertEquals(301, rule.getEstimateResult("900").rule);
        assertEquals(201, rule.getEstimateResult("200").rule);
        assertEquals(0, rule.getEstimateResult("0").rule);
        assertEquals(400, rule.getEstimateResult("400").require_level);
        // takeType holds the level keys, 600 among them.
        assertTrue(rule.takeType.containsKey("600"));
        // The same object comes back for a level, not a new one on each call.
        assertSame(rule.getEstimateResult("100"), rule.getEstimateResult("100"));
    }

    @Test
    public void everyProviderIsAskedSoAPricedOneBecomesAvailable() {
        EstimateResult result = new PriceRule().getEstimateResult("600");
        EstimateResult answer = new EstimateResult();
        answer.caocao = new Estimate();
        answer.caocao.estimate_price = new EstimatePrice();
        answer.caocao.estimate_price.price = 28;

        // Only caocao has a price in the answer, so only it is marked available.
        result.setEstimateType(answer);

        assertTrue(result.type.get("caocao"));
        assertFalse(result.type.get("didi"));
        // Index 1 is the position of the available caocao provider.
        assertEquals(1, result.getServerTypeIndex());
    }
}
