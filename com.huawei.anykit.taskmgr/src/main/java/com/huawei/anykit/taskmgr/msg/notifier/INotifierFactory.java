/*
 * Creates a new IMsgNotifier for each caller that asks for one.
 */
package com.huawei.anykit.taskmgr.msg.notifier;

public interface INotifierFactory {
    public IMsgNotifier createNotifier();
}
