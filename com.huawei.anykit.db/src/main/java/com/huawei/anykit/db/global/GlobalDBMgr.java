/*
 * Locates the global database directory under the working directory and hands out GlobalDB
 * wrappers for it, keeping them in a map by url so they can be closed later. The directory is
 * fixed once at class load from the product name in product.properties, falling back to
 * DEFAULT_TOOL_NAME. getDB() caches one wrapper for the default path and reopens it when it is
 * closed. The url overloads build a new wrapper on each call and need a .properties file beside
 * the database.
 */
package com.huawei.anykit.db.global;

import com.huawei.anykit.core.fileoperation.FileOperation;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GlobalDBMgr {

    /**
     * Wrappers opened by the getDB methods, keyed by url; closeDB removes entries, while
     * closeAllDB closes them without removing them.
     */
    private Map<String, GlobalDB> globalDBMap = new HashMap<String, GlobalDB>();

    /**
     * Cached wrapper for the default path, reset to null when opening it fails.
     */
    private GlobalDB globalDB = null;

    private static GlobalDBMgr globaldbMgr = new GlobalDBMgr();

    private static String globalDbDir = "";

    private static final String DEFAULT_TOOL_NAME = "Inspector";

    static {
        // Computed once, e.g. with user.dir /opt/app and product P the directory is
        // /opt/app/Data/P/Global/ and getGlobalPath gives /opt/app/Data/P/Global/GLOBALDB; a
        // failed mkdirs is only logged.
        globalDbDir = getGlobalDir(getProduct());
        File f = new File(globalDbDir);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                LogManager.recordLog(LogType.error, "create " + globalDbDir + " failed");
            }
        }
    }

    public String getGlobalPath() {
        return globalDbDir + GlobalDB.DB_NAME;
    }

    private static String getGlobalDir(String projectName) {
        StringBuffer sb = new StringBuffer();
        sb.append(System.getProperty("user.dir"));
        sb.append(File.separatorChar);
        sb.append("Data");
        sb.append(File.separatorChar);
        sb.append(projectName);
        sb.append(File.separatorChar);
        sb.append("Global");
        sb.append(File.separatorChar);
        return sb.toString();
    }

    private static String getProduct() {
        StringBuffer sb = new StringBuffer();
        sb.append(System.getProperty("user.dir"));
        sb.append(File.separatorChar);
        sb.append("configuration/anykit_config");
        sb.append(File.separatorChar);
        sb.append("product.properties");
        File file = new File(sb.toString());
        if (!file.exists()) {
            return DEFAULT_TOOL_NAME;
        }
        Properties property = getInformationFile(sb.toString());
        // A missing file or a null or blank value falls back to DEFAULT_TOOL_NAME; a non-blank
        // value is returned as read, surrounding spaces included.
        String productName = property.getProperty("defaultProjectFolder");
        if (null == productName || productName.trim().isEmpty()) {
            return DEFAULT_TOOL_NAME;
        }
        return productName;
    }

    private GlobalDBMgr() {
        // Prevent
    }

    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            LogManager.recordLog(LogType.error, e.getMessage());
        }
        // Closes every wrapper still in the map after the superclass finalizer, even if that
        // finalizer threw.
        closeAllDB();
    }

    /**
     * Get global database singleton
     * 
     * @return global database manager
     */
    public static GlobalDBMgr getInstance() {
        return globaldbMgr;
    }

    /**
     * Get global database
     * 
     * @return global database
     */
    public GlobalDB getDB() {
        String url = globalDbDir + GlobalDB.DB_NAME;
        if (globalDB == null) {
            globalDB = new GlobalDB(url);
        }

        // A wrapper whose handle is already open is returned without being put in the map.
        if (globalDB != null && !globalDB.isOpen()) {
            if (!globalDB.open()) {
                LogManager.recordLog(LogType.error, "open global db failed.");
                // Clearing the cache makes the next call build a fresh wrapper instead of reusing
                // this one.
                globalDB = null;
                return globalDB;
            } else {
                this.globalDBMap.put(url, globalDB);
            }
        }
        return globalDB;
    }

    /**
     * By URL get global database
     * 
     * @param url which database you want to get
     * @return session database
     */
    public GlobalDB getDB(String url) {
        // The .properties file beside the database is required; without it no wrapper is built.
        File dbFile = new File(url + GlobalDB.DB_PROPERTY);
        if (!dbFile.exists()) {
            return null;
        }
        // Each call builds a new wrapper, and put replaces any earlier entry for the same url.
        GlobalDB db = new GlobalDB(url);
        if (!db.open()) {
            return null;
        }

        this.globalDBMap.put(url, db);
        return db;
    }

    /**
     * Get run time DataBase
     * 
     * @param url which database you want to get
     * @param isRuntime is run time DataBase
     * @return session database
     */
    public GlobalDB getDB(String url, boolean isRuntime) {
        File dbFile = new File(url + GlobalDB.DB_PROPERTY);
        if (!dbFile.exists()) {
            return null;
        }
        GlobalDB db = new GlobalDB(url, isRuntime);
        // Opens without the upgrade step.
        if (!db.open(false)) {
            return null;
        }

        this.globalDBMap.put(url, db);
        return db;
    }

    /**
     * Close database
     * 
     * @param dataBaseUrl which database you want to close
     */
    public void closeDB(String dataBaseUrl) {
        String msg;
        GlobalDB db = globalDBMap.get(dataBaseUrl);
        // An unknown url is logged, not thrown.
        if (null == db) {
            msg = String.format("%s dataBase is not created.", dataBaseUrl);
            LogManager.recordLog(LogType.error, msg);
            return;
        }
        db.close();
        // Removing the entry keeps closeAllDB from closing it again.
        globalDBMap.remove(dataBaseUrl);
    }

    /**
     * Close all databases
     */
    private void closeAllDB() {
        String msg;
        // Entries are closed but left in the map; a null value is logged and skipped.
        for (Map.Entry<String, GlobalDB> entry : globalDBMap.entrySet()) {
            GlobalDB db = entry.getValue();
            String dataBaseUrl = entry.getKey();
            if (null == db) {
                msg = String.format("%s dataBase is null.", dataBaseUrl);
                LogManager.recordLog(LogType.error, msg);
                continue;
            }
            db.close();
        }
    }

    private static Properties getInformationFile(String fileName) {
        return FileOperation.getInformationFile(fileName);
    }
}
