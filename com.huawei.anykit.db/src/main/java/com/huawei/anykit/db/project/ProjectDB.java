/*
 * Wraps the database connection that DBManager returns for one url and forwards data, metadata,
 * backup and revert calls to it. Every method returns false or null while no connection is held.
 * Each time a connection is found open, either at construction or after open(), the schema is
 * upgraded through DBUpgrader. If the upgrade fails, the connection is closed, restored from the
 * upgrade backup and dropped, which disables the wrapper from then on.
 */
package com.huawei.anykit.db.project;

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

/**
 * 工程数据库封装，提供包括关闭、打开、备份、恢复等操作
 */
public class ProjectDB implements AnykitDB {

    /**
     * 工程数据库标识号
     */
    public static final String DB_ID = "project";

    /**
     * 数据库属性文件后缀
     */
    public static final String DB_PROPERTY = ".properties";

    /**
     * 数据库连接
     */
    private IDataBase projectDB = null;

    /**
     * Kept so that later upgrades pass the same url to DBUpgrader.
     */
    private String url = "";

    /**
     * 构造函数: 根据指定的URL取得数据库连接对象<br>
     * 数据库已打开时进行升级
     *
     * @param url 连接字符串
     */
    protected ProjectDB(String url) {
        this.url = url;
        // May be null, which is why every method below checks the field first.
        projectDB = DBManager.getInstance().getDB(this.url);
        if (projectDB != null && projectDB.isOpened()) {
            // Only an already open connection is upgraded here; otherwise open() does it. The
            // result is ignored, but on failure the field becomes null.
            this.upgrade();
        }
    }

    /**
     * 打开数据库
     *
     * @return 结果
     */
    protected boolean open() {
        if (projectDB != null) {
            boolean result = projectDB.open();

            if (result) {
                // Returns true only if both the open and the upgrade succeed; after a failed
                // upgrade isOpen() also reports false.
                result = this.upgrade();
            }

            return result;
        }
        return false;
    }

    /**
     * 升级数据库
     *
     * @return 结果
     */
    private boolean upgrade() {
        DBUpgradeData upgradeData = DBUpgrader.getInstance().upgrade(DB_ID, this, this.url);
        // Any status other than SUCCESS counts as a failure and triggers the rollback below.
        boolean result = (upgradeData.getStatus() == DBUpgradeData.Status.SUCCESS);
        boolean deleteFlag = true;
        // 升级数据库失败
        if (!result) {
            LogManager.recordLog(LogType.error, "Can not upgrade the project database, so close the db connection!");
            // 关闭数据库
            projectDB.close();

            // Must run before the field is set to null, because revert() returns false once no
            // connection is held.
            if (!this.revert(upgradeData.getBackupPath(), null)) {
                // Keeps the backup file on disk so the data is not lost when it could not be
                // restored.
                deleteFlag = false;
                LogManager.recordLog(LogType.error, "Rever the database fail, reserve the database backup:"
                        + upgradeData.getBackupPath());
            }

            // From here on every forwarding method returns false or null, and open() also returns
            // false, so this object cannot recover.
            projectDB = null;
        }

        // 删除备份文件
        if (deleteFlag && upgradeData.getBackupPath() != null) {
            LogManager.recordLog(LogType.info, "Delete database backup file:" + upgradeData.getBackupPath());
            FileOperation.delete(upgradeData.getBackupPath());
        }

        return result;
    }

    /**
     * 判断数据库是否已经创建了连接
     *
     * @return 数据库是否打开
     */
    protected boolean isOpen() {
        if (projectDB != null) {
            return projectDB.isOpened();
        }
        return false;
    }

    /**
     * 关闭数据库连接<br>
     * 没有打开连接时，不操作
     */
    protected void close() {
        if (projectDB != null) {
            projectDB.close();
        }
    }

    @Override
    public boolean execute(String sql) {
        if (projectDB != null) {
            return projectDB.execute(sql);
        }
        return false;
    }

    @Override
    public boolean execute(String sql, boolean doTransaction) {
        if (projectDB != null) {
            return projectDB.execute(sql, doTransaction);
        }
        return false;
    }

    @Override
    public boolean flush() {
        if (projectDB != null) {
            return projectDB.flush();
        }
        return false;
    }

    @Override
    public boolean executePsmt(PreparedStatement psmt) {
        if (projectDB != null) {
            return projectDB.executePsmt(psmt);
        }
        return false;
    }

    @Override
    public PreparedStatement getPreparedStatement(String psmtStr) {
        if (projectDB != null) {
            return projectDB.getPreparedStatement(psmtStr);
        }
        return null;
    }

    @Override
    public ResultSet getQueryPsmtResult(PreparedStatement psmt) {
        if (projectDB != null) {
            return projectDB.getQueryPsmtResult(psmt);
        }
        return null;
    }

    @Override
    public ResultSet getSelectResult(String sql) {
        if (projectDB != null) {
            return projectDB.getSelectResult(sql);
        }
        return null;
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        // A SQLException from the underlying connection is passed on to the caller, not caught
        // here.
        if (projectDB == null) {
            return null;
        }
        return projectDB.getMetaData();
    }

    @Override
    public boolean backup(String fromPath, String toPath) {
        if (projectDB == null) {
            return false;
        }
        return projectDB.backup(fromPath, toPath);
    }

    @Override
    public boolean revert(String fromPath, String toPath) {
        if (projectDB == null) {
            return false;
        }
        return projectDB.revert(fromPath, toPath);
    }
}
