/*
 * Checks that TokenManager reads the token UserLogin saved: empty before any sign-in, the saved
 * value after saveUserLogin, and empty again after clearUserLogin.
 */
package com.elrevex.enterprisehouse100.app;

import android.content.Context;

import com.elrevex.enterprisehouse100.bean.user.UserLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {

    @Test
    public void theTokenIsTheOneSignInSavedAndGoesWithSignOut() {
        Context context = RuntimeEnvironment.getApplication();
        // An absent login yields the empty string, not null.
        assertEquals("", TokenManager.getInstance().getToken(context));

        UserLogin.saveUserLogin(context, new UserLogin("t0k3n", "13800000000", false), false);
        assertEquals("t0k3n", TokenManager.getInstance().getToken(context));

        UserLogin.clearUserLogin(context);
        assertEquals("", TokenManager.getInstance().getToken(context));
    }
}
