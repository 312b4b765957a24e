/*
 * Replacement for the OkGo-style HTTP helper library the app was built with (not served here; seen in
 * the code as com.net.http.* and, shortened, as com.c.a.*). Written from the app's calls only: a global
 * client set up once by the Application, GET/POST requests with a tag, params and a callback, file
 * downloads with progress, and cancelling by tag. All real work is done by OkHttp 3.
 * Shortened names: com.c.a.a_2 = HttpClient (a() getInstance, a(url) request, b(url) post, c()
 * getOkHttpClient); com.c.a.k.a_2/b_2 = HttpRequest (a(tag) tag, a(params) params, a(cb) execute);
 * com.c.a.j.b_2 = model.HttpParams (a(k,v) put); com.c.a.j.d = model.Response (a = body);
 * com.c.a.j.c_2 = model.Progress; com.c.a.c.d = callback.StringCallback (b onSuccess, a onError);
 * com.c.a.c.c_2 = callback.FileCallback (a downloadProgress, b onSuccess).
 */
package com.net.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.net.http.cache.CacheMode;
import com.net.http.request.HttpRequest;

import okhttp3.OkHttpClient;

public final class HttpClient {
    private static final HttpClient instance = new HttpClient();

    private OkHttpClient okHttpClient = new OkHttpClient();
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private int retryCount = 3;
    private Handler delivery;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return instance;
    }

    /** A GET request. */
    public static HttpRequest request(String url) {
        return new HttpRequest("GET", url);
    }

    /** A POST request; its params go as a form body. */
    public static HttpRequest post(String url) {
        return new HttpRequest("POST", url);
    }

    public HttpClient init(Application app) {
        return this;
    }

    public HttpClient setOkHttpClient(OkHttpClient client) {
        if (client == null) {
            throw new NullPointerException("okHttpClient == null");
        }
        okHttpClient = client;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public HttpClient setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    /** -1: cached entries never expire. */
    public HttpClient setCacheTime(long time) {
        cacheTime = time;
        return this;
    }

    public HttpClient setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Callbacks are delivered on the main thread. */
    public synchronized Handler getDelivery() {
        if (delivery == null) {
            delivery = new Handler(Looper.getMainLooper());
        }
        return delivery;
    }
}
