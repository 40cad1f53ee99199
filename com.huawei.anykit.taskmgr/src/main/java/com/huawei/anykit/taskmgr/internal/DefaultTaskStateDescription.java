/*
 * Maps a state key to its localized text through Messages, returning an empty string for an empty
 * key without any lookup.
 */
package com.huawei.anykit.taskmgr.internal;

import com.huawei.anykit.taskmgr.ITaskStateDescription;

/**
 * 默认的任务状态描述，返回的是message.properties国际化文件中信息
 */
public class DefaultTaskStateDescription implements ITaskStateDescription {

    /**
     * 返回状态对应的描述(状态描述格式为"task.xxx.yyy", xxx表示状态，yyy表示状态对应的描述方案名)
     */
	public String getDescription(String state) {
		if(state.isEmpty()){
			return "";
		}
		
		return Messages.getString(state);
	}

}
