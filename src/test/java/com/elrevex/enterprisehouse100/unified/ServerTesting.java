/*
 * Starts the Backend, signs in the seeded user and adds the returned token as a common
 * Authorization header on the shared request client, so every screen request in a test is sent
 * signed in. start must therefore run before any screen sends requests.
 */
package com.elrevex.enterprisehouse100.unified;

import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpHeaders;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The backend stand-in with the seeded user signed in, and waiting for the screens' requests to come back. */
public final class ServerTesting {

    private ServerTesting() {
    }

    public static Backend start() throws IOException {
        Backend backend = Backend.start();
        HttpHeaders headers = new HttpHeaders();
        headers.put("Authorization", "Token token=" + backend.signIn("13800000000"));
        HttpRequests.getInstance().addCommonHeaders(headers);
        return backend;
    }

    /** Runs the main looper until the condition holds; answers arrive from OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        CoreTesting.waitFor(condition);
    }
}
