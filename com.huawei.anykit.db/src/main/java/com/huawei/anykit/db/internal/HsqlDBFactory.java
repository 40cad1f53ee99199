package com.huawei.anykit.db.internal;

import com.huawei.anykit.db.IDBFactory;
import com.huawei.anykit.db.IDataBase;

/**
 * The IDBFactory registered on com.huawei.anykit.db.dbFactoryImplement: HSQLDB file databases.
 */
public class HsqlDBFactory implements IDBFactory {

    /**
     * @param connnnectStr the database path; the database keeps its files beside it
     *            (path.properties, path.script, ...)
     */
    public IDataBase createDB(String connnnectStr, String user, String password) {
        return new HsqlDataBase(connnnectStr, user, password);
    }
}
