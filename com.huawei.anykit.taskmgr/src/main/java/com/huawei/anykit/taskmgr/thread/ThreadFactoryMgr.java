/*
 * Supplies a ThreadFactory found through an extension lookup keyed by the id and name constants,
 * and caches it in the eagerly built singleton so later calls return the same object.
 */
package com.huawei.anykit.taskmgr.thread;

import com.huawei.anykit.core.util.ExtensionGetter;

import java.util.Map;
import java.util.concurrent.ThreadFactory;

/**
 * Manager for ThreadFactory
 *
 */
public class ThreadFactoryMgr {
    private static final String FACTORY_EXTENSION_NAME = "taskThreadFactory";
    private static final String FACTORY_EXTENSION_ID = "com.huawei.anykit.taskmgr.taskThreadFactory";
    private static ThreadFactoryMgr mgr = new ThreadFactoryMgr();
    private ThreadFactory factory = null;

    private ThreadFactoryMgr() {
    }

    /**
     * Get Instance
     *
     * @return Instance of ThreadFactoryMgr
     */
    public static ThreadFactoryMgr getInstance(){
        return mgr;
    }

    /**
     * Get ThreadFactory
     *
     * @return ThreadFactory
     */
    public ThreadFactory getThreadFactory(){
        if (factory != null) {
            return factory;
        }

        Map map = new ExtensionGetter().getExtension(
                FACTORY_EXTENSION_ID, FACTORY_EXTENSION_NAME,
                "class", "factoryName");
        // A missing or empty lookup result returns null without caching anything, so the next call
        // repeats the lookup.
        if (map == null || map.isEmpty()) {
            return null;
        }
        Object obj = map.get("taskThreadFacotry");
        // An entry that is not a ThreadFactory leaves factory null, and null is returned.
        if (obj instanceof ThreadFactory) {
            factory = (ThreadFactory) obj;
        }
        return factory;
    }
}
