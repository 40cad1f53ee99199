/*
 * Looks up the objects registered under the dbFactoryImplement extension point and returns the
 * first one that implements IDBFactory. It returns null when nothing is registered or no entry
 * qualifies, and logs each non-matching entry it checks as an error.
 */
package com.huawei.anykit.db.internal;

import com.huawei.anykit.core.util.ExtensionGetter;
import com.huawei.anykit.db.IDBFactory;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.util.List;

/**
 * 查找实现IDBFactory接口的实现类<p>
 * 从com.huawei.anykit.db.dbFactoryImplement扩展中取得第一个实现IDBFactory
 * 接口的实现类的实例
 */
public class DBFactoryCreator {

    private static final String DBFACTORY_EXTENSION = "com.huawei.anykit.db.dbFactoryImplement";

    private static final String DBFACTORY_KEY = "dbFactoryImplement";

    /**
     * 从扩展中找到第一个实现IDBFactory接口的对象，未找到时返回null
     */
    public IDBFactory createDBFactory() {
        IDBFactory dbFactory = null;

        ExtensionGetter getEx = new ExtensionGetter();
        List<Object> objectList = getEx.getExtension(DBFACTORY_EXTENSION, DBFACTORY_KEY, "class", true);

        // 未找到DBFactory扩展
        if (objectList == null || objectList.size() == 0) {
            return null;
        }

        // Entries are checked in list order, so the list order decides which factory wins.
        for (int i = 0; i < objectList.size(); i++) {
            if (objectList.get(i) instanceof IDBFactory) {
                dbFactory = (IDBFactory) objectList.get(i);
                // Stops at the first match, so later factories are never used and never logged.
                break;
            } else {
                LogManager.recordLog(LogType.error, objectList.get(i).getClass() + " must implement IDataDao");
            }
        }

        // Still null here only when every entry failed the instanceof check.
        return dbFactory;
    }
}
