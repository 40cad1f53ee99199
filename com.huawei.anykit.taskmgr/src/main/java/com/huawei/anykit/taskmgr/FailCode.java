package com.huawei.anykit.taskmgr;

/**
 * Numeric failure codes, of the kind State keeps as failedCode.
 */
public interface FailCode {
    public static final int CONNECT_MULTIHOP_FAILED = 24;

    //the mutihop conflict on conecting.
    public static final int CONNECT_MUTIHOP_CONFLICT = 25;

}
