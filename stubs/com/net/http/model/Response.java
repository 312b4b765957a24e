/*
 * Part of the replacement for the OkGo-style HTTP helper library (see com.net.http.HttpClient):
 * the converted result of a request (body), or the error that ended it (exception).
 */
package com.net.http.model;

public class Response<T> {
    public T body;
    public Throwable exception;

    public T body() {
        return body;
    }
}
