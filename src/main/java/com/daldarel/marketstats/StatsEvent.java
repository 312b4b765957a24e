/*
 * Serializable event holding a target url, an encryption flag that defaults to true, and string
 * params; failed sends persist the whole object.
 */
package com.daldarel.marketstats;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class StatsEvent implements Serializable {

    String url;

    boolean encrypted;

    Map<String, String> params;

    public StatsEvent(String url) {
        this.url = url;
        this.encrypted = true;
        this.params = new HashMap<>();
    }

    public final StatsEvent addParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }
}
