/*
 * Checks that LogManager.recordLog reaches LogFileWriter once the log bundle's plugin.xml is
 * registered: the file must hold the "[error] disk full" line and the exception's stack trace
 * header.
 */
package com.huawei.anykit.log.logmgr;

import static org.junit.Assert.assertTrue;

import com.huawei.anykit.test.TestPlatform;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class LogManagerTest {

    @Test
    public void recordLogWithExceptionReachesTheRegisteredWriter() throws Exception {
        TestPlatform.install("com.huawei.anykit.log");
        LogManager.recordLog(LogType.error, "disk full", new IllegalStateException("no space"));

        String log = new String(Files.readAllBytes(Paths.get(new LogFileWriter().getLogFilePath())), "UTF-8");
        assertTrue(log.contains("[error] disk full"));
        assertTrue(log.contains("java.lang.IllegalStateException: no space"));
    }
}
