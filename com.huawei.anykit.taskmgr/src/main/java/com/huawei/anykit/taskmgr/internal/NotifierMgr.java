/*
 * Looks up the notifier factory once, when the eagerly created singleton is built, and hands out
 * notifiers from it. The first listed object that implements INotifierFactory wins. If the list is
 * null, empty or holds none, no factory is kept and getNotifier returns null for the life of the
 * process.
 */
package com.huawei.anykit.taskmgr.internal;

import com.huawei.anykit.core.util.ExtensionGetter;
import com.huawei.anykit.taskmgr.msg.notifier.IMsgNotifier;
import com.huawei.anykit.taskmgr.msg.notifier.INotifierFactory;

import java.util.List;

/**
 * 打印辅助工具类的管理类
 */
public class NotifierMgr {

    private static NotifierMgr mgr = new NotifierMgr();

    private static final String DOT = ".";
    private static final String NAME = "notifierFactory";
    private static final String ID = "com.huawei.anykit.taskmgr.notifierFactory";

    private INotifierFactory ifactory = null;

    private NotifierMgr() {
        ifactory = getFactory();
    }

    public static NotifierMgr getInstance() {
        return mgr;
    }

    /**
     * 获取辅助消息打印工具
     */
    public IMsgNotifier getNotifier() {
        if (ifactory != null) {
            // The factory is asked on every call, so each MsgTransmiter gets whatever the factory
            // creates.
            return ifactory.createNotifier();
        }

        return null;
    }

    // 获取notifier的工厂
    private INotifierFactory getFactory() {
        List provider = new ExtensionGetter().getExtension(ID, NAME, "class");
        if (provider == null || provider.size() == 0) {
            return null; // 无打印工具
        }

        INotifierFactory factory = null;
        for (Object obj : provider) {
            if (obj instanceof INotifierFactory) {
                factory = (INotifierFactory) obj;
                break;
            }
        }

        return factory;
    }
}
