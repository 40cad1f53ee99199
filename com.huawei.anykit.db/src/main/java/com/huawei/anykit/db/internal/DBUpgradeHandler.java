/*
 * Answers only messages whose data is a DBUpgradeData, writes SUCCESS or FAILED into that data and
 * leaves any rollback to the caller. The backup is taken first and its folder recorded only after
 * it succeeds. Scripts then run statement by statement and stop at the first failure. The version
 * row is written and the database flushed only after every statement has succeeded.
 */
package com.huawei.anykit.db.internal;

import com.huawei.anykit.core.message.IMessageHandler;
import com.huawei.anykit.core.message.Message;
import com.huawei.anykit.db.AnykitDB;
import com.huawei.anykit.db.DBSqlFileMgr;
import com.huawei.anykit.db.DBUpgradeData;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Handles DBUpgrader's DATABASE/DB_UPGRADE message: backs the database up, runs the newer scripts
 * of Data/dbupdate/&lt;dbID&gt;/ in version order and stores the new version. A failing statement
 * leaves the status FAILED, and the database's owner reverts it from the backup.
 */
public class DBUpgradeHandler implements IMessageHandler {

    /**
     * Together, this DELETE and the INSERT below replace the single dbver row in anykit_env_var.
     */
    private static final String DELETE_VERSION = "DELETE FROM anykit_env_var WHERE varname = ?";

    private static final String INSERT_VERSION = "INSERT INTO anykit_env_var(varname, varvalue) VALUES(?, ?)";

    private static final String VERSION_NAME = "dbver";

    public void handleMessage(Message message) {
        if (message.getSourceType() != Message.Source_Type.DATABASE
                || message.getOperationType() != Message.Op_Type.DB_UPGRADE
                || !(message.getData() instanceof DBUpgradeData)) {
            return;
        }
        DBUpgradeData data = (DBUpgradeData) message.getData();
        data.setStatus(upgrade(data) ? DBUpgradeData.Status.SUCCESS : DBUpgradeData.Status.FAILED);
    }

    private boolean upgrade(DBUpgradeData data) {
        AnykitDB db = data.getDb();
        String backupDir = DBSqlFileMgr.getInstance().getBackupDir();
        // No script runs without a backup. Failing here leaves backupPath null, so the FAILED
        // status comes with no backup folder to revert from.
        if (!db.backup(data.getUrl(), backupDir)) {
            LogManager.recordLog(LogType.error, "Backup of the database failed: " + data.getUrl());
            return false;
        }
        data.setBackupPath(backupDir);
        // Picks the scripts that are newer than the data's version, in the order they must run.
        List<String> files = DBSqlFileMgr.getInstance().filterSQLFile(data);
        for (String file : files) {
            for (String sql : DBSqlFileMgr.readSqlFile(data.getDbID(), file)) {
                if (!db.execute(sql)) {
                    LogManager.recordLog(LogType.error, "Upgrade script " + file + " failed: " + data.getUrl());
                    return false;
                }
            }
        }
        // The last file is the newest script, so its parsed version is the one stored. For
        // example, scripts for versions 1.1 and 1.2 store 1.2.
        String newest = DBSqlFileMgr.parseSQLFileVer(files.get(files.size() - 1));
        if (!storeVersion(db, newest)) {
            return false;
        }
        data.setVersion(newest);
        // The data's version is updated before the flush, so a failing flush reports FAILED while
        // the data already names the new version.
        return db.flush();
    }

    private boolean storeVersion(AnykitDB db, String version) {
        PreparedStatement delete = db.getPreparedStatement(DELETE_VERSION);
        PreparedStatement insert = db.getPreparedStatement(INSERT_VERSION);
        if (delete == null || insert == null) {
            return false;
        }
        try {
            delete.setString(1, VERSION_NAME);
            insert.setString(1, VERSION_NAME);
            insert.setString(2, version);
            return db.executePsmt(delete) && db.executePsmt(insert);
        } catch (SQLException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            return false;
        } finally {
            // Both statements are non-null here, so they are closed after success, failure and
            // SQLException alike.
            close(delete);
            close(insert);
        }
    }

    private static void close(PreparedStatement statement) {
        try {
            statement.close();
        } catch (SQLException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
        }
    }
}
