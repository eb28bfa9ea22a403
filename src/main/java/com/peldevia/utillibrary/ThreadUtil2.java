package com.peldevia.utillibrary;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil2 {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** Runs the task on a background thread. */
    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
