/*
 * Turns one request's outcome into callback events. start runs before sending, parse turns the raw
 * okhttp answer into an HttpResponse off the main thread, and failed builds one for a send error.
 * deliver then routes that result to onSuccess or onError, closes the wait dialog, calls onFinish
 * and may end the session. Subclasses override the on* hooks, and since the HttpResponse overloads
 * forward to the Response ones, overriding either overload receives the result. The token captured
 * in start is compared in deliver to tell whether a 401 answered the current login.
 */
package com.elrevex.enterprisehouse100.http.okgo.callback;

import android.content.Context;

import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.WechatLoginActivity;
import com.elrevex.enterprisehouse100.activity.WelcomeActivityKT;
import com.elrevex.enterprisehouse100.app.EnterpriseApplication;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.SimpleResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.exception.MyResponseException;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.base.Request;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parses the answer with Gson into T, the type argument of the (anonymous) subclass; an Object or
 * missing type argument means the envelope ResultResponse.
 * <p>
 * Success is an HTTP 2xx answer that parses and, for a ResultResponse or SimpleResponse, carries
 * code 0. A code other than 0 goes to onError with the body kept and a MyResponseException holding
 * the code and the message (else the error); a network failure or another HTTP status goes to
 * onError with that status. A 401 to a request that carried the current token ends the session
 * (EnterpriseApplication.onLoginExpired) after onError, except on the screens that handle 401
 * themselves. With a loading text the activity's wait dialog shows while the request runs.
 * onFinish comes after either outcome.
 */
public class JsonCallback<T> {
    private final Context context;
    private final String loadingText;
    private final boolean showDialog;
    /**
     * The Authorization header at send time; when none was set it stays null, which keeps deliver
     * from ending the session on a 401.
     */
    private String sentToken;

    public JsonCallback(Context context) {
        this(context, null, false);
    }

    public JsonCallback(Context context, String loadingText) {
        this(context, loadingText, true);
    }

    /** showDialog false: the caller shows and dismisses its own wait dialog. */
    public JsonCallback(Context context, String loadingText, boolean showDialog) {
        this.context = context;
        this.loadingText = loadingText;
        this.showDialog = showDialog;
    }

    public void onStart(Request<T, ? extends Request> request) {
    }

    public void onSuccess(HttpResponse<T> response) {
        onSuccess((Response<T>) response);
    }

    public void onSuccess(Response<T> response) {
    }

    public void onError(HttpResponse<T> response) {
        onError((Response<T>) response);
    }

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }

    /** Called by the request on the main thread before it is sent. */
    public void start(Request<T, ?> request) {
        // Read before sending so a later 401 can be matched to the token it was sent with; if the
        // header changed in the meantime, the old 401 is ignored.
        sentToken = HttpRequests.getInstance().getCommonHeaders().get("Authorization");
        // Only a BaseActivity has the wait dialog; any other Context skips it, both here and in
        // deliver.
        if (showDialog && context instanceof BaseActivity) {
            ((BaseActivity) context).showWaitDialog(loadingText);
        }
        onStart((Request<T, ? extends Request>) request);
    }

    /** Called off the main thread with the server's answer. */
    public HttpResponse<T> parse(okhttp3.Response raw) throws IOException {
        // The body can be read only once, here; a missing body counts as empty text, which
        // JsonUtils turns into null.
        String text = raw.body() == null ? "" : raw.body().string();
        if (!raw.isSuccessful()) {
            // An error status may still carry the server's JSON envelope, whose message (else
            // error) beats the HTTP reason phrase: a 500 with {"message":"busy"} gives
            // MyResponseException(500, "busy"), while an HTML page fails to parse and falls back
            // to raw.message().
            ResultResponse envelope = null;
            try {
                envelope = JsonUtils.fromJson(text, ResultResponse.class);
            } catch (RuntimeException ignored) {
                // not an envelope: the status line tells what went wrong
            }
            String message = envelope == null ? null : envelope.message != null ? envelope.message : envelope.error;
            return new HttpResponse<>(raw.code(), null,
                    new MyResponseException(raw.code(), message != null ? message : raw.message()), raw);
        }
        T body;
        try {
            // Empty text yields a null body with no exception, which counts as success; malformed
            // JSON becomes an error with the HTTP status and Gson's message.
            body = JsonUtils.fromJson(text, bodyType());
        } catch (RuntimeException e) {
            return new HttpResponse<>(raw.code(), null, new MyResponseException(raw.code(), e.getMessage()), raw);
        }
        MyResponseException refused = null;
        // Only the two envelope types are checked for a refusal code, and any other T succeeds
        // once it parses; the body is kept next to the exception, so onError can still read it.
        if (body instanceof ResultResponse && ((ResultResponse) body).code != 0) {
            ResultResponse envelope = (ResultResponse) body;
            refused = new MyResponseException(envelope.code, envelope.message != null ? envelope.message : envelope.error);
        } else if (body instanceof SimpleResponse && ((SimpleResponse) body).code != 0) {
            refused = new MyResponseException(((SimpleResponse) body).code, ((SimpleResponse) body).message);
        }
        return new HttpResponse<>(raw.code(), body, refused, raw);
    }

    /** The request could not be sent or answered. */
    public HttpResponse<T> failed(Throwable cause) {
        // -1 marks that no HTTP answer exists, so there is no raw response; the cause's message
        // may itself be null.
        return new HttpResponse<>(-1, null, new MyResponseException(-1, cause.getMessage()), null);
    }

    /** Called on the main thread; null for a cancelled request, which only finishes. */
    public void deliver(HttpResponse<T> response) {
        // The exception, not the status, picks the branch: a 200 whose envelope code is 5 goes to
        // onError.
        if (response != null && response.getException() == null) {
            onSuccess(response);
        } else if (response != null) {
            onError(response);
        }
        // The dialog closes after the success or error hook and before onFinish, also for a
        // cancelled call.
        if (showDialog && context instanceof BaseActivity) {
            ((BaseActivity) context).dismissWaitDialog();
        }
        onFinish();
        // The session ends only when the 401 answered the token still in use, and only after
        // onFinish; WelcomeActivityKT and WechatLoginActivity are left alone.
        if (response != null && response.code() == 401 && sentToken != null
                && sentToken.equals(HttpRequests.getInstance().getCommonHeaders().get("Authorization"))
                && !(context instanceof WelcomeActivityKT) && !(context instanceof WechatLoginActivity)) {
            EnterpriseApplication.getInstance().onLoginExpired();
        }
    }

    private Type bodyType() {
        Class<?> type = getClass();
        // Climbs from the runtime class to the first class whose superclass is parameterized, so a
        // subclass of a class declared as extending JsonCallback<Foo> still finds Foo.
        while (type != JsonCallback.class && !(type.getGenericSuperclass() instanceof ParameterizedType)) {
            type = type.getSuperclass();
        }
        // Reaching JsonCallback itself means a raw instance with no type argument, treated like
        // Object.
        Type argument = type == JsonCallback.class ? Object.class
                : ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
        // A type variable (from an anonymous subclass made inside generic code) or a generic array
        // type is neither a Class nor a ParameterizedType, so it also falls back to
        // ResultResponse.
        if (argument == Object.class || !(argument instanceof Class || argument instanceof ParameterizedType)) {
            return ResultResponse.class;
        }
        return argument;
    }
}
