package com.huawei.anykit.licensemgr.ui;

import com.huawei.anykit.resource.ResourceManagerEx;

/**
 * 
 * 国际化管理类. <br>
 * <p>
 * 
 * 国际化管理类. <br>
 * <p>
 * <BR>
 */
public final class Messages {
    /**
     * Keys are resolved against the com.huawei.anykit.licensemgr resources, set up once when the
     * class is first used.
     */
    private static ResourceManagerEx resourceMgr = new ResourceManagerEx(
            "com.huawei.anykit.licensemgr");

    private Messages() {

    }

    /**
     * getString方法. <br>
     * <p>
     * 
     * 获取指定字符串. <br>
     * <p>
     * <BR>
     * 
     * @param key 指定字符串
     * @return String 符合条件的字符串
     */
    public static String getString(String key) {
        return resourceMgr.getString(key);
    }
}
