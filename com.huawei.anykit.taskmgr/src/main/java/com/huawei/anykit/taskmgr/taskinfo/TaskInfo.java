/*
 * Holds one device's task output as an ordered list of UnitInfo lines, each with a time, a text
 * and a face code. Lines come either from a ResultSet read during construction or from putInfo.
 * toString joins them with the platform line separator.
 */
package com.huawei.anykit.taskmgr.taskinfo;

import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Task output information table
 */
public class TaskInfo {
    private static final String LINE_SEPREATOR = System.getProperty("line.separator");
    private int deviceId;
    private List<UnitInfo> infoList = null;
    
    /**
     * Task output information
     * @param deviceId
     */
    public TaskInfo(int deviceId) {
        this.deviceId = deviceId;
        infoList = new ArrayList<UnitInfo>();
    }
    
    /**
     * Task output information
     * @param deviceId
     * @param rs
     */
    public TaskInfo(int deviceId, ResultSet rs) {
        // The list must exist before parseRs fills it, and the device id is assigned only after
        // all rows are read.
        infoList = new ArrayList<UnitInfo>();
        parseRs(rs);
        this.deviceId = deviceId;
    }

    /**
     * Rows are appended without the face range check that putInfo applies. On an SQLException the
     * rows read so far are kept and the error is only logged.
     */
    private void parseRs(ResultSet rs) {
        try {
            while (rs.next()) {
                String time = rs.getString(TaskInfoTable.FIELD_TASK_TIME.toString());
                String info = rs.getString(TaskInfoTable.FIELD_TASK_INFO.toString());
                int face = rs.getInt(TaskInfoTable.FIELD_TASK_FACE.toString());
                
                UnitInfo unit = new UnitInfo(time, info, face);
                infoList.add(unit);
            }
        } catch (SQLException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
        }
    }
    
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
    
    public int getDeviceId() {
        return deviceId;
    }
    
    public void putInfo(String time, String info, int face) {
        // Faces outside 0..1 are dropped silently, so face 2 adds nothing.
        if (TaskInfoFace.valueOf(face) == null) {
            return;
        }
        UnitInfo unitInfo = new UnitInfo(time, info, face);
        infoList.add(unitInfo);
    }
    
    /**
     * Returns the live list, so changes made by a caller affect this object.
     */
    public List<UnitInfo> getInfoList() {
        return infoList;
    }
    
    public void clear() {
        infoList.clear();
    }
    
    @Override
    public String toString() {
        // Every line, including the last, ends with a separator, and an empty list yields an empty
        // string.
        Iterator<UnitInfo> iter = infoList.iterator();
        StringBuilder buffer = new StringBuilder();
        
        while (iter.hasNext()) {
            buffer.append(iter.next().toString());
            buffer.append(LINE_SEPREATOR);
        }
        
        return buffer.toString();
    }
}
