package com.huawei.anykit.taskmgr.ui.views;

import com.huawei.anykit.taskmgr.IConsoleView;
import com.huawei.anykit.taskmgr.WarningOutput;

/**
 * Shows the warning output (WarningOutput) of the current device.
 */
public class WarningOutView extends ConsoleOutView {

    protected void setOnConsole(IConsoleView view) {
        WarningOutput.getInstance().setWarningOutView(view);
    }
}
