/*
 * Wraps one JDBC connection to an HSQLDB file database at a path and reports SQL failures by
 * logging them through LogManager and returning false or null, with getMetaData the only method
 * that throws. open must succeed before execute, flush, the prepared-statement methods,
 * getSelectResult or getMetaData are called, since they all use the shared connection field
 * directly. flush builds on execute, and execute with a flag builds on flush. backup and revert
 * work on the database's files rather than through SQL: dbFiles picks the files of one database
 * name in a folder, and copyDBFiles copies that set from one folder to another.
 */
package com.huawei.anykit.db.internal;

import com.huawei.anykit.core.fileoperation.FileOperation;
import com.huawei.anykit.db.IDataBase;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * An HSQLDB file database at a path. The database is written to disk and shut down when its last
 * connection closes.
 */
public class HsqlDataBase implements IDataBase {

    /**
     * The database path without an extension: HSQLDB keeps its files in the parent folder, named
     * after the last segment followed by an extension.
     */
    private final String path;

    private final String user;

    private final String password;

    /**
     * Null before open and after close; isOpened also counts a connection that the driver reports
     * as closed as not open.
     */
    private Connection connection = null;

    public HsqlDataBase(String path, String user, String password) {
        this.path = path;
        this.user = user;
        this.password = password;
    }

    /**
     * Returns true without reconnecting when a live connection exists. The HSQLDB driver is called
     * directly, so no DriverManager registration is needed.
     */
    public boolean open() {
        if (isOpened()) {
            return true;
        }
        // user and password must not be null, because Properties.setProperty rejects null values.
        Properties info = new Properties();
        info.setProperty("user", user);
        info.setProperty("password", password);
        try {
            connection = new org.hsqldb.jdbcDriver().connect("jdbc:hsqldb:file:" + path + ";shutdown=true", info);
            return true;
        } catch (SQLException e) {
            // On failure the connection field is left as it was, so isOpened stays false for a
            // database that was never opened.
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            return false;
        }
    }

    public boolean isOpened() {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            return false;
        }
    }

    /**
     * The field is cleared even when closing fails, so a later open always makes a new connection.
     */
    public void close() {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
        }
        connection = null;
    }

    /**
     * Each call creates its own Statement and closes it in finally, on success and on failure; the
     * SQL text is added to the logged message.
     */
    public boolean execute(String sqlStr) {
        Statement statement = null;
        try {
            statement = connection.createStatement();
            statement.execute(sqlStr);
            return true;
        } catch (SQLException e) {
            LogManager.recordLog(LogType.error, e.getMessage() + ": " + sqlStr, e);
            return false;
        } finally {
            closeStatement(statement);
        }
    }

    /**
     * @param tryAgain true flushes the database after the statement
     */
    public boolean execute(String sqlStr, boolean tryAgain) {
        // The flush runs only after a successful statement, and the result is false if either step
        // fails.
        boolean result = execute(sqlStr);
        if (result && tryAgain) {
            result = flush();
        }
        return result;
    }

    /**
     * Commits and writes the database to disk.
     */
    public boolean flush() {
        try {
            // With auto-commit on, each statement is already committed, so commit is called only
            // in manual mode. A failed commit returns false before the CHECKPOINT is tried.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (SQLException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            return false;
        }
        return execute("CHECKPOINT");
    }

    /**
     * The statement stays owned by the caller, which must close it; this method only runs it and
     * turns an SQLException into false.
     */
    public boolean executePsmt(PreparedStatement psstmt) {
        try {
            psstmt.execute();
            return true;
        } catch (SQLException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            return false;
        }
    }

    /**
     * The returned statement belongs to the caller, who must close it; null is returned when the
     * SQL cannot be prepared.
     */
    public PreparedStatement getPreparedStatement(String sqlStr) {
        try {
            return connection.prepareStatement(sqlStr);
        } catch (SQLException e) {
            LogManager.recordLog(LogType.error, e.getMessage() + ": " + sqlStr, e);
            return null;
        }
    }

    public ResultSet getQueryPsmtResult(PreparedStatement psstmt) {
        try {
            return psstmt.executeQuery();
        } catch (SQLException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            return null;
        }
    }

    /**
     * @return the rows, null on an error (a missing table among them)
     */
    public ResultSet getSelectResult(String queryStr) {
        try {
            // The Statement is left open here because closing it would also close the returned
            // ResultSet. Unlike the other methods, this one logs at info level, not error.
            return connection.createStatement().executeQuery(queryStr);
        } catch (SQLException e) {
            LogManager.recordLog(LogType.info, e.getMessage() + ": " + queryStr, e);
            return null;
        }
    }

    /**
     * Unlike the other methods, this one lets SQLException through to the caller.
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        return connection.getMetaData();
    }

    /**
     * Copies the files of the database at dbBak (this one when null) into the folder bakPath.
     */
    public boolean backup(String dbBak, String bakPath) {
        // When this database is open, a CHECKPOINT first writes its committed data to the files.
        // When it is closed, the files are copied as they are. The checkpoint always applies to
        // this database, even when dbBak names another.
        if (isOpened() && !execute("CHECKPOINT")) {
            return false;
        }
        // Example: for path /data/projects/current, the folder /data/projects is scanned for
        // current.* files, which are copied into bakPath.
        File db = new File(dbBak == null ? path : dbBak);
        return copyDBFiles(db.getParentFile(), db.getName(), new File(bakPath));
    }

    /**
     * Puts the files of a backup taken into the folder srcFilePath back in place of the database at
     * targetFilePath (this one when null). The database must be closed.
     */
    public boolean revert(String srcFilePath, String targetFilePath) {
        // When the source is not an existing folder, false is returned before anything is deleted.
        if (srcFilePath == null || !new File(srcFilePath).isDirectory()) {
            return false;
        }
        File db = new File(targetFilePath == null ? path : targetFilePath);
        // The target's current files are deleted first, so no file that is missing from the backup
        // survives beside the restored ones.
        for (File file : dbFiles(db.getParentFile(), db.getName())) {
            FileOperation.delete(file.getPath());
        }
        return copyDBFiles(new File(srcFilePath), db.getName(), db.getParentFile());
    }

    private static boolean copyDBFiles(File fromDir, String name, File toDir) {
        // An empty set, whether from no matching files or an unreadable folder, counts as failure.
        File[] files = dbFiles(fromDir, name);
        if (files.length == 0) {
            return false;
        }
        for (File file : files) {
            // Copying stops at the first file that fails, and the files already copied stay in the
            // target.
            if (!FileOperation.copyFile(file.getPath(), new File(toDir, file.getName()).getPath(), true)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The database's files: name.properties, name.script, name.data, name.backup, name.log.
     */
    private static File[] dbFiles(File dir, final String name) {
        File[] files = dir.listFiles(new java.io.FileFilter() {
            public boolean accept(File file) {
                // Matches the name followed by a dot, so "current" takes current.script but not
                // currentx.script; it also takes current.old.script. The .lck lock file is always
                // skipped.
                return file.isFile() && file.getName().startsWith(name + ".") && !file.getName().endsWith(".lck");
            }
        });
        // listFiles returns null when dir is not a readable folder; an empty array stands in so
        // callers need no null check.
        return files == null ? new File[0] : files;
    }

    private static void closeStatement(Statement statement) {
        if (statement == null) {
            return;
        }
        try {
            statement.close();
        } catch (SQLException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
        }
    }
}
