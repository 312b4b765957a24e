/*
 * Delivers StatsEvents over HTTP and retries the ones cached on disk. sendEvent turns an event's
 * params into JSON, encrypts it with AesCipher when the event asks for that, and POSTs it as the
 * form field "content", reporting true only for a successful response. A two-thread scheduled pool
 * runs CacheFlushTask every intervalMillis; the task deserializes each file in cacheDir and
 * deletes the ones it manages to resend. The lock object guards that directory and is shared with
 * MarketStats.report, which writes events there when sending fails.
 */
package com.daldarel.marketstats;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

final class EventDispatcher {

    private static final String logTag = EventDispatcher.class.getSimpleName();

    MarketStats marketStats;

    ScheduledExecutorService executor;

    final Object lock = new Object();

    final File cacheDir;

    final String terminalId;

    private final OkHttpClient httpClient;

    EventDispatcher(MarketStats marketStats) {
        this.marketStats = marketStats;

        // The same pool also runs the send tasks that MarketStats.report submits, so its two
        // threads are shared between immediate sends and the periodic flush.
        this.executor = Executors.newScheduledThreadPool(2);
        // The first flush comes one interval after construction, and each later delay counts from
        // the end of the previous run, so flushes never overlap.
        this.executor.scheduleWithFixedDelay(new CacheFlushTask(), marketStats.intervalMillis, marketStats.intervalMillis, TimeUnit.MILLISECONDS);

        // The cache lives under the app's private files directory, which is where report writes
        // failed events.
        cacheDir = new File(marketStats.context.getFilesDir(), "statistic");
        DeviceInfo.ensureDirectory(cacheDir);

        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .build();

        // The identifier is computed once per dispatcher, and report attaches it to every event as
        // terminal_id.
        terminalId = DeviceInfo.buildDeviceId(marketStats.context);
    }

    /**
     * Blocks the calling thread on the network. It returns false on a JSON error, a null from
     * encryption, an IO error or a response code outside 200-299.
     */
    final boolean sendEvent(StatsEvent statsEvent) {
        String url = statsEvent.url;

        String input = null;
        try {
            JSONObject jsonObject = new JSONObject();
            for (String key : statsEvent.params.keySet()) {
                jsonObject.put(key, statsEvent.params.get(key));
            }
            // StatsEvent sets encrypted to true by default, so the body is Base64 ciphertext
            // unless a caller clears the flag.
            if (statsEvent.encrypted) {
                input = AesCipher.encrypt(jsonObject.toString());
                if (input == null) {
                    return false;
                }
            } else {
                input = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        FormBody.Builder builder = new FormBody.Builder(Charset.defaultCharset());
        FormBody formBody = builder.add("content", input)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try {
            // try-with-resources closes the response so its connection is released; isSuccessful
            // means a status code from 200 to 299.
            try (Response response = httpClient.newCall(request).execute()) {
                if (!response.isSuccessful()) return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private final class CacheFlushTask implements Runnable {
        @Override
        public final void run() {
            // Holding the lock while listing, sending and deleting keeps report's cache writes
            // from interleaving with a flush, but it also makes writers wait for the whole flush,
            // network time included.
            synchronized (lock) {
                File[] tempStatsEventFiles = cacheDir.listFiles();
                if (tempStatsEventFiles.length == 0) return;
                for (File file : tempStatsEventFiles) {
                    StatsEvent statsEvent = readCachedEvent(file);
                    // Unreadable files are skipped, and files whose send fails stay on disk for
                    // the next run.
                    if (statsEvent == null) continue;
                    if (sendEvent(statsEvent)) {
                        file.delete();
                    }
                }
            }
        }

        /**
         * Returns null on any failure. It deletes the file only when the contents are unusable
         * (class mismatch, truncated data or a corrupt stream), and keeps it after other IO errors
         * or a missing class.
         */
        private StatsEvent readCachedEvent(File file) {
            ObjectInputStream inputStream = null;
            FileInputStream fileStream = null;
            try {
                fileStream = new FileInputStream(file);
                inputStream = new ObjectInputStream(fileStream);
                StatsEvent statsEvent = (StatsEvent) inputStream.readObject();
                return statsEvent;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (InvalidClassException e) {
                e.printStackTrace();
                file.delete();
            } catch (EOFException e) {
                e.printStackTrace();
                file.delete();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
                file.delete();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Closing the ObjectInputStream also closes the file stream beneath it; fileStream
                // is closed directly only when the ObjectInputStream constructor threw, for
                // example on a short or bad header.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }
}
