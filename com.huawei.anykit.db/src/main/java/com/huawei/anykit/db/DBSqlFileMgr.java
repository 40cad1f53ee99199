/*
 * Finds the upgrade SQL scripts for each database ID in the folder Data/dbupdate/<dbID> under the
 * working directory. It keeps the names of files such as "12.sql" or "1.5.sql", sorts them by
 * numeric version and caches the list in a static map the first time an ID is requested. Later
 * calls reuse that list even if the folder changes. Versions taken from the file names are
 * compared with a database's stored version to decide whether it is newest and which scripts are
 * newer. readSqlFile turns one script into a list of statements, one per line.
 */
package com.huawei.anykit.db;

import com.huawei.anykit.core.fileoperation.FileOperation;
import com.huawei.anykit.core.util.StringUtil;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库SQL脚本文件管理器
 * 负责管理升级的SQL脚本文件
 */
public class DBSqlFileMgr {
    /**
     * Resolved once when the class loads; the trailing separator lets a database ID be appended
     * directly.
     */
    private static final String SQL_FILE_PATH = System.getProperty("user.dir") + File.separator + "Data"
            + File.separator + "dbupdate" + File.separator;
    /**
     * SQL文件备份目录
     */
    private static final String BACKUP_DIR = SQL_FILE_PATH + "_backup_";
    
    private static final int COMPARE_EQUAL = 0;
    
    private static final int COMPARE_BIGGER = 1;
    
    private static final int COMPARE_SMALLER = -1;
    
    /**
     * Matched against the lower-cased name, so "3.SQL" is accepted, while "1.2.3.sql" is rejected
     * because it has more than one dot.
     */
    private static final String SQL_FILE_PATTERN = "\\d+(\\.\\d+)?\\.sql";

    private static final String SQL_FILE_SUFFIX = ".sql";

    private static final String COMMENT_TAG = "#";
    
    private static final String VER_INIT = "0";

    /**
     * Cache keyed by database ID and guarded by the synchronized methods of the single instance.
     * An entry is added only when the folder listing succeeds, and the shown code never removes
     * one.
     */
    private static Map<String, List<String>> mapDBVer = new HashMap<String, List<String>>();

    private static DBSqlFileMgr instance = new DBSqlFileMgr();
    
    private DBSqlFileMgr() {
    }
    
    public static DBSqlFileMgr getInstance() {
        return instance;
    }

    /**
     * 获取指定数据库ID的SQL脚本文件，如果找不到，返回空的List对象。
     */
    public synchronized List<String> getSQLFile(String dbID) {
        scanSQLFile(dbID);
        // The returned list is the cached fixed-size list from Arrays.asList, so add or remove on
        // it throws UnsupportedOperationException.
        List<String> files = mapDBVer.get(dbID);
        if (files == null) {
            files = new ArrayList<String>();
        }
        return files;
    }

    /**
     * 返回数据库升级过程中SQL脚本备份路径
     *
     */
    public String getBackupDir() {
        return BACKUP_DIR;
    }

    /**
     * 判断升级的数据库是否为最新版本，如果数据库版本为最新将返回true，否则返回false
     *
     */
    public boolean isNewestDatabase(DBUpgradeData upgradeData) {
        String newestVer = getNewestVersion(upgradeData.getDbID());
        // Equal or higher counts as newest. For example, a database at "3" with a newest script
        // "2.5" compares BIGGER, so this returns true. With no scripts the newest is "0", so any
        // valid version counts as newest.
        if (compareVersion(upgradeData.getVersion(), newestVer) != COMPARE_SMALLER) {
            LogManager.recordLog(LogType.info, "db version is the newest@" + newestVer + ":" + upgradeData.getUrl());
            return true;
        }
        return false;
    }

    /**
     * 获取指定数据库的最新的SQL文件版本，没有SQL文件时返回0
     *
     */
    public String getNewestVersion(String dbID) {
        List<String> files = getSQLFile(dbID);
        if (files.isEmpty()) {
            return VER_INIT;
        }
        // Relies on the cached list being sorted in ascending order, so the last name carries the
        // highest version.
        return parseSQLFileVer(files.get(files.size() - 1));
    }

    /**
     * 返回版本高于当前数据库版本的升级SQL脚本文件
     *
     * @param upgradeData - 数据库升级数据
     *
     */
    public List<String> filterSQLFile(DBUpgradeData upgradeData) {
        List<String> allFiles = getSQLFile(upgradeData.getDbID());
        List<String> filterFiles = new ArrayList<String>();
        for (String f : allFiles) {
            // Only strictly higher versions pass. For a database at "1.5", "1.5.sql" is skipped
            // and "1.10.sql" is kept. The result keeps the ascending order of the cached list.
            if (compareVersion(parseSQLFileVer(f), upgradeData.getVersion()) == COMPARE_BIGGER) {
                filterFiles.add(f);
            }
        }
        return filterFiles;
    }

    /**
     * 解析SQL文件对应的版本号
     *
     */
    public static String parseSQLFileVer(String fileName) {
        // Removes ".sql" wherever it occurs: "2.5.SQL" gives "2.5".
        return StringUtil.convertEmptyString(fileName).toLowerCase().replace(SQL_FILE_SUFFIX, "");
    }

    /**
     * Compares two versions part by part as whole numbers, so "1.10" ranks above "1.9"; a missing
     * part counts as 0, so "2" equals "2.0". A part that is not a number throws
     * NumberFormatException.
     */
    public static int compareVersion(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // Leading zeros are ignored, so "1.05" equals "1.5". A part beyond the long range also
            // throws NumberFormatException.
            long n1 = i < parts1.length ? Long.parseLong(parts1[i]) : 0;
            long n2 = i < parts2.length ? Long.parseLong(parts2[i]) : 0;
            if (n1 != n2) {
                return n1 > n2 ? COMPARE_BIGGER : COMPARE_SMALLER;
            }
        }
        return COMPARE_EQUAL;
    }

    /**
     * Each non-blank line that does not start with "#" becomes one statement, so a statement
     * spread over several lines yields several entries. The path is built the same way as in the
     * folder scan.
     */
    public static List<String> readSqlFile(String dbID, String sqlFile) {
        List<String> sqls = new ArrayList<String>();
        String fullPathName = SQL_FILE_PATH + dbID + File.separator + sqlFile;
        LogManager.recordLog(LogType.info, "Read sql file :" + fullPathName);
        String contents = FileOperation.loadContent(fullPathName);
        BufferedReader reader = new BufferedReader(new StringReader(contents));
        String line = null;
        
        try {
            // Reading from a StringReader does not fail in practice; if an IOException does occur,
            // the lines gathered so far are still returned.
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.startsWith(COMMENT_TAG)) {
                    LogManager.recordLog(LogType.debug, "Read sql file > Skip comment line " + line);
                    continue;
                }
                sqls.add(line);
            }
        } catch (IOException IOE) {
            LogManager.recordLog(LogType.error, IOE.getMessage(), IOE);
        }
        
        if (sqls.isEmpty()) {
            LogManager.recordLog(LogType.info, "The sql file is empty:" + fullPathName);
        }
        return sqls;
    }

    private synchronized void scanSQLFile(String dbID) {
        // An existing folder with no matching files is cached as an empty list, so it is not
        // scanned again.
        if (mapDBVer.containsKey(dbID)) {
            LogManager.recordLog(LogType.debug, "Did not need scan sql file for DB " + dbID);
            return;
        }
        
        File dbSQLDir = new File(SQL_FILE_PATH + dbID);
        File[] files = dbSQLDir.listFiles();
        LogManager.recordLog(LogType.info, "Scan sql file dir " + dbSQLDir.getAbsolutePath());
        // listFiles gives null when the folder is missing or cannot be listed; nothing is cached
        // then, so the next call scans again.
        if (files == null) {
            return;
        }
        
        List<String> list = new ArrayList<String>();
        
        for (File file : files) {
            // isFile skips subfolders even when their names match the pattern.
            if (file.isFile() && file.getName().toLowerCase().matches(SQL_FILE_PATTERN)) {
                list.add(file.getName());
            }
        }

        String[] newFiles = list.toArray(new String[0]);
        // Equal versions such as "2.sql" and "2.0.sql" compare equal. The sort is stable, so they
        // keep listFiles order, which is unspecified.
        Arrays.sort(newFiles, new CompareSQLFileName());
        mapDBVer.put(dbID, Arrays.asList(newFiles));
    }

    /**
     * 该比较器仅用于数据库版本更新中的SQL脚本文件比较和排序。
     *
     */
    private static class CompareSQLFileName implements Comparator<String>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(String f1, String f2) {
            if ((f1 == null) && (f2 == null)) {
                return COMPARE_EQUAL;
            }
            if (f2 == null) {
                return COMPARE_BIGGER;
            }
            if (f1 == null) {
                return COMPARE_SMALLER;
            }
            
            return compareVersion(parseSQLFileVer(f1), parseSQLFileVer(f2));
        }
    }
}
