/*
 * Process-wide entry point: getInstance lazily creates one instance with its EventDispatcher, and
 * report hands events to that dispatcher. report does nothing until getInstance has been called,
 * and it drops events that have no params. Each event gets terminal_id and package_name added and
 * is sent on a pool thread. If sending fails, the event is serialized into cacheDir, where
 * CacheFlushTask retries it later.
 */
package com.daldarel.marketstats;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class MarketStats {

    // delay before cached events are flushed, half an hour
    int intervalMillis = 1 * 30 * 60 * 1000;

    Context context;

    private EventDispatcher dispatcher;

    /**
     * volatile makes the double-checked creation publish a fully built object to other threads.
     */
    private static volatile MarketStats instance;

    private MarketStats(Context context) {
        // 30 * 60 * 1000 = 1,800,000 ms, the same value the field initializer already set.
        this.intervalMillis = 30 * 60 * 1000;
        this.context = context;
        // The dispatcher's constructor reads intervalMillis and context from this object, so both
        // must be assigned first.
        this.dispatcher = new EventDispatcher(this);
    }

    /**
     * A context passed after the first call is ignored; the instance keeps the first one.
     */
    public static MarketStats getInstance(Context context) {
        return createInstance(context);
    }

    public static void report(StatsEvent statsEvent) {
        if (instance != null) {
            final EventDispatcher dispatcher = instance.dispatcher;
            // The empty check runs before terminal_id and package_name are added, since after that
            // the map could never be empty.
            if (statsEvent.params.isEmpty()) {
                return;
            }
            // addParam changes the caller's own event object, so reporting the same object twice
            // just overwrites these keys.
            statsEvent.addParam("terminal_id", dispatcher.terminalId);
            final String packageName = dispatcher.marketStats.context.getPackageName();
            statsEvent.addParam("package_name", packageName);
            dispatcher.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    if (!dispatcher.sendEvent(statsEvent)) {
                        // sending failed: cache the event on disk for a later flush
                        synchronized (dispatcher.lock) {
                            String url = statsEvent.url;
                            String urlHash = DigestUtil.hash(url);
                            long currentTimeMillis = System.currentTimeMillis();
                            // The name is the url hash plus the current millis. Two failures for
                            // the same url in the same millisecond produce the same name, and the
                            // exists check then skips writing the second event.
                            String fileName = urlHash + "_" + currentTimeMillis;
                            File tempStatsEventFile = new File(dispatcher.cacheDir, fileName);
                            if (!tempStatsEventFile.exists()) {
                                ObjectOutputStream outputStream = null;
                                try {
                                    outputStream = new ObjectOutputStream(new FileOutputStream(tempStatsEventFile));
                                    outputStream.writeObject(statsEvent);
                                    outputStream.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (outputStream != null) {
                                        try {
                                            outputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Double-checked locking: the outer check avoids synchronizing once the instance exists, and
     * the inner check stops two racing threads from both constructing one.
     */
    private static MarketStats createInstance(Context context) {
        if (instance == null) {
            synchronized (MarketStats.class) {
                if (instance == null) {
                    instance = new MarketStats(context);
                }
            }
        }
        return instance;
    }
}
