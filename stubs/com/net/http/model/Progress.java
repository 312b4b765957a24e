/*
 * Part of the replacement for the OkGo-style HTTP helper library (see com.net.http.HttpClient):
 * download progress of a request.
 */
package com.net.http.model;

public class Progress {
    public long currentSize;
    public long totalSize;
    /** 0..1; stays 0 while the size is unknown. */
    public float fraction;
}
