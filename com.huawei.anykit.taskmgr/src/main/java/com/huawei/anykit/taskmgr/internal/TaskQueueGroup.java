/*
 * Holds tasks until the limit on running tasks allows them to start, then passes them on in the
 * order they were added. Both addTask and each task's end call handOn. handOn moves TCBs from the
 * queue into TCBManager for as long as TaskNumManager allows another task. Each moved task gets
 * the one shared QueueMonitor: its start counts the task as alive, and its finish sets the end
 * state, frees the count and calls handOn again. The lookups remove, getTaskId and getTCB see only
 * tasks that are still waiting in the queue.
 */
package com.huawei.anykit.taskmgr.internal;

import com.huawei.anykit.taskmgr.AbstractTask;
import com.huawei.anykit.taskmgr.State.EnumState;
import com.huawei.anykit.taskmgr.StopFlag;
import com.huawei.anykit.taskmgr.control.IProperty;
import com.huawei.anykit.taskmgr.control.ITaskMonitor;
import com.huawei.anykit.taskmgr.control.ITaskQueue;
import com.huawei.anykit.taskmgr.control.ITaskQueueGroup;
import com.huawei.anykit.taskmgr.control.TCB;
import com.huawei.anykit.taskmgr.control.TCBManager;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The ITaskQueueGroup registered on com.huawei.anykit.taskmgr.taskQueueGroup: one queue, in the
 * order tasks are added. Queued tasks are handed to TCBManager while TaskNumManager allows another
 * running task, each with a monitor that keeps the running count and ends the task's state.
 */
public class TaskQueueGroup implements ITaskQueueGroup {

    private final TaskQueue queue = new TaskQueue();

    private final ITaskMonitor monitor = new QueueMonitor();

    public void addTask(TCB tcb) {
        queue.add(tcb);
        handOn();
    }

    /**
     * Every property has the same queue.
     */
    public ITaskQueue getQueue(IProperty property) {
        return queue;
    }

    public TCB remove(long id) {
        return queue.clear(id);
    }

    /**
     * @param index the associated ID, as TaskMgr.getTaskByAssociatedID asks it
     */
    public long getTaskId(int index) {
        return queue.getTaskId(index);
    }

    public TCB getTCB(long id) {
        return queue.getTCB(id);
    }

    /**
     * Synchronized, so calls from addTask and from a finishing task do not interleave. The loop
     * stops when the queue is empty or the limit is reached, and the next finish resumes it.
     */
    private synchronized void handOn() {
        while (queue.size() > 0 && TaskNumManager.getInstance().canStartNewTask()) {
            TCB tcb = queue.take();
            tcb.getTask().registorMonitor(monitor);
            TCBManager.getInstance().putTCB(tcb.getTask().getId(), tcb);
        }
    }

    private class QueueMonitor implements ITaskMonitor {

        /**
         * Counts the task as alive before it enters NOW; finish gives the count back.
         */
        public void start(AbstractTask task) {
            TaskNumManager.getInstance().incrAliveTaskNum();
            task.changeState(EnumState.NOW);
        }

        /**
         * A task still in NOW, STOPPING or PAUSING ends after its stop flag.
         */
        public boolean finish(AbstractTask task) {
            // A task that has already left the running states keeps its state. Otherwise a STOP
            // flag gives STOP, a PAUSE flag gives PAUSE, and any other flag gives SUCCESS.
            if (task.isRunning()) {
                StopFlag flag = task.getStopFlag();
                if (flag == StopFlag.STOP) {
                    task.changeState(EnumState.STOP);
                } else if (flag == StopFlag.PAUSE) {
                    task.changeState(EnumState.PAUSE);
                } else {
                    task.changeState(EnumState.SUCCESS);
                }
            }
            // The count is freed for every finished task, whether or not it was running, and
            // handOn then fills the freed slot from the queue.
            TaskNumManager.getInstance().decrAliveTaskNum();
            handOn();
            return true;
        }
    }

    private static class TaskQueue implements ITaskQueue {

        /**
         * Every access to the list is inside a synchronized method of this TaskQueue.
         */
        private final LinkedList<TCB> tcbs = new LinkedList<TCB>();

        public synchronized void add(TCB tcb) {
            tcbs.add(tcb);
        }

        public synchronized TCB take() {
            return tcbs.poll();
        }

        public synchronized int size() {
            return tcbs.size();
        }

        /**
         * The single queue has no type.
         */
        public IProperty getQueueType() {
            return null;
        }

        /**
         * Removes the first waiting TCB whose task has this id. It returns null when no such task
         * is waiting, for example when the task has already been handed on.
         */
        public synchronized TCB clear(long id) {
            for (Iterator<TCB> it = tcbs.iterator(); it.hasNext();) {
                TCB tcb = it.next();
                if (tcb.getTask().getId() == id) {
                    it.remove();
                    return tcb;
                }
            }
            return null;
        }

        /**
         * Scans in queue order, so the first of several waiting tasks with the same associated ID
         * wins; 0 means none is waiting.
         */
        public synchronized long getTaskId(int associatedID) {
            for (TCB tcb : tcbs) {
                if (tcb.getAssociatedID() == associatedID) {
                    return tcb.getTask().getId();
                }
            }
            return 0L;
        }

        public synchronized TCB getTCB(long id) {
            for (TCB tcb : tcbs) {
                if (tcb.getTask().getId() == id) {
                    return tcb;
                }
            }
            return null;
        }
    }
}
