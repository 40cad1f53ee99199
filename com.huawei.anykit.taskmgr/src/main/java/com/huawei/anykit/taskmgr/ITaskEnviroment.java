/*
 * Looks up resources by ResourceKey; AbstractTask returns null for it unless overridden, and
 * TaskMgr exposes it by task id.
 */
package com.huawei.anykit.taskmgr;

public interface ITaskEnviroment {

    public static enum ResourceKey {
        DEVICE_AGENT,
        DEVICE,
        INTERPRETER,
        CHECKITEM,
        CHECK_TEMPLATE,
        PYTHON_INTERPRETER,
        DB,
        EXTEND_DATA;//存储在上下文的其他数据
    };
    
    Object getResource(ResourceKey resourceKey);

}
