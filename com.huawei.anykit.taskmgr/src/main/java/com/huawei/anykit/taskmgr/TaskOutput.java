/*
 * Routes task message text to a single attached console view, showing only messages whose
 * associated ID equals the currently selected device ID. setTaskOutView and setCurrTaskDeviceId
 * set the shared state that outline, start and finish read. The two outline overloads append the
 * message argument's text, with or without a TaskInfoFace. start clears the view when the task
 * belongs to the selected device, and always drops that device's stored output through
 * TaskInfoMgr. finish asks TaskInfoMgr to save that device's output. The instance methods are
 * synchronized, so view or ID changes never interleave with an output call.
 */
package com.huawei.anykit.taskmgr;

import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;
import com.huawei.anykit.taskmgr.msg.ITaskMsg;
import com.huawei.anykit.taskmgr.taskinfo.TaskInfoFace;
import com.huawei.anykit.taskmgr.taskinfo.TaskInfoMgr;

/**
 * <p>
 *  任务输出实现类
 */
public class TaskOutput implements IConsole  {
	/**
	 * Created eagerly when the class initializes, so getInstance hands out the same object without
	 * any locking.
	 */
	private static TaskOutput taskOutput = new TaskOutput();
	/** 输出界面 */
	private IConsoleView view;
	
	/** 当前任务id */
	private int currTaskDevId = 0;
	
	/** 构造函数
	 * */
	private TaskOutput(){
	}
	
	/** 获取单例
	 * @return TaskOutput
	 * */
	public static TaskOutput getInstance(){
		return taskOutput;
	}
	
	/**
	 * 设置输出界面
	 * @param taskOutView 输出界面
	 */
	public synchronized void setTaskOutView(IConsoleView taskOutView) {
		this.view = taskOutView;
	}
	
	/**
	 * 设置当前任务id
	 * @param id 当前任务id
	 */
	public synchronized void setCurrTaskDeviceId(int id) {
		this.currTaskDevId = id;
	}
	
	
	public synchronized void outline(ITaskMsg taskMsg, TaskInfoFace face) {
		if (taskMsg == null){
			return;
		}
		int id = taskMsg.getAssociatedID();
		// The text is built from the argument's toString before the device check, so it is built
		// even when the message is then discarded.
		String data =  taskMsg.getArg().toString();
		
		// 输出为当前任务输出时输出
		if (this.currTaskDevId == id && this.view != null){
			// Messages for other devices are dropped rather than buffered, and nothing is shown
			// while no view is set.
			this.view.appendText(data, face);
		}
	}
	
	public synchronized void outline(ITaskMsg taskMsg) {
		if (taskMsg == null){
			return;
		}
		int id = taskMsg.getAssociatedID();
		String data =  taskMsg.getArg().toString();
		
		// 输出为当前任务输出时输出
		if (this.currTaskDevId == id && this.view != null){
			this.view.appendText(data);
		}
	}

	public synchronized void start(ITaskMsg msg) {
		if (msg == null){
			return;
		}
		int id = msg.getAssociatedID();
		if (this.currTaskDevId == id && this.view != null){
			// The view is blanked only for the selected device, but the TaskInfoMgr entry below is
			// removed for every starting task.
			this.view.outText("");
		}
		// 清空该任务ID对应的任务输出信息
		TaskInfoMgr.getInstance().removeTaskInfoByDeviceId(id);
		
	}

	public synchronized void finish(ITaskMsg msg) {
		if (msg == null){
			return;
		}
		//保存任务输出信息
		int id = msg.getAssociatedID();
		try {
			TaskInfoMgr.getInstance().saveTaskOutputInfo(id);
		} catch (Exception e) {
			// A save failure is only logged, so the caller of finish carries on as if saving had
			// succeeded.
			LogManager.recordLog(LogType.error, e.getMessage(), e);
		}
	}	
}
