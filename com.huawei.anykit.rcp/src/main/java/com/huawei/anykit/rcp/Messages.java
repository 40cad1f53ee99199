package com.huawei.anykit.rcp;

import com.huawei.anykit.resource.ResourceManagerEx;

/**
 * Get string according to the key from language file. External strings are got
 * from here
 */
public final class Messages
{
    private static ResourceManagerEx resourceMgr = new ResourceManagerEx(
            "com.huawei.anykit.rcp"); 

    private Messages()
    {
    }

    public static String getString(String key)
    {
        return resourceMgr.getString(key);
    }
}
