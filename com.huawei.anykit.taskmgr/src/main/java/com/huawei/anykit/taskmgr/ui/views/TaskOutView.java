package com.huawei.anykit.taskmgr.ui.views;

import com.huawei.anykit.taskmgr.IConsoleView;
import com.huawei.anykit.taskmgr.TaskOutput;

/**
 * Shows the task output (TaskOutput) of the current device.
 */
public class TaskOutView extends ConsoleOutView {

    protected void setOnConsole(IConsoleView view) {
        TaskOutput.getInstance().setTaskOutView(view);
    }
}
