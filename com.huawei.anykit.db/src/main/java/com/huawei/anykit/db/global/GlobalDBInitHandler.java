package com.huawei.anykit.db.global;

import com.huawei.anykit.core.message.IMessageHandler;
import com.huawei.anykit.core.message.Message;
import com.huawei.anykit.db.DBManager;
import com.huawei.anykit.db.IDataBase;

/**
 * Handles the PLATFORM/POST_WINDOW_OPEN message sent at start: creates the global database's
 * tables, then opens it through GlobalDBMgr, which upgrades it.
 */
public class GlobalDBInitHandler implements IMessageHandler {

    public void handleMessage(Message message) {
        if (message.getSourceType() != Message.Source_Type.PLATFORM
                || message.getOperationType() != Message.Op_Type.POST_WINDOW_OPEN) {
            return;
        }
        IDataBase db = DBManager.getInstance().getDB(GlobalDBMgr.getInstance().getGlobalPath());
        GlobalTable.getInstance().initTable(db);
        if (db != null) {
            db.close();
        }
        GlobalDBMgr.getInstance().getDB();
    }
}
