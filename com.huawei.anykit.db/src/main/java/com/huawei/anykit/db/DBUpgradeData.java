package com.huawei.anykit.db;

/**
 * One database's upgrade: the database, its script folder id and url, its version, the result and
 * the backup taken before the scripts ran.
 */
public class DBUpgradeData {

    public enum Status {
        SUCCESS, FAILED
    }

    private AnykitDB db;

    private String dbID;

    private String url;

    private String version;

    private Status status;

    /** null while no backup was taken */
    private String backupPath;

    public DBUpgradeData(AnykitDB db, String dbID, String url, String version) {
        this.db = db;
        this.dbID = dbID;
        this.url = url;
        this.version = version;
    }

    public AnykitDB getDb() {
        return db;
    }

    public String getDbID() {
        return dbID;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }
}
