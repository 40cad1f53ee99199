package com.huawei.anykit.taskmgr.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ThreadFactory registered on com.huawei.anykit.taskmgr.taskThreadFactory (factoryName
 * taskThreadFacotry): the task pool's threads, which do not keep the program running.
 */
public class TaskThreadFactory implements ThreadFactory {

    private final AtomicInteger count = new AtomicInteger();

    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "anykit-task-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
