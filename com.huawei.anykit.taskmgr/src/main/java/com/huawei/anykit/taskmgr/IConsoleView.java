/*
 * Text display target: outText and appendText take plain text, and one appendText form also takes
 * a TaskInfoFace.
 */
package com.huawei.anykit.taskmgr;

import com.huawei.anykit.taskmgr.taskinfo.TaskInfoFace;

public interface IConsoleView {
    
    public abstract void outText(String text);

    public abstract void appendText(String text);
    
    public abstract void appendText(String text, TaskInfoFace taskInfo);
}
