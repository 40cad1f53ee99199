/*
 * Wraps java.io work for the other parts: copying, recursive deletion, reading text or properties,
 * and creating files with their folders and writing text or properties into them. Every public
 * method catches IOException itself, records it through LogManager and reports failure by
 * returning false, an empty string or an empty Properties, so callers test the result instead of
 * catching. copyFile and save call newFile before opening a stream, and each stream is closed in a
 * finally block through closeStream.
 */
package com.huawei.anykit.core.fileoperation;

import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * File helpers shared by the parts. Failures are logged and reported by the return value.
 */
public final class FileOperation {

    /**
     * Used by both loadContent and save, so text written by save reads back unchanged.
     */
    private static final String CHARSET = "UTF-8";

    private FileOperation() {
    }

    /**
     * A null stream is ignored and a failing close is only logged, so finally blocks can pass
     * streams that were never opened.
     */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
        }
    }

    public static boolean copyFile(String source, String target) {
        return copyFile(source, target, false);
    }

    /**
     * @param overwrite false keeps an existing target and reports false
     */
    public static boolean copyFile(String source, String target, boolean overwrite) {
        File to = new File(target);
        // Returns without writing when the source is not a regular file, or when the target exists
        // and overwrite is false. newFile then creates the target and its folders so that
        // FileOutputStream can open it.
        if (!new File(source).isFile() || (to.exists() && !overwrite) || !newFile(target)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            return false;
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    /**
     * Goes depth first because a folder can only be deleted once it is empty. listFiles returns
     * null for a plain file, which ends the recursion. A child that fails to delete is not
     * reported and shows up only in its folder's result.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A path that is already gone also counts as success, so deleting a missing file returns
        // true.
        return file.delete() || !file.exists();
    }

    /**
     * @return the file's properties, empty when it is missing or unreadable
     */
    public static Properties getInformationFile(String path) {
        Properties properties = new Properties();
        if (!isFileExist(path)) {
            return properties;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            properties.load(in);
        } catch (IOException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
        } finally {
            closeStream(in);
        }
        return properties;
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * @return the file's text, "" when it is missing or unreadable
     */
    public static String loadContent(String path) {
        if (!isFileExist(path)) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The buffer is sized from the file length, and the loop runs because one read may
            // return fewer bytes than asked. If the file shrinks, the loop stops at -1 and only
            // the bytes actually read are decoded.
            byte[] content = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < content.length) {
                int n = in.read(content, read, content.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(content, 0, read, CHARSET);
        } catch (IOException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            return "";
        } finally {
            closeStream(in);
        }
    }

    /**
     * Creates the parent folders and the file.
     * @return true when the file exists afterwards
     */
    public static boolean newFile(String path) {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            // createNewFile returns false for an existing path, so an existing regular file still
            // succeeds while an existing folder does not.
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Writes the text into the file, creating it.
     */
    public static boolean save(String content, String path) {
        if (content == null || !newFile(path)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(content.getBytes(CHARSET));
            return true;
        } catch (IOException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            return false;
        } finally {
            closeStream(out);
        }
    }

    public static boolean saveProperties(Properties properties, String path) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try {
            // store writes Latin-1 with everything else escaped
            properties.store(content, null);
            // ISO-8859-1 maps each byte back to exactly one character, so the text handed to save
            // matches the bytes store produced.
            return save(content.toString("ISO-8859-1"), path);
        } catch (IOException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            return false;
        }
    }
}
