/*
 * Relays one task's lifecycle to an optional console and an optional notifier obtained from
 * NotifierMgr. beginPrint sends the start, outline sends timestamped progress lines and stores
 * them in TaskInfoMgr, notifyState posts a CHANGE message to the MessageCenter and to the
 * notifier, and finishPrint drops the task's TCB and sends the end. Each message is a TaskState
 * snapshot of the task's id, associated id and state. A null console or notifier is skipped.
 */
package com.huawei.anykit.taskmgr.internal;

import com.huawei.anykit.core.message.Message;
import com.huawei.anykit.core.message.MessageCenter;
import com.huawei.anykit.core.util.DateReciver;
import com.huawei.anykit.taskmgr.AbstractTask;
import com.huawei.anykit.taskmgr.IConsole;
import com.huawei.anykit.taskmgr.State;
import com.huawei.anykit.taskmgr.TaskState;
import com.huawei.anykit.taskmgr.control.TCBManager;
import com.huawei.anykit.taskmgr.msg.IMsgTransmiter;
import com.huawei.anykit.taskmgr.msg.ITaskMsg;
import com.huawei.anykit.taskmgr.msg.notifier.IMsgNotifier;
import com.huawei.anykit.taskmgr.taskinfo.TaskInfoFace;
import com.huawei.anykit.taskmgr.taskinfo.TaskInfoMgr;

/**
 * 任务消息发送者的实现类；根据配置的参数，处理IConsole和IMsgNotifier
 */
public class MsgTransmiter implements IMsgTransmiter {
    
    /**
     * Task name given to states whose name begins with LINK.
     */
    private static final String MIU_TASK = "MIUTask";

    private static final String LINK = "_";
    
    private static final String LINE_SEP = System.getProperty("line.separator");
   
    private static final int ZERO = 0;
    private static final int ONE = 1;
    
    /**
     * Must be non-null, since every method reads it.
     */
    private AbstractTask currentTask = null;
    
    private IConsole console = null;
    
    private IMsgNotifier notifier = null;

    /**
     * 构造器
     */
    public MsgTransmiter(AbstractTask task, IConsole con) {
        currentTask = task;
        console = con;
        
        // Null when no notifier factory extension is installed.
        notifier = NotifierMgr.getInstance().getNotifier();
    }


    public IConsole getConsole() {
        return console;
    }

    public void beginPrint() {
        long taskId = currentTask.getId();
        int associatedID = currentTask.getAssociatedID();
        State msg = currentTask.getTaskState();

        // Built directly, so the reserved-state conversion in assembMsg is not applied at start.
        TaskState taskState = new TaskState(msg, taskId, associatedID, "");
        
        if (console != null) {
            console.start(taskState);
        }

        if (notifier != null) {
            notifier.start(taskState);
        }
    }

    public void finishPrint() {
        long taskId = currentTask.getId();
        // The TCB is removed first, whether or not a console or notifier exists.
        TCBManager.getInstance().removeTcb(taskId);

        ITaskMsg taskMsg = assembMsg("");
        if (console != null) {
            console.finish(taskMsg);
        }

        if (notifier != null) {
            notifier.end(taskMsg);
        }
    }

    public void notifyState() {
        // Unlike the other messages, this one carries the task's argument, and the MessageCenter
        // receives it even when there is no notifier.
        ITaskMsg taskMsg = assembMsg(currentTask.getArg());
        
        Message message = assembeMessage(Message.Op_Type.CHANGE, taskMsg);
        MessageCenter.getInstance().sendMessage(message);
        
        if (notifier != null) {
            notifier.notify(taskMsg);
        }

    }

    private Message assembeMessage(Message.Op_Type opType, ITaskMsg iTaskMsg) {
        Message msg = new Message(Message.Source_Type.TASK, opType);
        msg.setData(iTaskMsg);
        
        return msg;
    }

    public void outline(String text, TaskInfoFace tDefProvier) {
        String dateTime = DateReciver.getCurrentDateTime();
        String associatedID = String.valueOf(currentTask.getAssociatedID());
        TaskInfoMgr.getInstance().putTaskInfo(associatedID, dateTime, text,
                tDefProvier);

        // Example: text "done" is stored as "done", but the console line is "<dateTime> done"
        // followed by the system line separator.
        ITaskMsg taskMsg = assembMsg(String.format("%s %s%s",  dateTime, text, LINE_SEP));
        if (console != null) {
            console.outline(taskMsg, tDefProvier);
        }

        if (notifier != null) {
            notifier.puts(taskMsg);
        }
    }

    public void outline(String text) {
        outline(text, null);
    }

    private ITaskMsg assembMsg(Object arg) {
        long taskId = currentTask.getId();
        int associatedID = currentTask.getAssociatedID();
        State currentState = currentTask.getTaskState();

        // 当前状态以_开头，是预定的状态，需转换成MIU_Task;
        String taskName = null;
        // Example: a state printing as "_X" gives index 0, substring(1) gives "X", and
        // EnumState.valueOf("X") throws IllegalArgumentException if no such constant exists;
        // otherwise the State object from the task gets task name MIUTask and the plain state.
        int index = currentState.getState().toString().indexOf(LINK);
        if (index == ZERO) {
            String stateValue = currentState.getState().toString().substring(ONE);
            State.EnumState tmpState = State.EnumState.valueOf(stateValue);
            currentState.setTaskName(MIU_TASK);
            currentState.setState(tmpState, taskName);
        }

        return new TaskState(currentState, taskId, associatedID, arg);
    }
}
