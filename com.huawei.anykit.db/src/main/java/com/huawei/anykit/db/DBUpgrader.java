/*
 * Decides whether a database needs upgrading. A database with no table matching ANYKIT% is
 * reported SUCCESS at once. Otherwise the version stored in anykit_env_var is compared with the
 * newest script from DBSqlFileMgr. A read error gives FAILED and an up-to-date database gives
 * SUCCESS. When the database is behind, a DB_UPGRADE message carrying the same DBUpgradeData is
 * sent to MessageCenter, and the object is returned without a status being set here.
 */
package com.huawei.anykit.db;

import com.huawei.anykit.core.message.Message;
import com.huawei.anykit.core.message.MessageCenter;
import com.huawei.anykit.core.util.StringUtil;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBUpgrader {
    /**
     * 数据库版本存储查询SQL语句
     */
    private static final String SQL_SELECT_VER = "SELECT varvalue FROM anykit_env_var WHERE varname='dbver'";
    /**
     * JDBC column indexes start at 1; this is varvalue, the only selected column.
     */
    private static final int VER_FIELD_ID = 1;
    private static final String VER_INIT = "0";
    /**
     * Pattern for DatabaseMetaData.getTables: % matches any rest of the name, so any table whose
     * stored name starts with ANYKIT counts.
     */
    private static final String TBL_NAME_PATTERN = "ANYKIT%";
    private static DBUpgrader instance = new DBUpgrader();

    private DBUpgrader() {
    }
    
    public static DBUpgrader getInstance() {
        return instance;
    }

    /**
     * 根据最新的数据库更新配套SQL文件，自动更新数据库。
     *
     */
    public DBUpgradeData upgrade(String dbID, AnykitDB db, String url) {
        // Starts at version "0"; the empty-database path returns it unchanged.
        DBUpgradeData upgradeData = new DBUpgradeData(db, dbID, url, VER_INIT);
        if (isEmptyDB(upgradeData.getDb())) {
            LogManager.recordLog(LogType.info, "DB is empty did not need upgrade");
            upgradeData.setStatus(DBUpgradeData.Status.SUCCESS);
            return upgradeData;
        }
        
        upgradeData.setVersion(getDBVersion(db));
        // Null comes only from an SQLException while reading the version row.
        if (upgradeData.getVersion() == null) {
            upgradeData.setStatus(DBUpgradeData.Status.FAILED);
            return upgradeData;
        }

        // This call triggers the first scan of the script folder for this ID.
        if (DBSqlFileMgr.getInstance().isNewestDatabase(upgradeData)) {
            upgradeData.setStatus(DBUpgradeData.Status.SUCCESS);
            return upgradeData;
        }

        Message message = new Message(Message.Source_Type.DATABASE, Message.Op_Type.DB_UPGRADE);
        message.setLongTimeOperation(false);
        // The handler receives the same object the caller gets back, so changes made while
        // handling the message are visible through the return value.
        message.setData(upgradeData);
        MessageCenter.getInstance().sendMessage(message);
        return upgradeData;
    }

    /**
     * 获取当前数据库版本
     *
     */
    private String getDBVersion(AnykitDB db) {
        // A missing table or row or an empty value gives 0, so every script counts as newer; an
        // SQL error while reading the row gives null.
        String ver = VER_INIT;
        ResultSet rs = db.getSelectResult(SQL_SELECT_VER);
        try {
            // Only the first row is read; any further dbver rows are ignored.
            if (rs != null && rs.next()) {
                String verVal = rs.getString(VER_FIELD_ID);
                if (StringUtil.isEmpty(verVal)) {
                    return ver;
                }
                
                // A non-numeric value throws NumberFormatException when it is compared.
                ver = verVal;
            }
        } catch (SQLException SQLE) {
            LogManager.recordLog(LogType.error, SQLE.getMessage(), SQLE);
            ver = null;
        } finally {
            // Runs on the early return for an empty value too, so the result set is always closed
            // once obtained.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException SQLE) {
                    LogManager.recordLog(LogType.error, SQLE.getMessage(), SQLE);
                }
            }
        }
        return ver;
    }

    /**
     * 判断是否为空数据库（不存在以ANYKIT开头的表），如果是空数据库，直接省略版本更新。
     *
     */
    private boolean isEmptyDB(AnykitDB db) {
        ResultSet rsTbl = null;
        try {
            DatabaseMetaData meta = db.getMetaData();
            // A missing metadata object is treated as empty, so the upgrade is skipped with
            // SUCCESS.
            if (meta == null) {
                return true;
            }
            // Null catalog, schema and types mean that no narrowing happens beyond the name
            // pattern.
            rsTbl = meta.getTables(null, null, TBL_NAME_PATTERN, null);
            // One matching table is enough to treat the database as populated.
            if (rsTbl.next()) {
                return false;
            }
        } catch (SQLException SQLE) {
            LogManager.recordLog(LogType.error, SQLE.getMessage(), SQLE);
            // Not known to be empty: the version decides.
            return false;
        } finally {
            if (rsTbl != null) {
                try {
                    rsTbl.close();
                } catch (SQLException SQLE) {
                    LogManager.recordLog(LogType.error, SQLE.getMessage(), SQLE);
                }
            }
        }
        return true;
    }
}
