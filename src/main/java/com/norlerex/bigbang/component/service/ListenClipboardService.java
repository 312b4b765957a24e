package com.norlerex.bigbang.component.service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;

/**
 * Watches the system clipboard. Each newly copied text is stored in clip.db as a clipboard clip
 * (type 3) and handed to the clipboard panel through the application's SHOW_CLIPBOARD receiver.
 * Copies the app's own windows make (label "window_") are already clips and are skipped.
 */
public class ListenClipboardService extends Service {
    private ClipboardManager clipboardManager;
    private String lastText;

    private final ClipboardManager.OnPrimaryClipChangedListener clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            onClipChanged();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(clipChangedListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    void onClipChanged() {
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        if (clip.getDescription() != null && "window_".equals(String.valueOf(clip.getDescription().getLabel()))) {
            return;
        }
        CharSequence copied = clip.getItemAt(0).coerceToText(this);
        String text = copied == null ? null : copied.toString();
        if (TextUtils.isEmpty(text) || text.equals(lastText)) {
            return;
        }
        lastText = text;
        ClipBean bean = new ClipBean();
        bean.setText(text);
        bean.setType(ClipBean.CLIPBOARD);
        bean.setTime(System.currentTimeMillis());
        ClipDbManager.getInstance().save(bean);
        Intent intent = new Intent("SHOW_CLIPBOARD");
        intent.setPackage(getPackageName());
        intent.putExtra("clipbean", bean);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
