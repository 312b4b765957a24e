/*
 * Part of the replacement for the OkGo-style HTTP helper library (see com.net.http.HttpClient):
 * a callback that receives the response body as text.
 */
package com.net.http.callback;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}
