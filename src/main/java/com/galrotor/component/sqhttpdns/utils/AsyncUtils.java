/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread. The
 * thread is created lazily when the first non-null task arrives, and all callers share it through
 * one lazily built instance.
 */
package com.galrotor.component.sqhttpdns.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 异步执行工具类
 */
public class AsyncUtils {

    private volatile static AsyncUtils INSTANCE = null;

    private Executor executor;

    private AsyncUtils() {
    }

    public static AsyncUtils getInstance(){
        // Double-checked locking: the volatile field lets other threads see the fully built
        // instance once it is assigned.
        if (INSTANCE == null){
            synchronized (AsyncUtils.class){
                if (INSTANCE == null){
                    INSTANCE = new AsyncUtils();
                }
            }
        }
        return INSTANCE;
    }

    public synchronized void executeAsync(Runnable runnable){
        if (runnable == null){
            return;
        }

        if (executor == null){
            executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(runnable);
    }

}
