/*
 * Carries one event through MessageCenter. The source and operation type are fixed at
 * construction, while the optional subtype, data, title and the two flags are set afterwards by
 * the sender. Handlers filter on source and operation type and cast the data to the type they
 * expect. threadProcessed decides whether MessageCenter dispatches the message on a new thread.
 */
package com.huawei.anykit.core.message;

/**
 * A message sent through MessageCenter: where it comes from, what happened, and its data.
 */
public class Message {

    public enum Source_Type {
        PLATFORM, DATABASE, PROJECT, TASK
    }

    public enum Op_Type {
        POST_WINDOW_OPEN, DB_UPGRADE, OPEN, CHANGE
    }

    public enum Op_SubType {
        OPEN_EXIST
    }

    private final Source_Type sourceType;

    private final Op_Type operationType;

    /**
     * Stays null unless a sender sets it.
     */
    private Op_SubType subOperationType;

    /**
     * The payload's type depends on the operation. For example, a DATABASE/DB_UPGRADE message
     * carries a DBUpgradeData, and the handler writes its result back into that object.
     */
    private Object data;

    private String messageTitle;

    private boolean longTimeOperation;

    /** Handled on a thread of its own when true, else on the sender's thread. */
    private boolean threadProcessed;

    public Message(Source_Type sourceType, Op_Type operationType) {
        this.sourceType = sourceType;
        this.operationType = operationType;
    }

    public Source_Type getSourceType() {
        return sourceType;
    }

    public Op_Type getOperationType() {
        return operationType;
    }

    public Op_SubType getSubOperationType() {
        return subOperationType;
    }

    public void setSubOperationType(Op_SubType subOperationType) {
        this.subOperationType = subOperationType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public boolean isLongTimeOperation() {
        return longTimeOperation;
    }

    public void setLongTimeOperation(boolean longTimeOperation) {
        this.longTimeOperation = longTimeOperation;
    }

    public boolean isThreadProcessed() {
        return threadProcessed;
    }

    public void setThreadProcessed(boolean threadProcessed) {
        this.threadProcessed = threadProcessed;
    }
}
