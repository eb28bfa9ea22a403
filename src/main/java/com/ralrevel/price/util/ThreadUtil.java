/*
 * Runs background tasks on one shared fixed pool of three threads; any extra tasks wait in the
 * pool's queue.
 */
package com.ralrevel.price.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadUtil {

    private static final int MAX_THREAD_COUNT = 3;

    private static ExecutorService pool_
            = Executors.newFixedThreadPool(MAX_THREAD_COUNT);

    public static void execute(Runnable runnable) {
        pool_.execute(runnable);
    }

    public static Object executeAndReturn(Callable<?> callable) {
        Future future = pool_.submit(callable);
        try {
            // Blocks the caller until the task finishes; any failure is swallowed, so null can
            // also mean an error.
            return future.get();
        } catch (Exception e) {
        }

        return null;
    }

    public static void sleep(int seconds) {
        // An interrupt ends only the current one-second step, so the remaining seconds still run.
        for (int i = 0; i < seconds; i++) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
    }
}
