/*
 * Turns the "referrer" extra of an install broadcast into a StatsEvent of key=value pairs and
 * reports it, but only when a utm_source key is present.
 */
package com.daldarel.marketstats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ReferrerInstallReceiver extends BroadcastReceiver {

    private static final String logTag = ReferrerInstallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) return;

        Map<String, String> params = new HashMap<>();
        if (referrer != null) {
            // Pairs are split on & and then =; a pair with no = or an empty value yields a single
            // part and is dropped, "a=b=c" keeps only "b", later duplicates overwrite earlier
            // ones, and nothing is URL-decoded.
            String[] queryParams = referrer.split("&");
            for (String queryParam : queryParams) {
                String[] kv = queryParam.split("=");
                if (kv.length >= 2) {
                    params.put(kv[0], kv[1]);
                }
            }
        }

        StatsEvent statsEvent = new StatsEvent("http://adx.stats.example/apidomain/apiConversionCollect");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            statsEvent.addParam(entry.getKey(), entry.getValue());
        }
        // Even then, report does nothing unless MarketStats.getInstance has already run in this
        // process.
        if (statsEvent.params.get("utm_source") != null) {
            MarketStats.report(statsEvent);
        }
    }
}
