/*
 * Contract for the logging backend that LogManager loads and calls through the three-argument
 * writeLog.
 */
package com.huawei.anykit.log.logmgr;

public interface WriteLog {

    void writeLog(LogType type, String message);

    void writeLog(LogType type, String message, Exception error);

    /**
     * 获取log文件路径
     * @return log文件路径
     */
    String getLogFilePath();
}
