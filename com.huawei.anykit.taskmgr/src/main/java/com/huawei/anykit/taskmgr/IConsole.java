/*
 * Receives task messages through start, outline and finish; one outline form also takes a
 * TaskInfoFace.
 */
package com.huawei.anykit.taskmgr;

import com.huawei.anykit.taskmgr.msg.ITaskMsg;
import com.huawei.anykit.taskmgr.taskinfo.TaskInfoFace;

public interface IConsole {

    public abstract void start(ITaskMsg taskMsg);

    public abstract void outline(ITaskMsg taskMsg);

    public abstract void outline(ITaskMsg taskMsg, TaskInfoFace taskInfo);

    public abstract void finish(ITaskMsg taskMsg);
}
