/*
 * Describes one floating-button style that can be serialized. It holds the style's image locations
 * and a JSON list of group images that is decoded on demand.
 */
package com.cyleto.maxtouch.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class ThemeStyle implements Serializable
{
    public int id = 0;

    public int version = 0;

    public String name;

    public String staticUrl;

    public String staticPath = null;

    public String gifUrl;

    public String gifPath = null;

    public String customPath = null;

    public String groupName;

    public String imagesJson;

    public String type;

    public List<String> images;

    /**
     * Parses imagesJson with Gson on the first call and caches the result in images, so later
     * calls return the same list. A null result leaves images null, and parsing is tried again on
     * the next call.
     */
    public final List<String> getImages()
    {
        if (this.images == null)
        {
            this.images = ((List) new Gson().fromJson(imagesJson,
                    new com.google.gson.reflect.TypeToken<List<String>>()
                    {
                    }.getType()));
        }
        return this.images;
    }

    /**
     * Sets staticPath to the same value as groupName.
     */
    public final void setGroupName(String paramString)
    {
        this.groupName = paramString;
        this.staticPath = paramString;
    }
}
