package com.norlerex.bigbang.util;

import com.zeroapp.maxtouch.R;

/** Search engines as {name saved under "search_engines", query URL prefix}; ICONS in the same order. */
public class SearchEngines {

    public static final String[][] ENGINES = {
            {"google", "https://www.google.com/search?w&q="},
            {"bing", "https://www.bing.com/search?q="},
            {"yahoo", "https://search.yahoo.com/search?p="},
            {"duckduckgo", "https://duckduckgo.com/?q="},
            {"baidu", "https://www.baidu.com/s?wd="}
    };

    public static final int[][] ICONS = {
            {R.drawable.engine_google},
            {R.drawable.engine_bing},
            {R.drawable.engine_yahoo},
            {R.drawable.engine_duckduckgo},
            {R.drawable.engine_baidu}
    };
}
