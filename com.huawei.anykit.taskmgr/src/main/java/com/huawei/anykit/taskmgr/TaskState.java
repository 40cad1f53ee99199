/*
 * Holds a task message: its state, task ID, associated device ID and an argument object. Consoles
 * such as TaskOutput read only the associated ID and the argument through ITaskMsg. All fields are
 * set once in the constructor and have no setters.
 */
package com.huawei.anykit.taskmgr;

import com.huawei.anykit.taskmgr.msg.ITaskMsg;

public class TaskState implements ITaskMsg {
	private State state;
	private long taskId;
	private int associatedID;
	private Object arg;
	
    /*
     * 效果：消息构造函数 参数：state消息，taskId任务ID，参数 返回值：空 
     */
	public TaskState(State state, long taskId, int associatedID, Object arg){
		this.state = state;
		this.taskId = taskId;
		this.associatedID = associatedID;
		this.arg = arg;
	}
	
	/*
	 * 效果：获取消息状态 参数：空 返回值：消息状态 
	 */
	public State getState(){
		return this.state;
	}
	
	/*
	 * 效果：获取任务ID 参数：空
	 * 返回值：任务ID 
	 */
	public long getTaskId(){
		return this.taskId;
	}
	
	/*
	 * 效果：获取消息关联的设备ID
	 * 参数：空    
	 * 返回值：关联的设备ID 
	 */
	public int getAssociatedID(){
		return this.associatedID;
	}
	
	/*
	 * 效果：获取消息体参数 参数：空 返回值：消息体参数 
	 */
	public Object getArg(){
		return this.arg;
	}

}
