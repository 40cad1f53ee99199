/*
 * Holds how a task is scheduled: whether it runs at once, an optional start time, and whether it
 * may pause.
 */
package com.huawei.anykit.taskmgr;

import java.sql.Time;

public class ScheduleStrategy {

    //默认立即执行，可暂停
    private boolean instantTask;               //立即执行
    private boolean canPause;
    private Time startTime;

    /**
     * The default runs instantly, allows pausing and leaves startTime null.
     */
    public ScheduleStrategy(){
        this.instantTask = true;
        this.canPause = true;
    }

    /**
     * All three values are stored as given, including a null startTime.
     */
    public ScheduleStrategy(boolean instant, Time startTime, boolean canpause){
        this.instantTask = instant;
        this.startTime = startTime;
        this.canPause = canpause;
    }

    public boolean isInstantTask() {
        return this.instantTask;
    }

    public Time getStartTime(){
        return this.startTime;
    }

    public boolean isCanPause() {
        return canPause;
    }
}
