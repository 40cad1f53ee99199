/*
 * Sends warning text to one attached view using the same rules as task output. The shared state is
 * the view and the selected device ID. outline shows a message only when its associated ID matches
 * the selected device. start blanks the view for that device and always removes the device's
 * stored info in TaskInfoMgr. finish saves that info and logs any failure. The instance methods
 * lock this object.
 */
package com.huawei.anykit.taskmgr;

import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;
import com.huawei.anykit.taskmgr.msg.ITaskMsg;
import com.huawei.anykit.taskmgr.taskinfo.TaskInfoFace;
import com.huawei.anykit.taskmgr.taskinfo.TaskInfoMgr;

public class WarningOutput implements IConsole {
	/**
	 * The singleton is created at class initialization and is separate from the TaskOutput
	 * instance, so each keeps its own view and selected ID.
	 */
	private static WarningOutput warningOutput = new WarningOutput();
	private IConsoleView view; // 告警输出view
	private int currTaskDevId = 0;
	
	private WarningOutput(){
	}
	
	public static WarningOutput getInstance(){
		return warningOutput;
	}
	
	public synchronized void setWarningOutView(IConsoleView consoleView) {
		this.view = consoleView;
	}
	
	public synchronized void setCurrTaskDeviceId(int id) {
		this.currTaskDevId = id;
	}
	
	
	public synchronized void outline(ITaskMsg taskMsg, TaskInfoFace face) {
		if (taskMsg == null){
			return;
		}
		int id = taskMsg.getAssociatedID();
		// The argument's toString result becomes the shown line.
		String data =  taskMsg.getArg().toString();
		
		// 输出为当前任务输出时输出
		if (this.currTaskDevId == id && this.view != null){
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
			// Blanks the view only if the starting task's device is the one shown.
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
			// Errors from saving are logged and not rethrown.
			LogManager.recordLog(LogType.error, e.getMessage(), e);
		}
	}
}
