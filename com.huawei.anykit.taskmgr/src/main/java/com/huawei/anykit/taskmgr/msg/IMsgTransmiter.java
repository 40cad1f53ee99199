package com.huawei.anykit.taskmgr.msg;

import com.huawei.anykit.taskmgr.IConsole;
import com.huawei.anykit.taskmgr.taskinfo.TaskInfoFace;

/**
 * Message transmitter that interacts with the user and the bottom layer of the device
 */
public interface IMsgTransmiter {
    
    /**
     * Write task console information
     * @param msg
     */
    public void outline(String msg);
    
    /**
     * Write task console information, and display it with the specified font
     * @param msg 
     * @param face Font
     */
    public void outline(String msg, TaskInfoFace face);
    
    /**
     * Start to execute the task information print transmission
     */
    public void beginPrint();
    
    /**
     * End the task information printing transmission
     */
    public void finishPrint();
    
    /**
     * Notify task status transmission
     */
    public void notifyState();
    
    /**
     * Obtain a console object associated with a message sender
     * @return Console object
     */
    public IConsole getConsole();

}
