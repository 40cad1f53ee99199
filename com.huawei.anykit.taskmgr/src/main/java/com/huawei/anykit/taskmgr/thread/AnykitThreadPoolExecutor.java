/*
 * Runs submitted runnables on a thread pool and, just before an AbstractTask starts on a worker
 * thread, stores its start time under the task's id in the shared TCBManager singleton; other
 * runnables run without being recorded.
 */
package com.huawei.anykit.taskmgr.thread;

import com.huawei.anykit.taskmgr.AbstractTask;
import com.huawei.anykit.taskmgr.control.TCBManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * AnyKit extension for java.util.concurrent.Executor
 *
 */
public class AnykitThreadPoolExecutor extends ThreadPoolExecutor {

    public AnykitThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                    BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        if (r instanceof AbstractTask) {
            Long id = ((AbstractTask) r).getId();
            // Wall-clock milliseconds taken on the worker thread right before the task runs, so
            // time spent waiting in the queue is not counted.
            Long now = System.currentTimeMillis();
            TCBManager.getInstance().setBeginUsedTime(id, now);
        }
    }

}
