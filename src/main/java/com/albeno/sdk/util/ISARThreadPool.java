/*
 * A process-wide singleton wraps one executor shared by the SDK. execute is fire-and-forget, while
 * executeWithSubmit keeps only the latest Future, so cancel reaches just the most recent submitted
 * task.
 */
package com.albeno.sdk.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * SDK使用的全局线程池
 */
public enum ISARThreadPool {

    INSTANCE;

    private ThreadPoolExecutor mThreadPool;

    private Future mFuture;


    /**
     * 构造函数
     */
    ISARThreadPool() {
        // The pool has 5 core threads and a queue of 10. Extra threads, up to 10, start only after
        // the queue fills, and they end after 20 idle seconds. Beyond that, the oldest queued task
        // is silently dropped.
        mThreadPool = new ThreadPoolExecutor(5, 10, 20, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(10),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }


    /**
     * 执行当前的线程
     * @param runnable 当前需要执行的内容
     */
    public void execute(Runnable runnable) {
        mThreadPool.execute(runnable);
    }


    /**
     * 使用Future的方式在里面执行对应的任务
     */
    public void executeWithSubmit(Runnable runnable) {
        mFuture = mThreadPool.submit(runnable);
    }

    /**
     * 取消最近一次提交的任务
     */
    public void cancel() {
        if (mFuture != null) {
            // Passing true interrupts the task if it is already running.
            mFuture.cancel(true);
            mFuture = null;
            ISARLog.d(" janedoe ISARThreadPool", " cancel-------> ");
        }
    }

    /**
     * 从线程池中删掉对应的任务。
     * @param runnable 需要直接删除的任务
     */
    public void remove(Runnable runnable) {
        mThreadPool.remove(runnable);
    }


    public String getThreadCount() {
        return " count : " + mThreadPool.getActiveCount();
    }

    public void shutDown(){
        // Queued tasks still finish. Because the enum instance cannot be recreated, later
        // submissions go to DiscardOldestPolicy, which discards them silently once the pool is
        // shut down.
        mThreadPool.shutdown();
    }
}
