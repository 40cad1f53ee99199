package com.huawei.anykit.taskmgr.control;

import com.huawei.anykit.taskmgr.AbstractTask;

/**
 * 
 * 排序规则接口
 */
public interface ISortRule {
	/**
	 * 获取排序规则
	 * @param task 任务
	 * @return 规则
	 */
	public IProperty getRule(AbstractTask task);
}
