/*
 * Read-only view of a task message: its task id, associated id, argument and state.
 */
package com.huawei.anykit.taskmgr.msg;

import com.huawei.anykit.taskmgr.State;

public interface ITaskMsg {
    public long getTaskId();
    public int getAssociatedID();
    public Object getArg();
    public State getState();
}
