/*
 * Process-wide cache of task output per device, keyed by the device id as a decimal string and
 * guarded by one read-write lock. Writers add single lines or whole TaskInfo objects to the cache.
 * Save methods write cached entries through TaskInfoDAO, and two of them delete the device's old
 * rows first. Reads fall back to the database when a device is not cached, and removal clears both
 * the cache and the database rows.
 */
package com.huawei.anykit.taskmgr.taskinfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

public class TaskInfoMgr {
    private static TaskInfoMgr taskInfoMgr = new TaskInfoMgr();
    private LinkedHashMap<String, TaskInfo> taskInfoList = null;
    private ReentrantReadWriteLock lock = null;
    
    private TaskInfoMgr() {
        taskInfoList = new LinkedHashMap<String, TaskInfo>();
        lock = new ReentrantReadWriteLock();
    }
    
    public static TaskInfoMgr getInstance() {
        return taskInfoMgr;
    }
    
    /**
     * Builds a separate map from the database and leaves the cache untouched; if loading fails,
     * the possibly partial map is still returned.
     */
    public LinkedHashMap<String, TaskInfo> reloadTaskInfo(TaskInfoDAO dao) {
        if (dao == null) {
            return null;
        }
        LinkedHashMap<String, TaskInfo> taskInfoList = new LinkedHashMap<String, TaskInfo>();
        dao.loadDeviceTaskInfo(taskInfoList);
        return taskInfoList;
    }
    
    public void putTaskInfo(String deviceId, TaskInfo info) {
        WriteLock wLock = lock.writeLock();
        wLock.lock();
        try {
            taskInfoList.put(deviceId, info);
        } finally {
            wLock.unlock();
        }
    }
    
    public void putTaskInfo(String deviceId, String time, String info, TaskInfoFace face) {
        // Blank device ids or blank text are ignored, and a null face is stored as BLACK. A
        // non-numeric device id that is not yet cached throws NumberFormatException from
        // Integer.valueOf.
        if (deviceId == null || deviceId.trim().isEmpty() 
                || info == null || info.trim().isEmpty()) {
            return;
        }
        
        WriteLock wLock = lock.writeLock();
        wLock.lock();
        try {
            TaskInfo taskInfo = taskInfoList.get(deviceId);
            if (taskInfo == null) {
                taskInfo = new TaskInfo(Integer.valueOf(deviceId));
            }
            taskInfo.putInfo(time, info, face != null ? face.toInt() : TaskInfoFace.BLACK.toInt());
            // Putting an existing key again keeps its place in the LinkedHashMap's insertion
            // order.
            taskInfoList.put(deviceId, taskInfo);
        } finally {
            wLock.unlock();
        }
    }
    
    public TaskInfo getTaskInfo(int deviceId) {
        String key = String.valueOf(deviceId);
        TaskInfo taskInfo = null;
        ReadLock readLock = lock.readLock();
        readLock.lock();
        try {
            taskInfo = taskInfoList.get(key);
            // A result from the database is returned but not cached, so every miss reads the table
            // again; null means neither source has lines.
            if (taskInfo == null) {
                TaskInfoDAO dao = new TaskInfoDAO();
                taskInfo = dao.loadTaskInfoById(deviceId);
            }
        } finally {
            readLock.unlock();
        }
        return taskInfo;
    }
    
    public void removeTaskInfoByDeviceId(int deviceId) {
        removeTaskInfoByDeviceId(deviceId, true);
    }
    
    public void removeTaskInfoByDeviceId(int deviceId, boolean isFlush) {
        WriteLock wLock = lock.writeLock();
        wLock.lock();
        try {
            // The cache entry and the database rows are cleared together under the write lock.
            taskInfoList.remove(String.valueOf(deviceId));
            TaskInfoDAO dao = new TaskInfoDAO();
            dao.removeTaskInfo(deviceId, isFlush);
        } finally {
            wLock.unlock();
        }
    }
    
    public void saveAllTaskOutputInfo() {
        WriteLock wLock = lock.writeLock();
        wLock.lock();
        try {
            Iterator<Entry<String, TaskInfo>> iter = taskInfoList.entrySet().iterator();
            
            TaskInfoDAO dao = new TaskInfoDAO();
            while (iter.hasNext()) {
                Entry<String, TaskInfo> entry = iter.next();
                int deviceId = Integer.valueOf(entry.getKey());
                TaskInfo info = entry.getValue();
                
                // Deletes and then re-inserts so the table matches the cache, and the entries stay
                // cached afterwards.
                dao.removeTaskInfo(deviceId);
                dao.save(deviceId, info);
            }
        } finally {
            wLock.unlock();
        }
    }
    
    public void clearAllTaskOutputInfo() {
        WriteLock wLock = lock.writeLock();
        wLock.lock();
        try {
            taskInfoList.clear();
        } finally {
            wLock.unlock();
        }
    }
    
    public void saveTaskOutputInfo(int deviceId) {
        String key = String.valueOf(deviceId);
        WriteLock wLock = lock.writeLock();
        wLock.lock();
        try {
            TaskInfo info = taskInfoList.get(key);
            if (info == null) {
                return;
            }
            
            TaskInfoDAO dao = new TaskInfoDAO();
            dao.removeTaskInfo(deviceId);
            dao.save(deviceId, info);
            // Unlike saveAllTaskOutputInfo, this method drops the entry from the cache after
            // writing it.
            taskInfoList.remove(key);
        } finally {
            wLock.unlock();
        }
    }
    
    public void saveTaskOutputInfo(TaskInfo outputInfo) {
        if (outputInfo == null) {
            return;
        }
        int deviceId = outputInfo.getDeviceId();
        // Runs without the lock and without deleting old rows, so lines already stored for the
        // device remain next to the new ones.
        TaskInfoDAO dao = new TaskInfoDAO();
        dao.save(deviceId, outputInfo);
    }
    
    public String getDevicesTaskOutputInfo(int deviceId) {
        TaskInfo taskInfo = getTaskInfo(deviceId);
        if (taskInfo == null) {
            // Returns an empty string when the device has no output in either the cache or the
            // database.
            return "";
        }
        return taskInfo.toString();
    }
    
    public void removeTaskInfoByDeviceId(List<Integer> deviceIdList, boolean isFlush) {
        WriteLock wLock = lock.writeLock();
        wLock.lock();
        try {
            // Ids are removed from the cache one by one, and the database rows are then removed in
            // one statement.
            for (int deviceId : deviceIdList) {
                taskInfoList.remove(String.valueOf(deviceId));
            }
            TaskInfoDAO dao = new TaskInfoDAO();
            dao.removeTaskInfoList(deviceIdList, isFlush);
        } finally {
            wLock.unlock();
        }
    }
}
