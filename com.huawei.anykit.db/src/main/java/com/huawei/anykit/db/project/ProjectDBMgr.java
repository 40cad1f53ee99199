package com.huawei.anykit.db.project;

import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 工程数据库管理器
 */
public class ProjectDBMgr {

    /**
     * 唯一本对象
     */
    private static ProjectDBMgr prjdbMgr = new ProjectDBMgr();

    private ProjectDB currentDB = null;

    private String currentUrl = "";

    /**
     * Key为数据库url，value为工程数据库
     */
    private Map<String, ProjectDB> projectMap = new HashMap<String, ProjectDB>();

    /**
     * 构造方法<br>
     * 不允许外部创建，取而代之的是调用getInstance方法，返回唯一的ProjectDBMgr实例
     */
    private ProjectDBMgr() {
    }

    /**
     * 对象回收时关闭全部工程数据库连接
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            LogManager.recordLog(LogType.error, e.getMessage());
        }

        // A failure in super.finalize() is only logged, so the connections are still closed.
        this.closeAllDB();
    }

    /**
     * 取得唯一的对象
     *
     * @return 唯一的ProjectDBMgr实例
     */
    public static ProjectDBMgr getInstance() {
        return prjdbMgr;
    }

    /**
     * 得到当前Project Database对象，未打开时尝试打开
     *
     * @return 数据库对象，不存在或打开失败时返回null
     */
    public ProjectDB getDB() {
        if (currentDB != null) {
            // Only a closed connection is reopened. Reopening reruns the upgrade, and a failure
            // yields null.
            if (!currentDB.isOpen()) {
                if (!currentDB.open()) {
                    return null;
                }
            }

            return currentDB;
        }
        return null;
    }

    /**
     * 创建Project数据库对象
     *
     * @param url 工程数据库的Url
     */
    public void createDB(String url) {
        this.currentDB = new ProjectDB(url);
        this.currentUrl = url;
        // Any earlier map entry for the same url is replaced by the new object and closed.
        ProjectDB replaced = projectMap.put(this.currentUrl, this.currentDB);
        if (replaced != null) {
            replaced.close();
        }
    }

    /**
     * 根据URL创建并返回对应的ProjectDB对象<br>
     * 数据库不存在或打开失败时返回null
     *
     * @param url 路径
     * @return 数据库对象
     */
    public ProjectDB getDB(String url) {
        // 数据库对应的属性文件不存在
        File file = new File(url + ProjectDB.DB_PROPERTY);
        // Example: url "/work/prj" requires the file "/work/prj.properties" to exist.
        if (!file.exists()) {
            return null;
        }

        // 创建数据库
        ProjectDB projectDB = new ProjectDB(url);
        if (!projectDB.open()) {
            return null;
        }

        // Only databases that opened successfully are cached. Each call builds a new ProjectDB and
        // replaces the entry for this url, which is closed.
        ProjectDB replaced = projectMap.put(url, projectDB);
        if (replaced != null) {
            replaced.close();
        }

        return projectDB;
    }

    /**
     * 根据指定的工程路径关闭工程数据库<br>
     * url在数据库缓冲中不存在时无操作
     *
     * @param url 路径
     */
    public void closeDB(String url) {
        ProjectDB projectDb = projectMap.get(url);
        if (projectDb == null) {
            return;
        }

        projectDb.close();
        projectMap.remove(url);
    }

    /**
     * 关闭全部工程数据库连接<br>
     * 缓冲区为空时，不操作
     */
    private void closeAllDB() {
        String url;
        ProjectDB projectDb = null;
        Iterator<Entry<String, ProjectDB>> iterator = projectMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<String, ProjectDB> data = iterator.next();

            projectDb = data.getValue();
            url = data.getKey();

            if (projectDb == null) {
                String msg = String.format("%s dataBase is null.", url);
                LogManager.recordLog(LogType.error, msg);
                continue;
            }

            // Entries are only closed here and stay in the map.
            projectDb.close();
        }
    }

}
