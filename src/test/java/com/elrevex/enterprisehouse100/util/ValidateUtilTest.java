/*
 * Checks what ValidateUtil extracts from an 18-character ID number, and which mobiles, phones,
 * names and e-mail addresses it accepts.
 */
package com.elrevex.enterprisehouse100.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ValidateUtilTest {

    @Test
    public void idNumberGivesBirthDateAndSex() {
        // the personal form fills birthday and sex from an 18-character ID number
        assertEquals("1990-03-07", ValidateUtil.getBirthDateFromId("110101199003074518"));
        // The 17th character decides: 1 is odd and gives 1, and 2 is even and gives 0. A
        // 10-character number gives -1.
        assertEquals(1, ValidateUtil.getGenderFromId("110101199003074518"));
        assertEquals(0, ValidateUtil.getGenderFromId("11010119900307452X"));
        assertEquals(-1, ValidateUtil.getGenderFromId("1101011990"));
        assertEquals("", ValidateUtil.getBirthDateFromId(null));
    }

    @Test
    public void phoneAndNameChecks() {
        assertTrue(ValidateUtil.isValidMobile("13800000000"));
        // A mobile must begin with 1. With an 86 prefix, a number still passes isValidPhone.
        assertFalse(ValidateUtil.isValidMobile("23800000000"));
        assertTrue(ValidateUtil.isValidPhone("8613800000000"));
        assertTrue(ValidateUtil.isValidChineseName("欧阳·娜娜"));
        assertFalse(ValidateUtil.isValidEnglishName("A"));
        assertTrue(ValidateUtil.isValidEmail("a.b@example.com"));
        // An address must have a dotted domain.
        assertFalse(ValidateUtil.isValidEmail("a.b@example"));
    }
}
