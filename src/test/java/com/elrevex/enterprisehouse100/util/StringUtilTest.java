/*
 * Unit tests pinning StringUtil's rules: the placeholders "null" and "(null)" count as empty,
 * amounts round to two decimals and whole values lose theirs, eleven digits are grouped with
 * spaces, and only text made solely of Chinese characters is Chinese-only.
 */
package com.elrevex.enterprisehouse100.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StringUtilTest {

    @Test
    public void serverPlaceholdersCountAsEmpty() {
        assertTrue(StringUtil.isEmpty("null"));
        assertTrue(StringUtil.isEmpty("(null)"));
        assertFalse(StringUtil.isNotEmpty(null));
        assertFalse(StringUtil.isValidValue("其他城市"));
        // A real null and the "null" placeholder are treated as the same empty value.
        assertTrue(StringUtil.equalsOrBothEmpty(null, "null"));
    }

    @Test
    public void amountsAndNumbersAreFormatted() {
        assertEquals("3.46", StringUtil.formatTwoDecimals(3.456));
        // A whole value drops its decimals, giving "3" rather than "3.00".
        assertEquals("3", StringUtil.formatTwoDecimals(3.0));
        // An empty string formats as "0" instead of failing.
        assertEquals("0", StringUtil.formatNumber("", 2));
        // Eleven digits split into groups of 3, 4 and 4, separated by single spaces.
        assertEquals("138 0000 0000", StringUtil.formatCardNumber("13800000000"));
    }

    @Test
    public void aWordOfChineseCharactersAloneIsChineseOnly() {
        assertTrue(StringUtil.isChineseOnly("华北"));
        assertFalse(StringUtil.isChineseOnly("华北1"));
        assertFalse(StringUtil.isChineseOnly("hb"));
    }
}
