/*
 * Mutable record of a task's progress: a process percentage, the current EnumState with a
 * description, start and used time strings, a fail code and the task name. AbstractTask owns one
 * and updates it through its changeState overloads. getDescription prefixes the task name to the
 * description.
 */
package com.huawei.anykit.taskmgr;

import com.huawei.anykit.core.util.DateReciver;

import java.sql.Date;
import java.sql.Time;

public class State {

    /**
     * Named end points of the process scale, 0 and 100.
     */
    public enum EnumProcess {
        INITIAL(0), FINISH(100);

        private int cuProcess;

        private EnumProcess(int process) {
            cuProcess = process;
        }

        public int toValue() {
            return cuProcess;
        }

    }
    
    /**
     * AbstractTask treats DEFAULT and PREPARE as waiting; NOW, STOPPING and PAUSING as running;
     * and FAILED, SUCCESS, STOP and PAUSE as finished.
     */
    public static enum EnumState {
        /**
         * @value DEFAULT info is default. ready to start running.
         * @value PREPARE task is scheduled, ready to run.
         * @value NOW task is running.
         
         */
        DEFAULT, PREPARE, NOW, STOP, _STOP,STOPPING,PAUSE,PAUSING,FAILED,_FAILED, SUCCESS,_SUCCESS;
    }
    /**
     * Joins the task name and the description with a dot; for example, task MyTask in NOW gives
     * MyTask.NOW, which TaskMgr.getTaskStateDescription splits back into two parts.
     */
    private static final String DESCRIPTION_FORMAT = "%s.%s";
    // following is for task state
    private int failedCode = 0;
    private int process = 0;//当前进度[0-100]
    /**
     * lastProcess and lastState are only set and read through their accessors here.
     */
    private int lastProcess;//上一次进度[0-100]
    private EnumState state;
    private EnumState lastState;
    private String startTime = "";
    private String usedTime = "00:00:00";
    private String description = "";
    private String taskName = "";

    /**
     * The description starts as the enum name, so s must not be null.
     */
    public State(int ppprocess, EnumState s) {
        this.process = ppprocess;
        this.state = s;
        description = this.state.toString();
    }

    /**
     * Stores info as given, even when it is null.
     */
    public State(int ppprocess, EnumState s, String info) {
        this.process = ppprocess;
        this.state = s;
        description = info;
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public final EnumState getState() {
        return state;
    }

    /**
     * A null info resets the description to the new state's enum name, dropping any earlier custom
     * text.
     */
    public final void setState(EnumState s, String info) {
        state = s;
        if (null == info) {
            this.description = this.state.toString();
        } else {
            this.description = info;
        }
    }
    
    public final void setLastState(EnumState state){
        this.lastState = state;
    }

    public EnumState getLastState(){
        return this.lastState;
    }
    
    public final String getStartTime() {
        return startTime;
    }

    public final void setStartTime(String startime) {
        this.startTime = startime;
    }

    /**
     * Converts the time's milliseconds into a java.sql.Date and formats that with DateReciver.
     */
    public final void setStartTime(Time startime) {
        this.startTime = DateReciver.getStanderDateTime(new Date(startime.getTime()));
    }

    public final String getUsedTime() {
        return usedTime;
    }

    public final void setUsedTime(String usedtime) {
        this.usedTime = usedtime;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        // With an empty task name, the bare description is returned without a prefix.
        if(!this.taskName.isEmpty()){
            return String.format(DESCRIPTION_FORMAT, this.taskName,description);
        }
        return this.description;
    }
    
    /**
     * 设置task名称
     * @param taskName task 名称
     */
    public final void setTaskName(String taskName){
        this.taskName = taskName;
    }

    protected final String getTaskName(){
        return this.taskName;
    }
    public final int getFailCode() {
        return failedCode;
    }

    public final void setFailCode(int failedCode) {
        this.failedCode = failedCode;
    }

    public int getLastProcess() {
        return lastProcess;
    }

    public void setLastProcess(int lastProcess) {
        this.lastProcess = lastProcess;
    }
}
