/*
 * Contract for a key compared through equals that exposes a string value.
 */
package com.huawei.anykit.taskmgr.control;

/**
 * 
 * 排序接口
 */
public interface IProperty {
	
	
	public boolean equals(Object key);
	
	public String getValue();
}
