/*
 * Hands out lazily created static ExecutorServices. Each getter is synchronized, so two threads
 * asking at once get the same pool. Nothing here shuts a pool down, so each lives for the process
 * once created.
 */
package com.valdetra.smartmeter.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background pools: short for quick file and parsing jobs, long for work that may block a while,
 * download for one download at a time. Each is made on first use.
 */
public class ThreadManager {

    private static ExecutorService shortPool;
    private static ExecutorService longPool;
    private static ExecutorService downloadPool;

    public static synchronized ExecutorService getShortPool() {
        if (shortPool == null) {
            // Three threads at most; further short jobs wait in the pool's unbounded queue.
            shortPool = Executors.newFixedThreadPool(3);
        }
        return shortPool;
    }

    public static synchronized ExecutorService getLongPool() {
        if (longPool == null) {
            // Starts a thread per concurrent task when none is idle, and idle threads end after 60
            // seconds.
            longPool = Executors.newCachedThreadPool();
        }
        return longPool;
    }

    public static synchronized ExecutorService getDownloadPool() {
        if (downloadPool == null) {
            // One thread, so download jobs run one after another in submission order.
            downloadPool = Executors.newSingleThreadExecutor();
        }
        return downloadPool;
    }
}
