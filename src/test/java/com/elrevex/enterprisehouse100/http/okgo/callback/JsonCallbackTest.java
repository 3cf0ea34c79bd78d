/*
 * Sends real requests through HttpRequests to a Backend that is started fresh for each test, and
 * collects the outcome in Recorder. Recorder is a JsonCallback subclass that stores whichever
 * response arrives and flags onFinish. await starts a request, then idles the main looper until
 * the recorder finishes or 10 seconds pass. The tests cover signing in by code and then parsing
 * the user centre, a refusal carried inside an HTTP 200 body, and a 401 that ends the session.
 */
package com.elrevex.enterprisehouse100.http.okgo.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.bean.user.UserLogin;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.exception.MyResponseException;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpHeaders;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests through HttpRequests and ApiUrls to the backend stand-in, answered through JsonCallback. */
@RunWith(RobolectricTestRunner.class)
public class JsonCallbackTest {
    private static final String CELL = "13800000000";
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // HttpRequests.getInstance() keeps its common headers across tests. Clearing Authorization
        // here stops a token set by authorize in one test from reaching the next.
        HttpRequests.getInstance().removeCommonHeader("Authorization");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void signInByCodeThenUserCentreIsParsed() throws Exception {
        // The code must be sent first, so that backend.lastCode(CELL) has a code to hand to the
        // sign-in request.
        await(HttpRequests.post(ApiUrls.USER_SEND_CODE).params("cell", CELL), new Recorder<ResultResponse<Void>>() {});
        Recorder<ResultResponse<UserLogin>> login = await(HttpRequests.post(ApiUrls.USER_SIGN_IN)
                .params("cell", CELL).params("code", backend.lastCode(CELL)), new Recorder<ResultResponse<UserLogin>>() {});
        // The token from the sign-in body becomes a common header, which authenticates the
        // USER_CENTER request that follows.
        authorize(login.success.body().data.token);

        Recorder<ResultResponse<UserInfo>> user = await(HttpRequests.get(ApiUrls.USER_CENTER), new Recorder<ResultResponse<UserInfo>>() {});

        assertNull(user.error);
        assertEquals(CELL, user.success.body().data.cell);
        assertEquals("张三", user.success.body().data.name);
    }

    @Test
    public void refusalGoesToOnErrorWithBodyAndCode() throws Exception {
        // An unknown cell with code "000000" is refused inside a 200 response with body code
        // 10004. JsonCallback routes it to onError and attaches a MyResponseException that carries
        // the same code and message.
        Recorder<ResultResponse<UserLogin>> login = await(HttpRequests.post(ApiUrls.USER_SIGN_IN)
                .params("cell", "13900000000").params("code", "000000"), new Recorder<ResultResponse<UserLogin>>() {});

        assertNull(login.success);
        assertEquals(200, login.error.code());
        assertEquals(10004, login.error.body().code);
        MyResponseException refusal = (MyResponseException) login.error.getException();
        assertEquals(10004, refusal.code);
        assertEquals("您未加入企业", refusal.getMessage());
    }

    @Test
    public void unauthorizedEndsTheSession() throws Exception {
        // The backend rejects this token with 401. JsonCallback then removes the common
        // Authorization header, which the last assertion checks.
        authorize("expired");

        Recorder<ResultResponse<UserInfo>> user = await(HttpRequests.get(ApiUrls.USER_CENTER), new Recorder<ResultResponse<UserInfo>>() {});

        assertEquals(401, user.error.code());
        assertNull(HttpRequests.getInstance().getCommonHeaders().get("Authorization"));
    }

    private static void authorize(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("Authorization", "Token token=" + token);
        HttpRequests.getInstance().addCommonHeaders(headers);
    }

    private static <T> Recorder<T> await(com.elrevex.enterprisehouse100.http.okgo.request.base.Request request,
                                         Recorder<T> recorder) throws InterruptedException {
        request.execute(recorder);
        // The deadline is 10000 ms. Each pass runs the tasks posted to the main looper and then
        // sleeps 10 ms so the request can progress off the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (!recorder.finished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout fails here, so callers never receive a recorder that has not finished.
        assertTrue(recorder.finished);
        return recorder;
    }

    /**
     * Each call site creates an anonymous subclass, written as {}. The full type argument, such as
     * ResultResponse<UserInfo>, is then kept in the class's generic superclass at runtime instead
     * of being erased.
     */
    private static class Recorder<T> extends JsonCallback<T> {
        HttpResponse<T> success;
        HttpResponse<T> error;
        /**
         * Set once by onFinish after either outcome; await polls it.
         */
        boolean finished;

        Recorder() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSuccess(HttpResponse<T> response) {
            success = response;
        }

        @Override
        public void onError(HttpResponse<T> response) {
            error = response;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }
}
