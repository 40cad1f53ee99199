/*
 * Names of the task output table and its columns, plus the five-placeholder value list used by
 * inserts. toString returns the stored SQL text, which callers splice directly into statements.
 */
package com.huawei.anykit.taskmgr.taskinfo;

/**
 * Log used to output control table information of database table
 */
public enum TaskInfoTable {
    TABLE_NAME("anykit_device_taskinfo_link"),
    FIELD_ID("id"),
    FIELD_DEVICE_ID("device_ID"),
    FIELD_TASK_TIME("task_time"),
    FIELD_TASK_INFO("task_info"),
    FIELD_TASK_FACE("task_face"),
    
    VALUE_TASK_INFO("?,?,?,?,?");
    
    private String name;
    
    TaskInfoTable(String name) {
        this.name = name;
    }
    
    @Override
    public String toString() {
        return this.name;
    }
}
