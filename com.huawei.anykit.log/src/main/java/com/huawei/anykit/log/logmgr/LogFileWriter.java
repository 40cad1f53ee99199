/*
 * Appends one line per record to a file path fixed at class load from user.dir: a timestamp, the
 * type in brackets and the message, followed by the exception's stack trace when one is given.
 * Each call opens the file in append mode and closes it again. The method is synchronized on the
 * instance, so records sent through one writer do not interleave.
 */
package com.huawei.anykit.log.logmgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The WriteLog registered on com.huawei.anykit.log.logmgr.writelog: appends each record to
 * log/anykit.log under the working directory.
 */
public class LogFileWriter implements WriteLog {

    private static final String LOG_FILE = System.getProperty("user.dir") + File.separator + "log"
            + File.separator + "anykit.log";

    public void writeLog(LogType type, String message) {
        writeLog(type, message, null);
    }

    public synchronized void writeLog(LogType type, String message, Exception error) {
        File file = new File(LOG_FILE);
        // Creates the log folder on first use; if that fails, FileOutputStream throws and the
        // record is lost.
        file.getParentFile().mkdirs();
        PrintStream out = null;
        try {
            // Opens in append mode with UTF-8 and auto-flush, so earlier records are kept.
            out = new PrintStream(new FileOutputStream(file, true), true, "UTF-8");
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " ["
                    + type.toValue() + "] " + message);
            if (error != null) {
                error.printStackTrace(out);
            }
        } catch (IOException e) {
            // A failure to write goes to standard error and is never thrown to the caller.
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public String getLogFilePath() {
        return LOG_FILE;
    }
}
