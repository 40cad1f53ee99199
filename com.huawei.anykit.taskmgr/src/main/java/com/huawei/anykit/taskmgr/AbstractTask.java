/*
 * Base for runnable tasks. initTask stores the argument and the message transmiter once, then sets
 * the wait state; run then drives one execution. run calls the before hook, starts the monitor,
 * the timer and the transmiter's printing, records which thread runs which task id, and calls
 * running(). Whatever happens, it then stops the timer, finishes the monitor and printing, drops
 * its references and calls the after hook. Progress is reported through the changeState overloads,
 * which all end in one method that edits the shared State and notifies the transmiter. stop and
 * pause act only on a task in PREPARE or NOW.
 */
package com.huawei.anykit.taskmgr;

import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;
import com.huawei.anykit.taskmgr.State.EnumState;
import com.huawei.anykit.taskmgr.control.ITaskMonitor;
import com.huawei.anykit.taskmgr.control.TCB;
import com.huawei.anykit.taskmgr.control.TCBManager;
import com.huawei.anykit.taskmgr.internal.TaskTimeWatcher;
import com.huawei.anykit.taskmgr.msg.IMsgTransmiter;
import com.huawei.anykit.taskmgr.taskinfo.TaskInfoFace;

/**
 * run is final, so subclasses supply their work through running(), init and the before and after
 * hooks.
 */
public abstract class AbstractTask implements Runnable {

    /**
     * Set once by initTask and cleared to null by releaseReference.
     */
    private Object arg;
    protected State state;
    protected StopFlag stopflag;
    /**
     * initTask takes effect only the first time; later calls return without touching arg or
     * transmiter.
     */
    private boolean isInit = false;
    private boolean isRelativeWithDev = true; // default relative with device
    /**
     * setId first copies the task id here, and run overwrites it with the real thread id, so an
     * error raised before that point logs the task id in its place.
     */
    private long threadId;// id of the thread running this task
    //任务id
    private long taskId;
    // 所有任务的时间计数器
    private TaskTimeWatcher timeWatcher = null;
    // 执行过程监测器
    private ITaskMonitor taskMonitor = null;
    /**
     * Null before initTask and after releaseReference. getConsole and outline check for null, but
     * setState and changeState call notifyState directly, so state changes are valid only between
     * those two points.
     */
    private IMsgTransmiter transmiter = null;//task用来传输信息的承载体,用于回显的

    /**
     * Returns null when no transmiter is set, that is before initTask or after the task has
     * released its references.
     */
    public IConsole getConsole() {
        IConsole console = null;
        if (transmiter != null) {
            console = transmiter.getConsole();
        }
        return console;
    }

    /**
     * 注册测试任务执行过程监控器
     * @param monitor - 指定TaskMonitor
     */
    public void registorMonitor(ITaskMonitor monitor) {
        this.taskMonitor = monitor;
    }

    /**
     * A new task starts with the RUNNING flag, the PREPARE state at process 0, and a State task
     * name equal to the simple class name, which State.getDescription uses as a prefix.
     */
    public AbstractTask() {
        this.stopflag = StopFlag.RUNNING;
        this.state = new State(0, EnumState.PREPARE); // 0 pProcess
        this.state.setTaskName(getClass().getSimpleName());//设置任务名字
        // 初始化时间计数器
        this.timeWatcher = new TaskTimeWatcher(this);
    }

    /**
     * Task running before the new Task start running
     */
    public void runBeforeWholeTask() {

    }

    /**
     * task run after whole task end whatever success or fail.
     */
    public void runAfterWholeTask() {

    }

    @Override
    public final void run() {
        try {
            // A monitor must be registered and initTask called before run; otherwise the
            // dereferences below throw, running() is skipped, and the catch logs the error. An
            // exception from the before hook also skips running().
            runBeforeWholeTask();
            // 设置计时器开始计时
            this.taskMonitor.start(this);
            this.timeWatcher.startToCount();
            this.transmiter.beginPrint();
            this.threadId = Thread.currentThread().getId();
            // IdRelation is keyed by thread id, so code on this thread can find its task id
            // through IdRelation.getTaskId.
            IdRelation.addRelation(this.taskId, this.threadId);
            // The last-use time below is recorded only when running() returns normally.
            running();// 方法预留给具体任务类实现
            // 刷新最后运行时间
            this.timeWatcher.recordLastUseTime();
        } catch (Exception e) {
            // Error details come from the TCB registered under this task id. Without one, only the
            // thread id is logged, and the return still lets the finally block do the cleanup.
            TCB tcb = TCBManager.getInstance().getTCB(taskId);
            if (tcb == null) {
                //tcb is null
                LogManager.recordLog(LogType.error, threadId + " -tcb is null.");
                return;
            }
            StringBuilder strbuilder = new StringBuilder();
            strbuilder.append("Task Running() error.\nTaskName:");
            strbuilder.append(tcb.getTaskName());
            strbuilder.append("AssociatedID:");
            strbuilder.append(tcb.getAssociatedID());
            strbuilder.append("TaskParam:");
            strbuilder.append(tcb.getArg().toString());
            strbuilder.append("ScheduleStrategy:");
            strbuilder.append(tcb.getSS().toString());
            LogManager.recordLog(LogType.error, strbuilder.toString(), e);
        } finally {
            // Cleanup failures are caught and logged here, so releaseReference and
            // runAfterWholeTask still run after them.
            try {
                // 停止计时
                this.timeWatcher.stopCounting();
                //执行收尾工作
                this.taskMonitor.finish(this);
                this.transmiter.finishPrint();
            } catch (Exception e) {
                LogManager.recordLog(LogType.error, e.getMessage(), e);
            } finally {
                // After this, state is null: isFinished() reports true, isWaiting() and
                // isRunning() report false, and stop() and pause() do nothing.
                releaseReference();
                runAfterWholeTask();
            }
        }
    }

    /**
     * The task's own work, called by run between the start and finish bookkeeping; any exception
     * it throws is caught and logged by run.
     */
    public abstract void running();

    /**
     * 该任务是否可停止
     * @return 是否可以停止
     */
    public abstract boolean isStopable();

    /**
     * 该任务是否可暂停
     * @return 是否可以暂停
     */
    public abstract boolean isPausable();

    /**
     * 该任务将终止,重启等行为时,结束自身占用资源
     */
    public abstract void releaseEnviroment();

    public abstract int getAssociatedID();

    /**
     * 设置task waitting state the content.
     */
    protected abstract void initWaitState(String taskName);

    /**
     * 初始化task的一些数据
     * 
     * @param arg
     * @param transmiter
     */
    protected final void initTask(Object arg, IMsgTransmiter transmiter) {
        if (this.isInit) {
            return;
        }
        this.isInit = true;
        this.arg = arg;
        this.transmiter = transmiter;
        // A null transmiter is only logged. init and initWaitState still run, but later state
        // changes need a transmiter.
        if (this.transmiter == null) {
            LogManager.recordLog(LogType.error, "initTask param error.");
        }

        // init receives the stored argument, then initWaitState receives the simple class name.
        init(this.arg);
        this.initWaitState(getTaskName());
    }

    /**
     * 用于子类重写
     * 
     * @param arg
     */
    public void init(Object arg) {
    }

    /**
     * task 完成后，将引用进行释放
     */
    public void releaseReference() {
        // With transmiter null, outline and getConsole do nothing from here on.
        arg = null;
        state = null;
        transmiter = null;
    }

    /**
     * 停止task的中心代码
     */
    public void stop() {
        // mark stop flag is stopped. return.
        if (getStopFlag() == StopFlag.STOP) {
            return;
        }

        // A finished task has released its state, and is neither stopped nor paused.
        State curTaskState = getTaskState();
        EnumState curState = curTaskState == null ? null : curTaskState.getState();
        // Worked case: a task in PAUSE or SUCCESS returns untouched, while a task in NOW gets the
        // STOP flag, then STOPPING with its process reset to 0.
        if (curState == EnumState.PREPARE || curState == EnumState.NOW) {
            stopflag = StopFlag.STOP;
        } else {
            return;// 只有在PREPARE，NOW状态下，才可以stop
        }
        // Passing process 0 resets progress, and the null description makes State use the enum
        // name STOPPING.
        changeState(0, EnumState.STOPPING, null, null, null);
    }

    /**
     * 暂停task的中心代码
     */
    public void pause() {
        // flag is stopped are paused. return.
        if (getStopFlag() == StopFlag.STOP || getStopFlag() == StopFlag.PAUSE) {
            return;
        }

        // A finished task has released its state, and is neither stopped nor paused.
        State curTaskState = getTaskState();
        EnumState curState = curTaskState == null ? null : curTaskState.getState();
        // As in stop, only PREPARE or NOW can be paused; a STOP or PAUSE flag already set makes
        // pause return earlier.
        if (curState == EnumState.PREPARE || curState == EnumState.NOW) {
            stopflag = StopFlag.PAUSE;
        } else {
            return;// 只有在PREPARE，NOW状态下，才可以pause
        }
        // Unlike stop, this keeps the current process value, because the one-argument form passes
        // -1.
        changeState(EnumState.PAUSING);
    }

    /**
     * 对外部提供操作接口，具体看类的实现
     * @param arg
     * @return Object
     */
    public Object operate(Object arg) {
        //默认实现返回null，子类通过重写提供额外的功能
        return null;
    }

    /**
     * Returns the live State object held in the field, which is null once releaseReference has
     * run.
     */
    public final State getTaskState() {
        return this.state;
    }

    /**
     * 获取任务环境资源
     * 
     * @return
     */
    protected ITaskEnviroment getTaskEnviroment() {
        // The default has no environment; TaskMgr.getTaskEnviroment returns whatever a subclass
        // supplies here.
        return null;
    }

    /**
     * @deprecated 外部请不要调用该接口，不推荐使用，如需要改变状态，请使用AbstractTask中changeState相关接口
     * @param state
     */
    @Deprecated
    protected final void setState(State state) {
        // The old start time is carried into the replacement State, overwriting the start time the
        // replacement held. The previous state must not be null.
        String startTime = this.state.getStartTime();
        this.state = state;
        this.state.setStartTime(startTime);
        transmiter.notifyState();
    }

    /**
     * 变更任务所处的状态
     */
    public final void changeState(int process) {
        // Negative values are dropped because -1 is the marker the other overloads use to leave
        // progress unchanged.
        if(process < 0){
            return;
        }
        changeState(process, null, null, null, null);
    }
    
    /**
     * 变更任务所处的状态
     */
    public final void changeState(EnumState state) {
        if(state == null){
            return;
        }
        changeState(-1, state, null, null, null);
    }
    
    /**
     * 变更任务所处的状态
     */
    protected final void changeState(EnumState state, String description) {
        if(state == null){
            return;
        }
        changeState(-1, state, description, null, null);
    }

    /**
     * 变更任务所处的状态
     */
    public final void changeState(String startTime, String usedTime) {
        // Either time may be null, and a null one keeps its old value.
        if(startTime == null && usedTime == null){
            return;
        }
        changeState(-1, null, null, startTime, usedTime);
    }
    
    /**
     * 变更任务所处的状态
     */
    protected final void changeState(int process, EnumState state, String description,
            String startTime, String usedTime) {
        // Each argument is applied only when set: process at 0 or above, or a non-null state,
        // start time or used time. For example, (-1, NOW, null, null, null) only changes the
        // state, to NOW with description NOW.
        if (process >= 0) {
            this.state.setProcess(process);
        }

        if (state != null) {
            this.state.setState(state, description);
        }


        if (startTime != null) {
            this.state.setStartTime(startTime);
        }

        if (usedTime != null) {
            this.state.setUsedTime(usedTime);
        }

        // A notification is sent on every call, even when no field changed.
        transmiter.notifyState();
    }

    /**
     * 判断task是否在等待中
     */
    public final boolean isWaiting() {
        if(this.state == null)
        {
            return false;
        }
        
        EnumState curState = this.state.getState();
        // Waiting means DEFAULT or PREPARE.
        if (EnumState.DEFAULT == curState || EnumState.PREPARE == curState) {
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * 判断task是否在运行中
     */
    public final boolean isRunning() {
        if(this.state == null)
        {
            return false;
        }
        
        EnumState curState = this.state.getState();
        // Running includes the STOPPING and PAUSING transitions set by stop and pause.
        if (EnumState.NOW == curState || EnumState.STOPPING == curState || EnumState.PAUSING == curState) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 判断Task是否已经结束
     * 
     * @return 判断结果
     */
    public final boolean isFinished() {
        //当state为null时，认为其执行结束
        if(this.state == null){
            return true;
        }
        
        EnumState curState = this.state.getState();
        // PAUSE counts as finished, so TaskMgr.stopTask ignores a paused task; the
        // underscore-prefixed states are not treated as finished.
        if (curState == EnumState.FAILED || curState == EnumState.SUCCESS
                || curState == EnumState.STOP || curState == EnumState.PAUSE) {
            return true;
        } else {
            return false;
        }
    }

    public final StopFlag getStopFlag() {
        return this.stopflag;
    }

    public final Object getArg() {
        return this.arg;
    }

    public void outline(String message) {
        outline(message,null);
    }

    public void outline(String message,TaskInfoFace taskInfo) {
        if (transmiter != null) {
            transmiter.outline(message,taskInfo);
        }
    }

    /**
     * Until run starts, threadId mirrors the task id.
     */
    public void setId(long taskId) {
        this.taskId = taskId;
        this.threadId = this.taskId;
    }
    
    public long getId() {
        return taskId;
    }

    /**
     * Always the class's simple name, independent of the name stored in State.
     */
    public final String getTaskName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Re-applies the subclass's wait state, using the same name that initTask passes.
     */
    public void setWaitState() {
        initWaitState(getTaskName());
    }

    /**
     * Defaults to true; in this class the flag is only stored and read back.
     */
    public boolean isRelativeWithDev() {
        return isRelativeWithDev;
    }

    public void setRelativeWithDev(boolean isRelativeWithDev) {
        this.isRelativeWithDev = isRelativeWithDev;
    }
}
