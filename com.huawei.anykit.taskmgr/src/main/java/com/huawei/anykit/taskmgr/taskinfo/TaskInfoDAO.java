/*
 * Reads, writes and deletes rows of the task output table through an AnykitDB handle, which is
 * either passed in or taken from ProjectDBMgr. The load methods rebuild TaskInfo objects row by
 * row in id order. save inserts a TaskInfo's lines with one prepared statement and commits once.
 * The delete methods run SQL built from TaskInfoTable names. Every method returns null or false
 * when no database handle is present, and SQL errors are logged rather than thrown.
 */
package com.huawei.anykit.taskmgr.taskinfo;

import com.huawei.anykit.db.AnykitDB;
import com.huawei.anykit.db.SQLTmplate;
import com.huawei.anykit.db.project.ProjectDBMgr;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Device task information output database management
 */
public class TaskInfoDAO {

    /**
     * Parameter positions for the insert, matching the five placeholders of
     * TaskInfoTable.VALUE_TASK_INFO in column order.
     */
    private static final int COLUMN_ID = 1;
    private static final int COLUMN_DEVID = 2;
    private static final int COLUMN_TIME = 3;
    private static final int COLUMN_INFO = 4;
    private static final int COLUMN_FACE = 5;
    
    private AnykitDB projectDB = null;
    
    public TaskInfoDAO(AnykitDB projectDB) {
        this.projectDB = projectDB;
    }
    
    /**
     * Takes the project database current at construction; the field is never reassigned
     * afterwards.
     */
    public TaskInfoDAO() {
        projectDB = ProjectDBMgr.getInstance().getDB();
    }

    /**
     * Load the output information of a specified device and return it to the caller
     * @param deviceId
     * @return
     */
    public TaskInfo loadTaskInfoById(int deviceId) {
        // Null is the result when there is no database, no result set or no matching row, so
        // callers must check it.
        TaskInfo taskInfo = null;
        if (projectDB == null) {
            return taskInfo;
        }
        
        ResultSet rs = null;
        
        // For device 5 this gives the condition device_ID = 5 order by id asc, which keeps the
        // stored line order.
        String devMsg = String.format("%s = %d order by id asc", 
                TaskInfoTable.FIELD_DEVICE_ID.toString(), deviceId);
        String sql = String.format("SELECT %s from %s where %s", 
                "*", 
                TaskInfoTable.TABLE_NAME.toString(), 
                devMsg);
        
        try {
            rs = projectDB.getSelectResult(sql);
            // This rs.next() already moves to the first row, which is why the loop below is a
            // do-while.
            if (rs == null || !rs.next()) {
                return taskInfo;
            }
            taskInfo = new TaskInfo(deviceId);
            do { 
               String time = rs.getString(TaskInfoTable.FIELD_TASK_TIME.toString());
               String info = rs.getString(TaskInfoTable.FIELD_TASK_INFO.toString());
               int face = rs.getInt(TaskInfoTable.FIELD_TASK_FACE.toString());
               // putInfo skips rows whose face is not 0 or 1.
               taskInfo.putInfo(time, info, face);
            } while (rs.next());
        } catch (SQLException e) {
            // If reading fails partway, the partly filled TaskInfo is still returned.
            LogManager.recordLog(LogType.error, e.getMessage(), e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    LogManager.recordLog(LogType.error, e.getMessage(), e);
                }
            }
        }
        return taskInfo;
    }

    /**
     * Output information list for loading device tasks
     * @param map
     * @return
     */
    public boolean loadDeviceTaskInfo(LinkedHashMap<String, TaskInfo> map) {
        // Groups all rows by device into map, keyed by the device id as a string. Existing entries
        // are reused, so new rows are appended to them, and entries for devices with no rows are
        // left alone.
        if (projectDB == null) {
            return false;
        }
        
        ResultSet rs = null;
        // -1 means no device has been seen yet. As a result, rows with device id -1 at the very
        // start never get a TaskInfo and are skipped by the null check below.
        int lastDeviceId = -1;
        
        String sql = String.format("SELECT %s from %s", 
                "*", 
                TaskInfoTable.TABLE_NAME.toString() +" order by id asc");
        
        try {
            rs = projectDB.getSelectResult(sql);
            TaskInfo info = null;
            while (rs != null) {
                 if (!rs.next()) {
                     break;
                 }
                 int deviceId = rs.getInt(TaskInfoTable.FIELD_DEVICE_ID.toString());
                 // Rows arrive in id order, so one device's rows may be split into several runs.
                 // At each change of device, the finished run is stored and the next TaskInfo is
                 // fetched or created. For example, devices 1,1,2,1 give runs 1, 2 and 1, and the
                 // second run of 1 reuses its map entry.
                 if (deviceId != lastDeviceId) {
                     if(info != null){
                         map.put(String.valueOf(lastDeviceId), info); 
                     }
                     if (map.containsKey(String.valueOf(deviceId))) {
                         info = map.get(String.valueOf(deviceId));
                     } else {
                         info = new TaskInfo(deviceId);
                     }
                     lastDeviceId = deviceId;
                 }
                 if (info == null) {
                     continue;
                 }
                 
                 String time = rs.getString(TaskInfoTable.FIELD_TASK_TIME.toString());
                 String infoContent = rs.getString(TaskInfoTable.FIELD_TASK_INFO.toString());
                 int face = rs.getInt(TaskInfoTable.FIELD_TASK_FACE.toString());
                 
                 info.putInfo(time, infoContent, face);
            }
            
            // Stores the final run, which no later change of device would have stored.
            if (info != null) {
                map.put(lastDeviceId+"", info);
            }
        } catch (SQLException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            // The map may already hold entries that were put before the error.
            return false;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    LogManager.recordLog(LogType.error, e.getMessage(), e);
                }
            }
        }
        return true;
    }
    
    /**
     * Output information records of a write device task
     * @param deviceId
     * @param info
     * @return Whether the operation is successful or not
     */
    public boolean save(int deviceId, TaskInfo info) {
        // Only inserts rows, so any existing rows for the device stay; some TaskInfoMgr paths
        // delete them first for that reason.
        if (projectDB == null) {
            return false;
        }
        
        String sql = String.format("INSERT INTO %s VALUES(%s)", 
                TaskInfoTable.TABLE_NAME.toString(),
                TaskInfoTable.VALUE_TASK_INFO.toString());
        
        PreparedStatement stat = projectDB.getPreparedStatement(sql);
        if (stat == null) {
            return false;
        }
        
        try {
            // Row ids restart at 1 on each call, so three lines get ids 1, 2 and 3 whatever device
            // they belong to.
            int id = 0;
            List<UnitInfo> tables = info.getInfoList();
            for (UnitInfo unitInfo : tables) {
                stat.setInt(COLUMN_ID, ++id);
                stat.setInt(COLUMN_DEVID, deviceId);
                stat.setString(COLUMN_TIME, unitInfo.getTime());
                stat.setString(COLUMN_INFO, unitInfo.getInfo());
                stat.setInt(COLUMN_FACE, unitInfo.getFace());
                stat.executeUpdate();
            }
            
            // A single commit covers all inserted rows, and an empty list still commits and
            // returns true.
            stat.getConnection().commit();
            return true;
        } catch (SQLException e) {
            // Any failure, including one from commit, returns false after the statement is closed.
            LogManager.recordLog(LogType.error, "Failed to encapsulate the prepared statement sql");
        } finally {
            if (stat != null) {
                try {
                    stat.close();
                } catch (SQLException e) {
                    LogManager.recordLog(LogType.error, e.getMessage());
                }
            }
        }
        return false;
    }
    
    /**
     * Deletes every row of the table for all devices.
     */
    public boolean removeAllTaskInfo() {
        if (projectDB == null) {
            return false;
        }
        String sql = String.format("delete from %s", TaskInfoTable.TABLE_NAME.toString());
        return projectDB.execute(sql); 
    }
    
    public boolean flush() {
        if (projectDB == null) {
            return false;
        }
        return projectDB.flush();
    }
    
    public boolean removeTaskInfo(int deviceId){
        // This overload always flushes.
        return removeTaskInfo(deviceId, true);
    }
    
    public boolean removeTaskInfo(int deviceId, boolean isFlush) {
        if (projectDB == null) {
            return false;
        }
        
        // Device 7 gives delete from anykit_device_taskinfo_link where device_ID = 7.
        String devMsg = String.format("%s = %d", 
                TaskInfoTable.FIELD_DEVICE_ID.toString(), deviceId);
        String sql = String.format("delete from %s where %s", 
                TaskInfoTable.TABLE_NAME.toString(), 
                devMsg);
        
        return projectDB.execute(sql, isFlush);
    }
    
    public boolean batchRemoveTaskInfo(List<Integer> devices) {
        // An empty list returns false here, while removeTaskInfoList returns true for empty input.
        if (projectDB == null || devices.size() == 0) {
            return false;
        }
        // The condition holds one ? placeholder, which is bound to each device id in turn; the
        // statement runs once per device, followed by a single commit.
        String devMsg = SQLTmplate.toEQUCondition(
                TaskInfoTable.FIELD_DEVICE_ID.toString(), "?");
        String sql = String.format("delete from %s where %s", 
                TaskInfoTable.TABLE_NAME.toString(), devMsg);
        
        PreparedStatement stat = projectDB.getPreparedStatement(sql);
        if (stat == null) {
            return false;
        }
        
        try {
            for (Integer id : devices) {
                stat.setInt(1, id.intValue());
                stat.executeUpdate();
            }
            
            stat.getConnection().commit();
            return true;
        } catch (SQLException e) {
            LogManager.recordLog(LogType.error, "Failed to encapsulate the prepared statement sql");
        } finally {
            if (stat != null) {
                try {
                    stat.close();
                } catch (SQLException e) {
                    LogManager.recordLog(LogType.error, e.getMessage());
                }
            }
        }
        return false;
    }
    
    public boolean removeTaskInfoList(List<Integer> deviceIds, boolean isFlush) {
        if (projectDB == null) {
            return false;
        }
        
        // With nothing to delete the call counts as a success and no SQL is sent.
        if (deviceIds.isEmpty()) {
            return true;
        }
        
        StringBuffer buff = new StringBuffer();
        // Builds a comma list and then drops the trailing comma, so [3, 7] becomes device_ID in
        // (3,7).
        for(int id : deviceIds) {
           buff.append(String.format("%d,", id));
        }
        
        String devMsg = String.format("%s in (%s)", 
                TaskInfoTable.FIELD_DEVICE_ID.toString(), 
                buff.substring(0, buff.length()-1));
        String sql = String.format("delete from %s where %s", 
                TaskInfoTable.TABLE_NAME.toString(), 
                devMsg);
        
        return projectDB.execute(sql, isFlush);
    }
}
