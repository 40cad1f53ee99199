/*
 * Singleton front end for creating and controlling tasks. Construction loads per-task state
 * descriptions from one extension point; the task factory map is filled from another on the first
 * task creation. newTask asks the named factory for a task, wraps it in a TCB, gives it an id and
 * a MsgTransmiter bound to a console, and hands the TCB to TaskScheduleControler. Stop and pause
 * look first in the scheduler queue, then in TCBManager's waiting list, then at the live task. The
 * query methods read the TCB registered with TCBManager.
 */
package com.huawei.anykit.taskmgr;

import com.huawei.anykit.core.util.ExtensionGetter;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;
import com.huawei.anykit.taskmgr.State.EnumState;
import com.huawei.anykit.taskmgr.control.TCB;
import com.huawei.anykit.taskmgr.control.TCBManager;
import com.huawei.anykit.taskmgr.internal.DefaultTaskStateDescription;
import com.huawei.anykit.taskmgr.internal.MsgTransmiter;
import com.huawei.anykit.taskmgr.internal.TaskScheduleControler;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TaskMgr {

    /**
     * The default console from TaskOutput, used whenever a caller passes a null console.
     */
    private IConsole console = null;
    private static TaskMgr taskMgr = new TaskMgr();// single instance
    /**
     * Seed of the id sequence; because nextTaskID increments before returning, the first generated
     * id is 65536.
     */
    private static long taskSeqNumber = 65535;
    private Map<String, ITaskStateDescription> descriptionList = null;
    private ITaskStateDescription defaultTaskState = null;

    public static final String DOT = ".";// dot
    public static final int DESCRIPTION_LENGTH = 2;// taskstate will be split to 2 sub string
    public static final int EXTPOINT_NOT_FOUND = -1;//extension point not found. 

    public static final String TASKEXTENSIONPOINTNAME = "task";
    public static final String TASKEXTENSIONPOINTID = "com.huawei.anykit.taskmgr.task";
    /**
     * Maps lowercased task names to factory objects; it stays empty until the first createTask
     * fills it.
     */
    private Map<String, Object> taskFactoryList;//用以存储所有的任务列表

    public static final String TASK_STATE_EXTENSION_POINT_NAME = "taskStateDescription";
    public static final String TASK_STATE_EXTENSION_POINT_ID = "com.huawei.anykit.taskmgr.taskStateDescription";

    private TaskMgr() {
        this.console = TaskOutput.getInstance();
        descriptionList = new HashMap<String, ITaskStateDescription>();
        defaultTaskState = new DefaultTaskStateDescription();
        taskFactoryList = new HashMap<String, Object>();
        loadTaskStateDescription();
    }

    public static TaskMgr getInstance() {
        return taskMgr;
    }

    private static final long TASK_ID_SEED = 65535L;

    /**
     * Synchronized on the class, so concurrent creators never receive the same generated id.
     */
    private synchronized static long nextTaskID() {
        ++taskSeqNumber;
        return taskSeqNumber;
    }

    /**
     * 获取全局环境对象
     * 
     * @param taskID
     * @return
     */
    public ITaskEnviroment getTaskEnviroment(long taskID) {
        // Returns null when no TCB is registered for the id; otherwise it returns the task's own
        // environment, which is null by default.
        TCB tcb = TCBManager.getInstance().getTCB(taskID);
        if (null == tcb) {
            return null;
        }

        return tcb.getTask().getTaskEnviroment();
    }

    private void initTaskFactoryList() {
        ExtensionGetter extension = new ExtensionGetter();
        Map<String, Object> taskFactoryListResult = extension.getExtension(TASKEXTENSIONPOINTID,
                TASKEXTENSIONPOINTNAME, "class", "taskName");
        if (taskFactoryListResult != null) {
            for (Entry<String, Object> taskEntry : taskFactoryListResult.entrySet()) {
                String key = taskEntry.getKey();
                Object value = taskEntry.getValue();
                // Keys are lowercased so that lookups ignore case; two names that differ only in
                // case end up as one entry, the later one winning.
                taskFactoryList.put(key.toLowerCase(), value);
            }
        }
        else {
            LogManager.recordLog(LogType.error, "TaskFactoryList init failed!");
        }


    }

    /**
     * Synchronized: concurrent creators share the factory map, which the first call fills.
     * @param taskName
     * @return
     */
    private synchronized AbstractTask createTask(String taskName) {
        // If loading failed, the map stays empty, so the next call tries to load it again.
        if (taskFactoryList.isEmpty()) {
            initTaskFactoryList();
        }

        // An unknown name is logged and yields null; a registered value that is not an
        // ITaskFactory yields null without a log.
        if (!taskFactoryList.containsKey(taskName.toLowerCase())) {
            LogManager.recordLog(LogType.error, taskName + "  is not found!");
            return null;
        }
        else {
            Object object = taskFactoryList.get(taskName.toLowerCase());
            if (!(object instanceof ITaskFactory)) {
                return null;
            }
            // Each call produces a fresh task from the factory.
            return ((ITaskFactory) object).createTask();
        }
    }

    /**
     * 创建任务
     */
    public long createTask(String name, Object arg, int owner, ScheduleStrategy ss) {
        // A null strategy is replaced with the default inside newTask.
        return newTask(null, name, arg, owner, ss, console);
    }

    /**
     * 创建任务
     * @param name
     * @param arg
     * @param console
     * @return
     */
    public long createTask(String name, Object arg, IConsole console) {
        // Uses owner 0, the default strategy and the given console.
        return newTask(null, name, arg, 0, new ScheduleStrategy(), console);
    }

    /**
     * 创建任务
     * create a new task, bind strategy and arg to this task. return ID
     * @param taskId
     * @param name
     * @param arg
     * @param owner
     * @param ss
     * @param console
     */
    public long createTask(Long taskId, String name, Object arg, int owner, ScheduleStrategy ss,
            IConsole console) {
        if (ss == null) {
            return newTask(taskId, name, arg, owner, new ScheduleStrategy(), console);
        }
        else {
            return newTask(taskId, name, arg, owner, ss, console);
        }
    }

    /**
     * 创建任务
     */
    private long newTask(Long taskId, String name, Object arg, int associatedId,
            ScheduleStrategy ss, IConsole console) {
        // Returns -1 when no task could be created, before any TCB or id is made.
        AbstractTask tobeRunTask = createTask(name);
        if (null == tobeRunTask) {
            return -1L;
        }

        // default schedule strategy
        if (ss == null) {
            ss = new ScheduleStrategy();
        }

        // A null console falls back to the manager's default console.
        IConsole anotherConsole = console;
        if (anotherConsole == null) {
            anotherConsole = this.console;
        }
        TCB tcb = new TCB(name, associatedId, arg, tobeRunTask, ss, null);
        // A caller-supplied id is used as is; otherwise the next id in the sequence is taken.
        if (taskId == null) {
            taskId = nextTaskID();
        }
        
        // The id and transmiter are set before addTask, so the task has both before the scheduler
        // can run it.
        tobeRunTask.setId(taskId);
        tobeRunTask.initTask(arg, new MsgTransmiter(tobeRunTask, anotherConsole));
        TaskScheduleControler.getInstance().addTask(tcb);
        return taskId;
    }

    /**
     * Three stages: a task still queued in the scheduler or waiting in TCBManager is stopped at
     * once, while a live task is only asked to stop or pause.
     */
    private void stopTask(long taskId, boolean isPause) {
        AbstractTask tasktoStop = null;
        //自动刷线排队队列中如果还没开始执行的，暂停或者停止的时候依然要从队列中清除，不能把此Tcb放到停止列表中，否则会影响后续的任务的运行
        TCB removeTCB = TaskScheduleControler.getInstance().remove(taskId);
        // Found in the scheduler queue: the task never ran, so it is finalised directly and not
        // looked up further.
        if(removeTCB != null){
            immediateStopTask(removeTCB, isPause);
            return ;
        }

        TCBManager tcbm = TCBManager.getInstance();
        //判断是否是异步等待队列中的任务
        removeTCB = tcbm.removeWaitingTcb(taskId,isPause);
        if(removeTCB != null){
            immediateStopTask(removeTCB, isPause);
            return ;
        }
        
        //立即停止有此条件限制
        TCB tcb = tcbm.getTCB(taskId);
        if (null == tcb) {
            return;
        }
        tasktoStop = tcb.getTask();
        if (null == tasktoStop){
            return;
        }

        // A stop or pause already in progress is not repeated.
        if(tasktoStop.getTaskState().getState() == EnumState.STOPPING ||
                tasktoStop.getTaskState().getState() == EnumState.PAUSING){
            return;
        }

        if (tasktoStop.isFinished()) {
            return;
        }

        // When pausing is not allowed but stopping is, the task is stopped instead; when neither
        // is allowed, nothing happens.
        if (isPause) {//如果是暂停
            if (tasktoStop.isPausable()) {
                tasktoStop.pause();
            }
            else if (tasktoStop.isStopable()) {
                tasktoStop.stop();
            }
        }
        else {//如果是停止
            // A stop is requested without consulting isStopable.
            tasktoStop.stop();
        }
    }

    /**
     * 立即停止任务
     * @param removeTCB
     * @param isPause
     */
    private void immediateStopTask(TCB removeTCB, boolean isPause){
        // For tasks that never reached a thread: stop or pause sets the flag and STOPPING or
        // PAUSING, then the state is set to the final STOP or PAUSE even when stop or pause left
        // it unchanged.
        AbstractTask removeTask = null;
        try {
            removeTask = removeTCB.getTask();
            if (isPause) {//如果是暂停
                removeTask.pause();
                removeTask.changeState(EnumState.PAUSE);
            }
            else {//如果是停止
                removeTask.stop();
                removeTask.changeState(EnumState.STOP);
            }
        }
        catch (Exception e) {
            LogManager.recordLog(LogType.warn, "TaskMgr.immediateStopTask" , e);
        }
        finally {
            // Release comes after the state change, because changeState needs the State and
            // transmiter that releaseReference clears.
            removeTask.releaseEnviroment();
            removeTask.releaseReference();
        }
    }
    /**
     * stop task where id is taskID
     * 
     * @param taskID
     */
    public void stopTask(long taskID) {
        this.stopTask(taskID, false);
    }

    /**
     * pause  task where id is taskId
     * @param taskId
     */
    public void pauseTask(long taskId) {
        this.stopTask(taskId, true);
    }

    /**
     * 对外部提供操作接口，具体看类的实现
     * @param taskId
     * @param args
     * @return Object
     */
    public Object operateTask(long taskId, Object args) {
        // Returns null when the id has no TCB or no task; otherwise it returns whatever the task's
        // operate returns, which is null by default.
        TCB tcb = TCBManager.getInstance().getTCB(taskId);
        if (null == tcb) {
            return null;
        }

        AbstractTask task = tcb.getTask();

        if (null == task) {
            return null;
        }

        return task.operate(args);

    }

    /**
     * get task state where id is taskID
     * 
     * @param taskID
     */
    public State getTaskState(long taskID) {
        // Can return null for a finished task, because run releases the task's State.
        TCB tcb = TCBManager.getInstance().getTCB(taskID);
        if (null == tcb) {
            return null;
        }

        AbstractTask task = tcb.getTask();
        if (null == task) {
            return null;
        }

        return task.getTaskState();
    }

    /**
     * remove task where is id is taskID
     * 
     * @param taskID
     */
    protected void removeTask(long taskID) {
        TCBManager.getInstance().removeTcb(taskID);
    }

    public long getTaskByAssociatedID(int associatedID) {
        long taskID = TCBManager.getInstance().getTaskByAssociatedID(associatedID);
        // 0 means TCBManager found no match, so the scheduler queue is searched next.
        if (0L == taskID) {
            taskID = TaskScheduleControler.getInstance().getTaskId(associatedID);
        }

        return taskID;

    }

    public int getAssociatedIDByTaskId(long taskID) {
        TCB tcb = TCBManager.getInstance().getTCB(taskID);
        if (tcb == null) {
            // 0 stands for an unknown task id.
            return 0;
        }
        return tcb.getAssociatedID();
    }

    /**
     * 获取task中增加的TaskState描述
     * 
     * @param taskStateName
     * @return String
     */
    public String getTaskStateDescription(String taskStateName) {
        // taskStateName is like TaskName.State
        String[] splitedTaskState = taskStateName.split("\\" + DOT);
        // Only names with exactly one dot take the lookup path. MyTask.NOW goes with its full name
        // to MyTask's registered description, or as just NOW to the default when none is
        // registered; names like NOW or a.b.c go whole to the default.
        if (splitedTaskState == null || DESCRIPTION_LENGTH != splitedTaskState.length) {
            return defaultTaskState.getDescription(taskStateName);
        }
        else {
            String taskUniqName = splitedTaskState[0];
            ITaskStateDescription taskState = descriptionList.get(taskUniqName);
            if (taskState == null) {
                String state = splitedTaskState[1];
                return defaultTaskState.getDescription(state);
            }
            else {
                return taskState.getDescription(taskStateName);
            }
        }
    }

    /**
     * 该任务是否允许停止
     */
    public boolean isStopable(long taskId) {
        TCB tcb = TCBManager.getInstance().getTCB(taskId);
        if (tcb == null) {
            // Unknown ids and TCBs without a task report true.
            return true;
        }
        
        AbstractTask task = tcb.getTask();
        if (task == null)  {
            return true;
        }

        return task.isStopable();
    }
    
    public Set<Long> getAllTaskId(){
        return TCBManager.getInstance().getAllTaskId();
    }
    
    /**
     * 该任务是否允许暂停
     */
    public boolean isPausable(long taskId) {
        TCB tcb = TCBManager.getInstance().getTCB(taskId);
        if (tcb == null) {
            // As with isStopable, unknown ids and TCBs without a task report true.
            return true;
        }
        
        AbstractTask task = tcb.getTask();
        if (task == null)  {
            return true;
        }

        return task.isPausable();
    }
    
    /**
     * 读取任务状态扩展点
     */
    protected void loadTaskStateDescription() {
        ExtensionGetter extensionGetter = new ExtensionGetter();
        Map<String, Object> taskStateDescription = extensionGetter.getExtension(
                TASK_STATE_EXTENSION_POINT_ID, TASK_STATE_EXTENSION_POINT_NAME, "class", "taskName");
        // On a null result, the map stays empty and every description lookup falls back to the
        // default.
        if (taskStateDescription == null) {
            LogManager.recordLog(LogType.error, "task state description extenstion is not found!");
            return;
        }
        else {
            for (Entry<String, Object> entry : taskStateDescription.entrySet()) {
                String taskKey = entry.getKey();
                Object task = entry.getValue();
                // Keys are stored as given, not lowercased as task names are, so the prefix must
                // match case exactly; entries that are not ITaskStateDescription are skipped.
                if (!(task instanceof ITaskStateDescription)) {
                    continue;
                }

                ITaskStateDescription taskState = (ITaskStateDescription) task;
                descriptionList.put(taskKey, taskState);
            }
        }
    }

}
