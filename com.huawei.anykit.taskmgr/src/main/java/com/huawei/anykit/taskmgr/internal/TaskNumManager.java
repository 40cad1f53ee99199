/*
 * Counts the tasks currently running and decides whether another may start by comparing that count
 * with the configured limit. Changes go through the write lock and reads through the read lock of
 * one fair read-write lock on a single shared instance. Checking and incrementing take the lock
 * separately, so another thread can change the count between canStartNewTask and incrAliveTaskNum.
 */
package com.huawei.anykit.taskmgr.internal;

import com.huawei.anykit.config.manager.AnykitConfig;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 任务数量管理器，记录并发运行的任务的数量信息
 */
public class TaskNumManager {

    /**
     * Limit used when system.netnum is missing or is not an integer.
     */
    private static final int DEFAULT_TASK_NUM = 15;
    
    private int aliveTaskNum = 0;
    
    private static TaskNumManager taskNumMgr = new TaskNumManager();

    // 可重入的读写锁
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

    /**
     * 构造器
     */
    private TaskNumManager() {}

    /**
     * 获取TaskNumManager类的唯一实例对象
     */
    public static TaskNumManager getInstance() {
        return taskNumMgr;
    }

    /**
     * 增加运行中的任务数量
     */
    public void incrAliveTaskNum() {
        ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            aliveTaskNum++;
        } catch (Exception e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 减少运行中的任务数量
     */
    public void decrAliveTaskNum() {
        ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            // A decrement at zero is ignored, so an extra stop call leaves the count at 0.
            if (aliveTaskNum > 0) {
                aliveTaskNum--;
            }
        } catch (Exception e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
        } finally {
            writeLock.unlock();
        }
    }
    
    /**  
     * 获取运行中的任务数量
     * @return aliveTaskNum
     */
    public int getAliveTaskNum() {
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();
        int result = aliveTaskNum;
        readLock.unlock();

        return result;
    }

    /**  
     * 判断是否可以开启新的运行的任务数量
     */
    public boolean canStartNewTask() {
        int netNum = getTaskConcurrentNum();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();
        // Example: with system.netnum set to 3 and three tasks alive, 3 < 3 is false and no new
        // task may start.
        boolean temp = aliveTaskNum < netNum;
        readLock.unlock();

        return temp;
    }
    
    /**
     * 获取并发任务的数量
     */
    private int getTaskConcurrentNum() {
        String value = AnykitConfig.getInstance()
                .getConfig("system.netnum");
        int num = DEFAULT_TASK_NUM;
        
        try {
            // A null value also lands in the catch, because Integer.parseInt throws
            // NumberFormatException for null; the error is logged and 15 is kept.
            num = Integer.parseInt(value);
        } catch (Exception e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
        }

        return num;
    }
}
