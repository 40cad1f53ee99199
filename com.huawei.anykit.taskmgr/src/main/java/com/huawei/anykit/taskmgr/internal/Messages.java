/*
 * Holds one resource manager for the plug-in bundle, built when the class loads, and resolves
 * every key through it; the private constructor keeps the class static-only.
 */
package com.huawei.anykit.taskmgr.internal;

import com.huawei.anykit.resource.ResourceManagerEx;

/**
 * 国际化资源管理类
 */
public final class Messages
{
    //插件描述
    private static final String BUNDLE_NAME = "com.huawei.anykit.taskmgr";

    //资源Manager类
    private static ResourceManagerEx resoureMgr = new ResourceManagerEx(BUNDLE_NAME);

    private Messages()
    {
    }

    public static String getString(String key)
    {
        return resoureMgr.getString(key);
    }    
}
