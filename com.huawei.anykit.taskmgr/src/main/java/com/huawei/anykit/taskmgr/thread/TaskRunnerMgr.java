package com.huawei.anykit.taskmgr.thread;

import com.huawei.anykit.taskmgr.AbstractTask;
import com.huawei.anykit.taskmgr.control.TCBManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manager for ThreadPoolExecutor
 *
 */
public class TaskRunnerMgr {
    private static TaskRunnerMgr mgr = null;
    private BlockingQueue<Runnable> workQueue = null;
    private ThreadFactory factory = null;
    private ThreadPoolExecutor executor = null;

    private TaskRunnerMgr() {
        workQueue = new LinkedBlockingDeque<Runnable>();
        factory = ThreadFactoryMgr.getInstance().getThreadFactory();
        // The current task count sets both core and maximum size; ThreadPoolExecutor rejects a
        // value below 1 with IllegalArgumentException.
        int initAliveTaskNum = TCBManager.getCurrentTaskNum();
        // With equal sizes and an unbounded queue, the one-second keep-alive never retires a
        // thread.
        executor = new AnykitThreadPoolExecutor(initAliveTaskNum, initAliveTaskNum,
                1, TimeUnit.SECONDS, workQueue, factory);
    }

    /**
     * Return a Instance
     *
     * @return a Instance
     */
    public static synchronized TaskRunnerMgr getInstance(){
        if (mgr == null) {
            mgr = new TaskRunnerMgr();
        }
        return mgr;
    }

    /**
     * Set the number of the threads alive
     *
     * @param aliveNum Number of the threads alive
     */
    public void setAliveTaskNum(int aliveNum){
        // The core size may never exceed the maximum: growing, the maximum goes first.
        if (aliveNum > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(aliveNum);
        }
        executor.setCorePoolSize(aliveNum);
        executor.setMaximumPoolSize(aliveNum);
    }

    /**
     * Add a task to ThreadPoolExecutor
     *
     * @param task a task
     */
    public void addTaskToThreadPool(AbstractTask task){
        executor.execute(task);
    }

    /**
     * Check whether a task is running
     *
     * @param task a task
     * @return True for running and false for not
     */
    public boolean isRunning(AbstractTask task){
        // True whenever the task is not in the queue, which includes tasks already finished or
        // never submitted.
        return !workQueue.contains(task);
    }

    /**
     * Remove a blocking task
     *
     * @param task a blocking task
     * @return True for remove success and false for failure
     */
    public boolean removeBlockingTask(AbstractTask task){
        // Succeeds only for tasks still waiting in the queue; a task that has already started is
        // not stopped.
        return workQueue.remove(task);
    }
}
