/*
 * Part of the replacement for the OkGo-style HTTP helper library (see com.net.http.HttpClient).
 * The app names two modes. DEFAULT follows the HTTP cache headers (OkHttp's own handling); NO_CACHE
 * always asks the server. No local response store is kept, so both simply request.
 */
package com.net.http.cache;

public enum CacheMode {
    DEFAULT,
    NO_CACHE
}
