package com.huawei.anykit.core.message;

/**
 * Registered on com.huawei.anykit.core.messageHandler (element handler, attribute class); receives
 * every message sent through MessageCenter.
 */
public interface IMessageHandler {

    void handleMessage(Message message);
}
