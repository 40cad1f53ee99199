/*
 * Runs as its own thread beside a task and polls it every two seconds. While the task runs, it
 * reports a start time once and then the elapsed seconds through changeState. It resets when the
 * task waits. The loop ends when the task finishes or when stopCounting clears the volatile flag.
 */
package com.huawei.anykit.taskmgr.internal;

import com.huawei.anykit.core.util.DateReciver;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;
import com.huawei.anykit.taskmgr.AbstractTask;

import java.sql.Date;

/**
 * 记录任务执行时间的计时器
 */
public class TaskTimeWatcher extends Thread {

    public static final int TIME_UNIT = 1000;
    public static final int TIME_SLEEP = 2000;
	
	private AbstractTask task = null;
    
    private volatile boolean isRunning = false;

    private long startTime;
    private long useTime;
    private long minUseTime = 1;

    /**
     * 构造器
     */
    public TaskTimeWatcher(AbstractTask aTask) {
        task = aTask;
    }

    @Override
    public void run() {
        if (task == null) {
            return;
        }
        
        int counterState = 0;
        startTime = 0;
        
        while (isRunning) {
            if (task.isWaiting()) {
                // A wait resets the counter, so when the task runs again a new start time is taken
                // and reported.
                counterState = 0;
                this.waitTime();
                continue;
            }
            
            if (task.isRunning()) {
                if (counterState == 0) {
                    counterState = 1;
                    // The start is set one sleep period (2000 ms) before now, so elapsed times
                    // include the interval before this pass noticed the task.
                    startTime = System.currentTimeMillis() - TIME_SLEEP;
                    String dataTime = DateReciver.getStanderDateTime(new Date(startTime));
                    task.changeState(dataTime, null);
                } else {
                    this.recordUseTime();
                }
            }

            if (task.isFinished()) {
                break;
            }
            
            this.waitTime();
        } 
    }
    
    // 记录任务的执行时间
    private void recordUseTime() {
        long endTime = System.currentTimeMillis();
        useTime = minUseTime; // 以秒为单位
        if (startTime > 0) {
            // Whole seconds by integer division: a start set 2000 ms back plus one 2000 ms sleep
            // gives 4000 / 1000 = 4. With no start recorded, 1 is reported.
            useTime = (endTime - startTime) / TIME_UNIT;
        }
        
        task.changeState(null, String.valueOf(useTime));
    }  
    
    // 线程休眠方法 (以毫秒为单位)
    private void waitTime() {
        try {
            Thread.sleep(TIME_SLEEP);
        } catch (InterruptedException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
        }
    }
    
    /**
     * 开始计时
     */
    public void startToCount() {
        isRunning = true;
        this.setName(getClass().getName());
        this.start(); 
    }

    /**
     * 停止计时
     */
    public void stopCounting() {
        isRunning = false;
    }

    /**
     * 记录最后一次计时时间
     */
    public void recordLastUseTime() {
        // useTime is still 0 only if no elapsed time was ever recorded, so this reports a value at
        // most once.
        if (useTime <= 0) {
            recordUseTime();
        }
        
    }

    /**
     * 重新开始计数
     */
    public void restart() {
        isRunning = true;
    }
}
