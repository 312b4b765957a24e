/*
 * Part of the replacement for the OkGo-style HTTP helper library (see com.net.http.HttpClient):
 * one GET or POST request, sent through the global OkHttp client. A failed call is tried again up
 * to the client's retry count; the result reaches the callback on the main thread.
 */
package com.net.http.request;

import com.net.http.HttpClient;
import com.net.http.cache.CacheMode;
import com.net.http.callback.Callback;
import com.net.http.model.HttpParams;
import com.net.http.model.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class HttpRequest {
    private final String method;
    private final String url;
    private final HttpParams params = new HttpParams();
    private Object tag;
    private CacheMode cacheMode = HttpClient.getInstance().getCacheMode();

    public HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public HttpRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public HttpRequest cacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    public HttpRequest params(HttpParams httpParams) {
        for (Map.Entry<String, List<String>> entry : httpParams.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                params.put(entry.getKey(), value, false);
            }
        }
        return this;
    }

    Request build() {
        Request.Builder builder = new Request.Builder().tag(tag);
        if (cacheMode == CacheMode.NO_CACHE) {
            builder.header("Cache-Control", "no-cache");
        }
        if ("POST".equals(method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    form.add(entry.getKey(), value);
                }
            }
            return builder.url(url).post(form.build()).build();
        }
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                urlBuilder.addQueryParameter(entry.getKey(), value);
            }
        }
        return builder.url(urlBuilder.build()).get().build();
    }

    public <T> void execute(final Callback<T> callback) {
        final Request request;
        try {
            request = build();
        } catch (IllegalArgumentException e) {
            deliverError(callback, e);
            return;
        }
        enqueue(request, callback, 0);
    }

    private <T> void enqueue(final Request request, final Callback<T> callback, final int tries) {
        HttpClient.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && tries < HttpClient.getInstance().getRetryCount()) {
                    enqueue(request, callback, tries + 1);
                } else if (!call.isCanceled()) {
                    deliverError(callback, e);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverError(callback, new IOException("HTTP " + response.code()));
                        return;
                    }
                    final Response<T> result = new Response<>();
                    result.body = callback.convertResponse(response);
                    HttpClient.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (Throwable e) {
                    if (!call.isCanceled()) {
                        deliverError(callback, e);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void deliverError(final Callback<T> callback, Throwable e) {
        final Response<T> result = new Response<>();
        result.exception = e;
        HttpClient.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(result);
            }
        });
    }
}
