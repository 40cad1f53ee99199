/*
 * Looks up the core bundle's localised texts through one ResourceManagerEx created when the class
 * loads, passing keys to it unchanged.
 */
package com.huawei.anykit.core.language;

import com.huawei.anykit.resource.ResourceManagerEx;

/**
 * The core bundle's localised words.
 */
public final class Language {

    private static ResourceManagerEx resourceMgr = new ResourceManagerEx("com.huawei.anykit.core");

    private Language() {
    }

    public static String getWords(String key) {
        return resourceMgr.getString(key);
    }
}
