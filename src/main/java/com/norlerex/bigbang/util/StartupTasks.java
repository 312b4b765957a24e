package com.norlerex.bigbang.util;

import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.shang.commonjar.contentProvider.ContextHolder;

/** Idle-time start of the bigbang part: opens the clip store on every start, not only the first. */
public class StartupTasks {

    public static void run() {
        ClipDbManager.init(ContextHolder.context, "clip.db");
    }
}
