/*
 * Broadcasts a Message to every IMessageHandler contributed to the messageHandler extension point,
 * looking the handlers up again on each send. An unthreaded message runs through all handlers on
 * the caller's thread before sendMessage returns. A threaded message runs on one new thread, and a
 * counter of such threads lets ExitChecker refuse to exit while any of them is active.
 */
package com.huawei.anykit.core.message;

import com.huawei.anykit.core.util.ExtensionGetter;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each message to every registered IMessageHandler: a threaded message on a thread of its
 * own, any other on the caller's thread.
 */
public final class MessageCenter {

    private static final String HANDLER_POINT = "com.huawei.anykit.core.messageHandler";

    private static MessageCenter instance = new MessageCenter();

    private int runningThreads = 0;

    private MessageCenter() {
    }

    public static MessageCenter getInstance() {
        return instance;
    }

    public void sendMessage(final Message message) {
        final List<IMessageHandler> handlers = new ArrayList<IMessageHandler>();
        // Each send creates fresh handler instances from the contributions, and any created object
        // that is not an IMessageHandler is skipped.
        for (Object handler : new ExtensionGetter().getExtension(HANDLER_POINT, "handler", "class")) {
            if (handler instanceof IMessageHandler) {
                handlers.add((IMessageHandler) handler);
            }
        }
        if (!message.isThreadProcessed()) {
            dispatch(handlers, message);
            return;
        }
        // The counter is raised before the thread starts, so isThreadRunning is already true when
        // sendMessage returns. The finally block lowers it even when a handler throws an Error.
        changeRunning(1);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    dispatch(handlers, message);
                } finally {
                    changeRunning(-1);
                }
            }
        });
        thread.setName(getClass().getName());
        thread.start();
    }

    /**
     * @return true while a threaded message is still being handled
     */
    public synchronized boolean isThreadRunning() {
        return runningThreads > 0;
    }

    private synchronized void changeRunning(int delta) {
        runningThreads += delta;
    }

    /**
     * A RuntimeException from one handler is logged, and the remaining handlers still receive the
     * message.
     */
    private static void dispatch(List<IMessageHandler> handlers, Message message) {
        for (IMessageHandler handler : handlers) {
            try {
                handler.handleMessage(message);
            } catch (RuntimeException e) {
                LogManager.recordLog(LogType.error, e.getMessage(), e);
            }
        }
    }
}
