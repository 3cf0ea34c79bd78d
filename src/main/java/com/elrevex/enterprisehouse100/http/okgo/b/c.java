package com.elrevex.enterprisehouse100.http.okgo.b;

import android.content.Context;

import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;

/** JsonCallback under a short name whose success is a(..) and error b(..). */
public class c<T> extends JsonCallback<T> {

    public c(Context context) {
        super(context);
    }

    public c(Context context, String loadingText) {
        super(context, loadingText);
    }

    public void a(Response<T> response) {
    }

    public void b(Response<T> response) {
    }

    @Override
    public void onSuccess(Response<T> response) {
        a(response);
    }

    @Override
    public void onError(Response<T> response) {
        b(response);
    }
}
