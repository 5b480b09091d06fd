/*
 * Lazily created singleton holding a fixed pool of six threads. execute hands runnables to it, so
 * at most six run at once and the rest wait in the queue.
 */
package com.dratetia.support.clad.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private ExecutorService executor;
    private static TaskExecutor instance;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    private TaskExecutor() {
        if (this.executor == null) {
            executor = Executors.newFixedThreadPool(6);
        }
    }

    public void execute(Runnable runnable) {
        // submit stores any exception the runnable throws in a Future that is discarded here.
        executor.submit(runnable);
    }

}
