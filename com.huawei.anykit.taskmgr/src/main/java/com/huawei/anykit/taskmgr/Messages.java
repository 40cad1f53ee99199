/*
 * Looks up localized strings by key through one ResourceManagerEx, created once for this package's
 * resource name.
 */
package com.huawei.anykit.taskmgr;

import com.huawei.anykit.resource.ResourceManagerEx;

public final class Messages {
    private static ResourceManagerEx resoureMgr = new ResourceManagerEx("com.huawei.anykit.taskmgr");

    private Messages() {
    }

    public static String getString(String key) {
        return resoureMgr.getString(key);
    }
}
