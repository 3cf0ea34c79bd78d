/*
 * Checks that a certificate number wrapped in two encryption layers, the inner one taking a
 * Context, unwraps in reverse order and is displayed masked.
 */
package com.elrevex.enterprisehouse100.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class CertUtilsTest {

    @Test
    public void twoLayersRoundTripAndTheCertificateNumberShowsMasked() {
        Context context = RuntimeEnvironment.getApplication();
        String idNo = "110101199003074518";
        String sent = CertUtils.encrypt(CertUtils.encrypt(context, idNo));

        assertNotEquals(idNo, sent);
        assertEquals(idNo, CertUtils.decrypt(context, CertUtils.decrypt(sent)));
        // convertCertNo takes the sent form. The displayed number keeps the first and last four of
        // the 18 characters and masks the 10 between.
        assertEquals("1101**********4518", CertUtils.getDisplayCertNo(context, CertUtils.convertCertNo(sent)));
        // Text that isn't cipher text decrypts to an empty string rather than throwing.
        assertEquals("", CertUtils.decrypt(context, "not a cipher text"));
    }
}
