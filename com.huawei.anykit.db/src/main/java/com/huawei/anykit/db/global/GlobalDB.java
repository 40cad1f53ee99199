/*
 * Wraps the global database handle that DBManager returns for a path and passes each database call
 * through to it, answering false or null when no handle was found. Opening and upgrading go
 * together: the one-argument constructor upgrades only a handle that is already open, open() opens
 * and then upgrades, and open(boolean) and the two-argument constructor skip the upgrade. A failed
 * upgrade closes the database, tries to restore the backup that DBUpgrader reports, and ends the
 * process.
 */
package com.huawei.anykit.db.global;

import com.huawei.anykit.core.fileoperation.FileOperation;
import com.huawei.anykit.db.AnykitDB;
import com.huawei.anykit.db.DBManager;
import com.huawei.anykit.db.DBUpgradeData;
import com.huawei.anykit.db.DBUpgrader;
import com.huawei.anykit.db.IDataBase;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class GlobalDB implements AnykitDB {

    public static final String DB_NAME = "GLOBALDB";

    public static final String DB_ID = "global";

    public static final String DB_PROPERTY = ".properties";

    /**
     * Null when DBManager had no database for the url, or after a failed upgrade; every delegate
     * below checks it first.
     */
    private IDataBase globalDB = null;

    /**
     * Kept so upgrade can hand the same path to DBUpgrader.
     */
    private String url = "";

    protected GlobalDB(String url) {
        this.url = url;
        globalDB = DBManager.getInstance().getDB(url);
        if (globalDB == null || !globalDB.isOpened()) {
            return;
        }
        // Runs only when the handle came back already open; otherwise the upgrade waits until
        // open() is called.
        this.upgrade();
    }

    protected GlobalDB(String url, boolean isRuntime) {
        this.url = url;
        // Fetches the handle but never upgrades, for use with open(boolean).
        globalDB = DBManager.getInstance().getDB(url);
    }

    protected boolean open() {
        if (globalDB != null) {
            boolean success = globalDB.open();
            // The result is true only when the open and the upgrade both succeed.
            if (success) {
                success = upgrade();
            }
            return success;
        }
        return false;
    }

    protected boolean open(boolean isRuntime) {
        if (globalDB != null) {
            // Opens without running upgrade.
            return globalDB.open();
        }
        return false;
    }

    /**
     * Upgrade
     * 
     * @return Upgrade result of whether be success or have error
     */
    private boolean upgrade() {
        DBUpgradeData result = DBUpgrader.getInstance().upgrade(DB_ID, this, this.url);
        boolean success = result.getStatus() == DBUpgradeData.Status.SUCCESS;
        if (!success) {
            globalDB.close();
            // revert must run while globalDB is still set, because it returns false once the field
            // is null; the null second argument is passed straight on to the handle's revert.
            boolean isSuccess = revert(result.getBackupPath(), null);
            if (!isSuccess) {
                // When the revert fails, the backup is not deleted, and its path goes into the
                // error log.
                LogManager.recordLog(LogType.error, "Rever the database fail, reserve the database backup:"
                        + result.getBackupPath());
            } else {
                deleteBackup(result);
            }
            // Dropped so that any later call on this wrapper answers false or null.
            globalDB = null;
            LogManager.recordLog(LogType.fatal, "Can not upgrade the global database, so system exit!");
            // Ends the whole process with a failure status, so callers never get a false return from
            // this method.
            System.exit(1);
        }

        // Reached only on success, where the backup is removed.
        deleteBackup(result);
        return success;
    }

    /**
     * Delete backup database file
     * 
     * @param result database upgrade result data
     */
    private void deleteBackup(DBUpgradeData result) {
        if (result.getBackupPath() != null) {
            LogManager.recordLog(LogType.info, "Delete database backup file:" + result.getBackupPath());
            FileOperation.delete(result.getBackupPath());
        }
    }

    protected void close() {
        if (globalDB != null) {
            globalDB.close();
        }
    }

    /**
     * Reports false for a missing handle, which GlobalDBMgr.getDB takes as the cue to call open().
     */
    protected boolean isOpen() {
        if (globalDB != null) {
            return globalDB.isOpened();
        } else {
            return false;
        }
    }

    @Override
    public boolean execute(String sql) {
        if (globalDB != null) {
            return globalDB.execute(sql);
        } else {
            return false;
        }
    }

    @Override
    public boolean executePsmt(PreparedStatement sql) {
        if (globalDB != null) {
            return globalDB.executePsmt(sql);
        } else {
            return false;
        }
    }

    @Override
    public PreparedStatement getPreparedStatement(String sql) {
        if (null != globalDB) {
            return globalDB.getPreparedStatement(sql);
        } else {
            return null;
        }
    }

    @Override
    public ResultSet getQueryPsmtResult(PreparedStatement sql) {
        if (null != globalDB) {
            return globalDB.getQueryPsmtResult(sql);
        } else {
            return null;
        }
    }

    @Override
    public ResultSet getSelectResult(String sql) {
        if (globalDB != null) {
            return globalDB.getSelectResult(sql);
        } else {
            return null;
        }
    }

    @Override
    public boolean execute(String sql, boolean flag) {
        if (globalDB != null) {
            return globalDB.execute(sql, flag);
        } else {
            return false;
        }
    }

    @Override
    public boolean flush() {
        if (globalDB != null) {
            return globalDB.flush();
        } else {
            return false;
        }
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        // Returns null instead of throwing when there is no handle; an SQLException can only come
        // from the handle itself.
        if (globalDB == null) {
            return null;
        }
        return globalDB.getMetaData();
    }

    @Override
    public boolean backup(String dbPath, String backupPath) {
        if (globalDB == null) {
            return false;
        }
        return globalDB.backup(dbPath, backupPath);
    }

    @Override
    public boolean revert(String dbPath, String recoveryDBPath) {
        if (globalDB == null) {
            return false;
        }
        return globalDB.revert(dbPath, recoveryDBPath);
    }

}
