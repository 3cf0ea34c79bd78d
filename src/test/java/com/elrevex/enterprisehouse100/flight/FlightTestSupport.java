package com.elrevex.enterprisehouse100.flight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpHeaders;

import java.util.concurrent.Callable;

/** The backend stand-in with the seeded user signed in, and waiting for the screens' requests. */
public class FlightTestSupport {
    public static Backend startSignedIn() throws Exception {
        Backend backend = Backend.start();
        HttpHeaders headers = new HttpHeaders();
        headers.put("Authorization", "Token token=" + backend.signIn("13800000000"));
        HttpRequests.getInstance().addCommonHeaders(headers);
        return backend;
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
