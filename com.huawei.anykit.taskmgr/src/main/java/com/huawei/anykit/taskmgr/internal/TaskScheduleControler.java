/*
 * Forwards task scheduling calls to one ITaskQueueGroup, loaded from an extension point when the
 * eagerly created singleton is built. If loading fails, the group stays null and every method does
 * nothing, returning null for TCB lookups and 0 for getTaskId.
 */
package com.huawei.anykit.taskmgr.internal;

import com.huawei.anykit.core.util.ExtensionGetter;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;
import com.huawei.anykit.taskmgr.control.ITaskQueueGroup;

import java.util.List;

/**
 * 任务调度控制器，负责任务的调度
 */
public class TaskScheduleControler {

    private static final String DOT = ".";

    private static final String CONTROLERPOINTNAME = "taskQueueGroup";

    private static final String CONTROLERPOINTID = "com.huawei.anykit.taskmgr.taskQueueGroup";

    private static TaskScheduleControler scheduleControler = new TaskScheduleControler();

    private ITaskQueueGroup taskQueueGroup = null;

    /**
     * 构造器
     */
    private TaskScheduleControler() {
        // 加载插件
        initTaskQueueGroup();
    }

    /**
     * 获取TaskScheduleControler类的唯一实例对象
     */
    public static TaskScheduleControler getInstance() {
        return scheduleControler;
    }

    /**
     * 加载扩展点，获取ITaskQueueGroup的子类
     */
    private void initTaskQueueGroup() {
        // Only the first provider is used and any others are ignored. A null or empty list, or a
        // first entry of the wrong type, is logged and leaves taskQueueGroup null.
        List providers = new ExtensionGetter().getExtension(CONTROLERPOINTID,
                CONTROLERPOINTNAME, "class", true);
        if (null == providers || providers.isEmpty()) {
            LogManager.recordLog(LogType.error, "ITaskQueueGroup load exetension failed.");
            return;
        }
        Object obj = providers.get(0);
        if (!(obj instanceof ITaskQueueGroup)) {
            LogManager.recordLog(LogType.error, "ITaskQueueGroup load exetension failed.");
            return;
        }

        taskQueueGroup = (ITaskQueueGroup) obj;
    }

    /**
     * 添加任务TCB对象到要调度的队列中
     * @param tcb TCB对象
     */
    public void addTask(com.huawei.anykit.taskmgr.control.TCB tcb) {
        // The TCB here is the control package's type, named in full because this package has its
        // own TCB class that a plain name would resolve to.
        if (null != taskQueueGroup) {
            taskQueueGroup.addTask(tcb);
        }
    }

    /**
     * 根据ID获取TCB对象
     * @param associatedID 任务ID
     * @return TCB对象
     */
    public com.huawei.anykit.taskmgr.control.TCB getTCB(long associatedID) {
        if (null != taskQueueGroup) {
            return taskQueueGroup.getTCB(associatedID);
        }
        return null;
    }

    /**
     * 获取一定顺序的任务ID
     * @param fromIndex 顺序索引
     * @return 任务ID
     */
    public long getTaskId(int fromIndex) {
        if (null != taskQueueGroup) {
            return taskQueueGroup.getTaskId(fromIndex);
        }
        // 0 is returned when there is no group, and callers cannot tell it apart from an id of 0
        // returned by a group.
        return 0;
    }

    /**
     * 根据ID删除TCB对象
     * @param taskId 任务ID
     * @return TCB对象
     */
    public com.huawei.anykit.taskmgr.control.TCB remove(long taskId) {
        if (null != taskQueueGroup) {
            return taskQueueGroup.remove(taskId);
        }
        return null;
    }

}
