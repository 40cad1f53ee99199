/*
 * Tracks tasks that are waiting to run and tasks that are running, each keyed by task ID. It also
 * keeps a map from associated device ID to the most recently added task ID, and the begin time of
 * each running task. A refresh thread started by the constructor wakes every second. On each pass
 * it moves every due waiting task that is in PREPARE state into the running map and hands it to
 * the TaskRunnerMgr thread pool. It then sets the pool's alive-task count from the "system.netnum"
 * setting, which defaults to 15. One read-write lock guards all four maps: lookups take the read
 * lock and changes take the write lock.
 */
package com.huawei.anykit.taskmgr.control;

import com.huawei.anykit.config.manager.AnykitConfig;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;
import com.huawei.anykit.taskmgr.AbstractTask;
import com.huawei.anykit.taskmgr.ScheduleStrategy;
import com.huawei.anykit.taskmgr.State;
import com.huawei.anykit.taskmgr.State.EnumState;
import com.huawei.anykit.taskmgr.internal.TaskScheduleControler;
import com.huawei.anykit.taskmgr.thread.TaskRunnerMgr;

import java.sql.Time;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

/**
 * <p>
 *  待执行任务管理
 */
public final class TCBManager {
	
	/** 时间单位 */
	public static final int TIME_UNIT = 1000;
	
	/** 间隔时间 */
	public static final int INTERVAL_TIME = 1 * 1000;

	/** 默认最大任务数 */
	private static final int DEFAULT_TASK_NUM = 15;
	
	/** 单例 */
	private static TCBManager tcbMgr = new TCBManager();

	/** 待执行任务队列 */
	private Map<Long, TCB> tcbWaittingList = new LinkedHashMap<Long, TCB>();
	
	/** 执行中队列 */
	private Map<Long, TCB> tcbExecutingList = new LinkedHashMap<Long, TCB>();
	
	/** 执行中任务已使用时间详情 */
	private Map<Long, Long> tcbExecutingTimeList = new LinkedHashMap<Long, Long>();
	
	/** 关联ID队列 */
	private Map<Integer, Long> tcbAssociatedIDList = new LinkedHashMap<Integer, Long>();
	
	/** 同步变量 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	/** 刷新待执行任务列表线程 */
	private Thread freshThread = null;
	
	/**  是否进行任务检查 */
	private boolean isCheck = true;

	/**
	 * 构造函数
	 */
	private TCBManager(){
		// 启动任务列表刷新线程
		this.freshThread = new RefreshWaittingList();
		// Inside the constructor, getClass() names the thread after the outer manager class.
		this.freshThread.setName(this.getClass().getName());
		// The singleton is built during class initialization, so scheduling starts on first use of
		// TCBManager.
		this.freshThread.start();
	}
	
	/**
	 * 获取单例
	 * @return 单例<br>
	 */
	public static TCBManager getInstance(){
		return tcbMgr;
	}
	
	/**
	 * 获取TCB
	 * @param taskId 任务ID
	 * @return TCB
	 */
	public TCB getTCB(Long taskId){
		if (taskId == null)
		{
			return null;
		}
		
		// 查询已暂停任务列表
		// Paused tasks are held by the schedule controller and are checked first, before the read
		// lock is taken.
		TCB tcb = TaskScheduleControler.getInstance().getTCB(taskId.longValue());
		if (tcb != null){
			return tcb;
		}
		
		ReadLock readLock = this.lock.readLock();
		readLock.lock();
		try {
			// 查询待执行任务列表
			tcb = this.tcbWaittingList.get(taskId);
			// The waiting map is checked first. Once the refresh thread moves a task, its ID
			// exists only in the running map.
			if (tcb == null)
			{
				// 查询执行中任务列表
				tcb = this.tcbExecutingList.get(taskId);
			}
			return tcb;
		}finally{
			readLock.unlock();
		}
	}
	
	/**
	 * 添加任务具体信息
	 * @param taskId 任务ID
	 * @param tcb TCB
	 */
	public void putTCB(Long taskId, TCB tcb){
		if (taskId == null || tcb == null){
			return;
		}
		
		WriteLock writeLock = this.lock.writeLock();
		writeLock.lock();
		try {
			this.tcbWaittingList.put(taskId, tcb);
			// put replaces any earlier mapping for the device, so the newest task wins. For
			// example, adding task 10 and then task 11 for device 3 leaves 3 mapped to 11.
			this.tcbAssociatedIDList.put(tcb.getAssociatedID(), taskId);
		} catch (Exception e) {
			LogManager.recordLog(LogType.error, e.getMessage(), e);
		}finally{
			writeLock.unlock();
		}
	}
	
	/**
	 * 删除任务
	 * @param taskId 任务ID
	 * @return 删除的任务TCB
	 */
	public TCB removeTcb(Long taskId){
		if (taskId == null){
			return null;
		}
		
		WriteLock writeLock = this.lock.writeLock();
		writeLock.lock();
		try {
			// The running map and the begin-time entry are touched only when the ID was not
			// waiting.
			TCB tcb = this.tcbWaittingList.remove(taskId);
			if (tcb == null){
				// 待执行任务中不存在，则从已执行任务队列中删除
				tcb = this.tcbExecutingList.remove(taskId);
				//删除执行中任务信息
				this.tcbExecutingTimeList.remove(taskId);
			}
			
			if (tcb != null){
				// Only while the device still maps to this task: a newer task for it keeps its entry.
				tcbAssociatedIDList.remove(tcb.getAssociatedID(), taskId);
				// The result is ignored here. The task is dropped from the blocking queue if it is
				// still there.
				TaskRunnerMgr.getInstance().removeBlockingTask(tcb.getTask());
			}
			
			return tcb;
		} catch (Exception e) {
			LogManager.recordLog(LogType.error, e.getMessage(), e);
			// After an exception the method returns null, and the finally block still releases the
			// write lock.
			return null;
		}finally{
			writeLock.unlock();
		}
	}
	
	/**
	 * 删除任务
	 * @param taskId 任务ID
	 * @param isRemoved 未使用
	 * @return 删除的任务TCB
	 */
	public TCB removeWaitingTcb(Long taskId, boolean isRemoved){
		if (taskId == null){
			return null;
		}

		WriteLock writeLock = this.lock.writeLock();
		writeLock.lock();
		
		try {
			// get is used instead of remove, because the method must first decide which map the
			// entry will leave.
			TCB tcb = this.tcbWaittingList.get(taskId);
			boolean isWaiting = true;
			if (tcb == null){
				// 待执行任务中不存在，则仅当其仍在阻塞队列中时从已执行任务队列中删除
				TCB executingTcb = this.tcbExecutingList.get(taskId);
				if (executingTcb == null){
					return null;
				}
				
				// A running task is removed only if TaskRunnerMgr still had it queued. If the call
				// returns false, the task stays and null is returned.
				if (TaskRunnerMgr.getInstance().removeBlockingTask(executingTcb.getTask())){
					tcb = executingTcb;
					isWaiting = false;
					LogManager.recordLog(LogType.debug, tcb.getTaskName() + " remove from block queue");
				}
			}
			
			if (tcb == null){
				return null;
			}
			
			if (isWaiting){
				this.tcbWaittingList.remove(taskId);
			}else {
				this.tcbExecutingList.remove(taskId);
				this.tcbExecutingTimeList.remove(taskId);
			}

			// Only while the device still maps to this task: a newer task for it keeps its entry.
			tcbAssociatedIDList.remove(tcb.getAssociatedID(), taskId);
			return tcb;
		} catch (Exception e) {
			LogManager.recordLog(LogType.error, e.getMessage(), e);
			return null;
		}finally{
			writeLock.unlock();
		}
	}
	
	/**
	 * 执行待执行列表中可执行的任务
	 */
	private void runTaskFromWaittingList(){
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			// Returning early skips the scan, and finally still unlocks.
			if (tcbWaittingList.isEmpty())
			{
				return;
			}

			// 获取待执行列表中的可执行任务ID
			Long id = this.getExecutableTaskIDFromWaittingList();
			// Each returned ID is removed before the next scan, so it cannot come back. The scan
			// restarts from the head each time until it returns -1. The Long is unboxed for the
			// comparison.
			while (id != -1)
			{
				// 请待执行列表中该任务对应的TCB
				TCB tcb = tcbWaittingList.remove(id);
				
				// 插入如执行中队列该任务ID与其的对应TCB队列
				tcbExecutingList.put(id, tcb);
				
				// 该任务进入线程池执行队列
				TaskRunnerMgr.getInstance().addTaskToThreadPool(tcb.getTask());
				
				// 再次获取可执行任务ID
				id = this.getExecutableTaskIDFromWaittingList();
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * 从待执行列表中获取可以执行的任务ID
	 * @return 可执行任务ID
	 */
	private Long getExecutableTaskIDFromWaittingList(){
		try {
			// 获取当前时间
			Time currentTime = new Time(System.currentTimeMillis());

			// LinkedHashMap iterates in insertion order, so the earliest-added due task is picked
			// first.
			Set<Entry<Long, TCB>> waittingSet = this.tcbWaittingList.entrySet();
			for (Entry<Long, TCB> tcbEntry : waittingSet)
			{
				TCB tcb = tcbEntry.getValue();
				if (tcb == null)
				{
					LogManager.recordLog(LogType.info, "tcb is null");
					continue;
				}
				
				AbstractTask task = tcb.getTask();
				// A task whose state is null is skipped but kept in the waiting map.
				State state = task.getTaskState();
				if (state == null) {
					LogManager.recordLog(LogType.info, "task is stop");
					continue;
				}
				
				// Tasks not in PREPARE stay waiting and are checked again on the next pass.
				if (state.getState() != EnumState.PREPARE)
				{
					LogManager.recordLog(LogType.info, "task is not prepare state");
					//任务状态非待执行状态
					continue;
				}
				
				ScheduleStrategy ss = tcb.getSS();
				// An instant task runs at once. Otherwise the task waits until the current time
				// reaches its start time. With a start of 10:00:05, the check at 10:00:03 finds
				// after true and skips the task. At 10:00:05 after is false, so the task is
				// returned.
				Time startTime = ss.getStartTime();
				
				// 判断当前任务是否为“立即执行”或当前时间是否超过或等于任务执行时间
				if (!ss.isInstantTask() && startTime.after(currentTime)) {
					LogManager.recordLog(LogType.info, "wait task time");
					// 时间未到不处理
					continue;
				}
				
				
				return tcbEntry.getKey();
			}
		}catch (Exception e) {
			// Any failure during the scan ends with -1, which stops the caller's loop for this
			// pass.
			LogManager.recordLog(LogType.error, e.getMessage(), e);
		}
		// 无可执行ID
		return -1L;
	}
	
	/**
	 * 获取所有待执行及执行中任务ID
	 * @return 所有任务ID
	 */
	public Set<Long> getAllTaskId(){
		// A fresh HashSet holds the union of waiting and running IDs, so callers get a copy
		// without insertion order. Paused tasks held by the schedule controller are not included.
		Set<Long> taskIds = new HashSet<Long>();
		ReadLock readLock = this.lock.readLock();
		readLock.lock();
		try {
			taskIds.addAll(this.tcbWaittingList.keySet());
			taskIds.addAll(this.tcbExecutingList.keySet());
		} finally {
			readLock.unlock();
		}
		return taskIds;
	}
	
	/**
	 * 根据关联ID获取任务ID 
	 * @param associatedID 关联ID 
	 * @return 任务ID 
	 */
	public Long getTaskByAssociatedID(int associatedID){
		ReadLock readLock = this.lock.readLock();
		readLock.lock();
		try {
			Long taskId = this.tcbAssociatedIDList.get(associatedID);
			if (taskId == null){
				// 0 means no task is mapped to this device.
				return 0L;
			}
			return taskId;
		} finally {
			readLock.unlock();
		}
	}
	
	/**
	 * 获取任务数量
	 * @return 任务数量
	 */
	public int getSize(){
		ReadLock readLock = this.lock.readLock();
		readLock.lock();
		try {
			return this.tcbWaittingList.size()+this.tcbExecutingList.size();
		} catch (Exception e) {
			LogManager.recordLog(LogType.error, e.getMessage(), e);
			// -1 signals a failure, not a count.
			return -1;
		}finally{
			readLock.unlock();
		}
	}
	
	/**
	 * 刷新最大任务数 
	 */
	private void refreshMaxTaskNum() {
		// 获取最大任务数
		int maxNum = getCurrentTaskNum();
		
		// 更改任务线程池的最大队列数
		TaskRunnerMgr.getInstance().setAliveTaskNum(maxNum);
	}
	
	/**
	 * 从配置文件获取最大任务执行数
	 * */
	public static int getCurrentTaskNum(){
		// 获取最大任务数
		String maxNum = AnykitConfig.getInstance().getConfig("system.netnum");
		
		// 如果最大任务数为空或未定义，使用默认最大任务数
		if (maxNum == null || maxNum.isEmpty()){
			// An empty or absent setting falls back to 15.
			return DEFAULT_TASK_NUM;
		}
		
		// A non-numeric value throws NumberFormatException. Called from the refresh thread, that
		// ends its loop and triggers the restart below.
		return Integer.parseInt(maxNum);
	}
	
	/**
	 * 任务是否处于运行状态
	 * @param task 任务
	 * @return boolean 任务是否处于执行状态
	 */
	public boolean isRunning(AbstractTask task){
		return TaskRunnerMgr.getInstance().isRunning(task);
	}
	
    /*
     * 效果：空实现，不改变任务检查状态 
     * 参数：isCheck 未使用
     * 返回值：空
     */
	public void setCheckTaskStatus(boolean isCheck){
		return;
	}
	
	/**
	 * 设置已使用时间
	 * @param taskId 任务ID
	 * @param beginUsedTime 开始时间
	 */
	public void setBeginUsedTime(Long taskId, Long beginUsedTime)
	{
		WriteLock writeLock = this.lock.writeLock();
		writeLock.lock();
		try {
			if (tcbExecutingTimeList != null){
				// A repeated call for the same task overwrites its earlier begin time.
				tcbExecutingTimeList.put(taskId, beginUsedTime);
			}
		} finally {
			writeLock.unlock();
		}
	}
	
	/**
	 * 更新从待执行列表中运行任务线程
	 */
	private class RefreshWaittingList extends Thread{
		@Override
		public void run() {
			boolean isError = false;
			try {
				while (true)
				{
					// isCheck starts true and this class never changes it, so each pass does both
					// steps.
					if (isCheck){
						// 执行从待执行列表中可以执行的任务
						runTaskFromWaittingList();
						
						// 更新最大任务数
						refreshMaxTaskNum();
					}

					// 休息一段时间
					// Pauses this refresh thread for 1000 ms between passes.
					Thread.sleep(INTERVAL_TIME);
				}
			} catch (InterruptedException e) {
				// An interrupt is treated as an error too, so interrupting the thread leads to a
				// replacement rather than a stop.
				LogManager.recordLog(LogType.error, e.getMessage(), e);
				isError = true;
			} catch (Exception e) {
				LogManager.recordLog(LogType.error, e.getMessage(), e);
				isError = true;
			}
			
			if (isError){
				// 异常重启刷新线程
				freshThread = new RefreshWaittingList();
				// Here getClass() is the inner thread class, so the replacement thread's name
				// differs from the name given in the constructor.
				freshThread.setName(this.getClass().getName());
				// The field now points to the new thread, and the failed thread ends when run
				// returns.
				freshThread.start();
			}
		}
	}
}
