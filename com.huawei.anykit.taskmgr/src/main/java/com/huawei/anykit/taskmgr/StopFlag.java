/*
 * Flag a task holds: RUNNING until stop or pause sets STOP or PAUSE.
 */
package com.huawei.anykit.taskmgr;

public enum StopFlag {
    RUNNING, STOP, PAUSE;
}
