/*
 * Test task that TaskMgrTest creates through the task framework to watch scheduling, output and
 * state changes. running records its device in RAN and may wait for a stop or pause request. It
 * then writes two lines, the second in RED. The device is also the task's associated ID, so tasks
 * can be found per device. StateRecorder collects the state changes into STATES, which the tests
 * poll to see when a task reaches a state.
 */
package com.huawei.anykit.taskmgr;

import com.huawei.anykit.core.message.IMessageHandler;
import com.huawei.anykit.core.message.Message;
import com.huawei.anykit.taskmgr.msg.ITaskMsg;
import com.huawei.anykit.taskmgr.taskinfo.TaskInfoFace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A caller's task: writes two output lines for the device given as its argument; for a device from
 * WAITING on, it runs until it is asked to stop or pause.
 */
public class EchoTask extends AbstractTask {

    /** The associated IDs of the tasks that ran */
    static final List<Integer> RAN = Collections.synchronizedList(new ArrayList<Integer>());

    /** "taskId:STATE" of every TASK/CHANGE message */
    static final List<String> STATES = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Devices at or above this value make running wait, and lower ones end straight away. For
     * example, device 7 writes its lines at once, while device 100 or 101 stays in NOW until it is
     * stopped or paused.
     */
    static final int WAITING = 100;

    private int device;

    @Override
    public void init(Object arg) {
        // The argument must be an Integer: another type fails with ClassCastException, and null
        // fails with NullPointerException on unboxing.
        device = (Integer) arg;
    }

    @Override
    public void running() {
        RAN.add(device);
        // Polls the stop flag every 20 ms. A stop or pause request ends the wait, and the two
        // lines are still written afterwards.
        while (device >= WAITING && getStopFlag() == StopFlag.RUNNING) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends running at once, without writing the output lines.
                return;
            }
        }
        outline("first line");
        outline("second line", TaskInfoFace.RED);
    }

    @Override
    public Object operate(Object arg) {
        return "echo " + arg;
    }

    @Override
    public boolean isStopable() {
        return true;
    }

    @Override
    public boolean isPausable() {
        return true;
    }

    @Override
    public void releaseEnviroment() {
    }

    @Override
    public int getAssociatedID() {
        return device;
    }

    @Override
    protected void initWaitState(String taskName) {
    }

    public static class Factory implements ITaskFactory {
        public AbstractTask createTask() {
            return new EchoTask();
        }
    }

    public static class StateRecorder implements IMessageHandler {
        public void handleMessage(Message message) {
            // Other messages are ignored. The data of a TASK/CHANGE message is cast to ITaskMsg to
            // read its id and state.
            if (message.getSourceType() == Message.Source_Type.TASK
                    && message.getOperationType() == Message.Op_Type.CHANGE) {
                ITaskMsg msg = (ITaskMsg) message.getData();
                STATES.add(msg.getTaskId() + ":" + msg.getState().getState());
            }
        }
    }
}
