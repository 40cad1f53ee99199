/*
 * Five log levels, each mapping through its index to a lowercase name.
 */
package com.huawei.anykit.log.logmgr;

/**
 * 日志的枚举
 */
public enum LogType {
    debug(0), info(1), warn(2), error(3), fatal(4);

    /**
     * Indexes 0 to 4 line up with these names.
     */
    private final String[] types = { "debug", "info", "warn", "error", "fatal" };

    private final int index;

    LogType(int index) {

        this.index = index;
    }

    /**
     * @return string
     */
    public String toValue() {
        return types[this.index];
    }
}
