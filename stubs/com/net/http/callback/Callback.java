/*
 * Part of the replacement for the OkGo-style HTTP helper library (see com.net.http.HttpClient):
 * a request's callback. convertResponse runs on the network thread; the other methods are called
 * on the main thread.
 */
package com.net.http.callback;

import android.util.Log;

import com.net.http.model.Progress;
import com.net.http.model.Response;

public abstract class Callback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Log.w("HttpClient", "request failed", response.exception);
    }

    public void downloadProgress(Progress progress) {
    }
}
