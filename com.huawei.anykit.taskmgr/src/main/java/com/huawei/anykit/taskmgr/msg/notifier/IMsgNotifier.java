/*
 * Receives task messages through four callbacks, notify, puts, start and end, each given an
 * ITaskMsg.
 */
package com.huawei.anykit.taskmgr.msg.notifier;

import com.huawei.anykit.taskmgr.msg.ITaskMsg;

public interface IMsgNotifier {
    public void notify(ITaskMsg msg);
    public void puts(ITaskMsg msg);
    public void start(ITaskMsg msg);
    public void end(ITaskMsg msg);
}
