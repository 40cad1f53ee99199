/*
 * Base console: the one-argument outline forwards to the two-argument form with null task info,
 * and that form's body is empty here.
 */
package com.huawei.anykit.taskmgr;

import com.huawei.anykit.taskmgr.taskinfo.TaskInfoFace;

public abstract class AbstractConsole {
    public synchronized void outline(String msg) {
        outline(msg, null);
    }

    public synchronized void outline(String msg, TaskInfoFace taskInfo) {

    }
}
