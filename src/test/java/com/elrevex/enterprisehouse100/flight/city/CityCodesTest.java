/*
 * Checks that CityCodes turns Chinese names into lowercase pinyin for city codes, search keys and
 * passenger names, leaves Latin input as it is and gives an empty string for null.
 */
package com.elrevex.enterprisehouse100.flight.city;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CityCodesTest {

    @Test
    public void namesBecomePinyinForCodesAndSearch() {
        assertEquals("beijing", CityCodes.getCode("北京"));
        assertEquals("shanghai", CityCodes.getCityCode("上海"));
        // a typed search key keeps its letters; a missing contact name gives ""
        assertEquals("zhangsan", CityCodes.toPinyin("张三"));
        assertEquals("bj", CityCodes.toSpellingKey("bj"));
        assertEquals("", CityCodes.toPinyin(null));
        // an international passenger's surname and given name, as the flight order screen makes them
        assertEquals("LV", CityCodes.toPinyin("吕").toUpperCase());
    }
}
