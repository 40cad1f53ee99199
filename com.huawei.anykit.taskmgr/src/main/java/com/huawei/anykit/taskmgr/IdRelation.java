package com.huawei.anykit.taskmgr;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IdRelation {
    /**
     * Keyed by thread id, so a reused thread maps to its most recent task. Task threads add to it
     * at the same time, so it is synchronized.
     */
    private static Map<Long, Long> relations  = Collections.synchronizedMap(new HashMap<Long, Long>());
    
    public static void addRelation(Long jobId, Long threadId) {
        relations.put(threadId,jobId);
    }
    
    public static Long getTaskId(Long threadId) {
        return relations.get(threadId);
    }
}
