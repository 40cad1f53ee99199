/*
 * TaskMgr looks a factory up by task name and calls createTask once per new task.
 */
package com.huawei.anykit.taskmgr;

public interface ITaskFactory {
    AbstractTask createTask();
}
