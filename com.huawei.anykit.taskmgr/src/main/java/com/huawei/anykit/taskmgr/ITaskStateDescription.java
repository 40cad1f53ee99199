package com.huawei.anykit.taskmgr;

public interface ITaskStateDescription {
    /**
     * 获取任务状态描述
     * @param possibleDescription
     * @return
     */
    String getDescription(String possibleDescription);
}
