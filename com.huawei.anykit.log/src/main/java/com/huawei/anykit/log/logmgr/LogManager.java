/*
 * Routes log calls to one WriteLog implementation that is found lazily through the Eclipse
 * extension registry. The three-argument recordLog calls initLog, which asks getExtension to
 * instantiate the class attribute of each contributed logwrite element, keeps the first result if
 * it is a WriteLog, and caches it in a static field. recordParam and recordReturn build message
 * text and pass it to the two-argument recordLog. If no writer is found, the field stays null, so
 * the registry lookup runs again on each later call.
 */
package com.huawei.anykit.log.logmgr;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * log日志
 * 
 */
public class LogManager {

    private static final String ELEMENTNAME = "logwrite";

    private static final String ATTRIBUTENAME = "class";

    /**
     * Shared cached writer that stays null until an extension yields a WriteLog; only synchronized
     * recordLog reaches initLog, which sets it.
     */
    private static WriteLog log = null;

    private LogManager() {

    }

    /**
     * 输出日志（当前不输出任何内容）
     * @param type  日志类型
     * @param message 日志描述
     */
    public static synchronized void recordLog(LogType type, String message) {
    }

    /**
     * 输出日志
     * @param type 日志类型
     * @param message 日志描述
     * @param e 异常信息
     */
    public static synchronized void recordLog(LogType type, String message, Exception e) {
        // Must run before the null check so that the first call can load the writer.
        initLog();
        if (log != null) {
            log.writeLog(type, message, e);
        }
    }

    /**
     * 输出方法参数
     * @param type 日志类型
     * @param params 入参信息
     */
    public static void recordParam(LogType type, Object... params) {
        StringBuffer buffer = new StringBuffer(LogInfo.LOG_PARAM);
        if (params != null) {
            buffer.append("{");
            for (int i = 0; i < params.length; i++) {
                // Example: params ("a", null, 3) yields "parameter is:
                // {String[a],null[null],Integer[3],}", with the trailing comma kept; a null array
                // logs only the prefix.
                String typeName = params[i] == null ? "null" : params[i].getClass().getSimpleName();
                buffer.append(typeName).append("[").append(params[i]).append("],");
            }
            buffer.append("}");
        }
        recordLog(type, buffer.toString());
    }

    /**
     * 输出返回值
     * @param type 日志类型
     * @param object 返回结果
     */
    public static void recordReturn(LogType type, Object object) {
        // String concatenation renders a null object as "return: null".
        recordLog(type, LogInfo.LOG_RETURN + object);
    }

    private static void initLog() {
        if (log == null) {
            // Passing true makes each match an instantiated object rather than the attribute text.
            List<Object> writers = getExtension("com.huawei.anykit.log.logmgr.writelog", ELEMENTNAME, ATTRIBUTENAME,
                    true);
            if (writers == null || writers.isEmpty()) {
                return;
            }

            // Only the first writer is used, in the order the registry returns the extensions.
            Object object = writers.get(0);
            if (!(object instanceof WriteLog)) {
                return;
            }
            log = (WriteLog) object;
        }

    }

    private static List<Object> getExtension(String extensionPointId, String elementName, String attributeName, boolean isExecutable) {
        try {
            List<Object> resultList = new ArrayList<Object>();
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            if (registry == null) {
                return resultList;
            }
            IExtensionPoint extensionPoint = registry.getExtensionPoint(extensionPointId);
            if (extensionPoint == null) {
                return resultList;
            }
            IExtension[] extensions = extensionPoint.getExtensions();
            for (int i = 0; i < extensions.length; i++) {
                IConfigurationElement[] configurElement = extensions[i].getConfigurationElements();
                if (configurElement == null) {
                    continue;
                }
                IConfigurationElement element = null;
                // Each extension contributes at most one element, the first one whose name
                // matches.
                for (int j = 0; j < configurElement.length; j++) {
                    if (configurElement[j].getName().equals(elementName)) {
                        element = configurElement[j];
                        break;
                    }
                }
                if (element != null) {
                    if (isExecutable) {
                        Object object = element.createExecutableExtension(attributeName);
                        resultList.add(object);
                    } else {
                        resultList.add(element.getAttribute(attributeName));
                    }
                }
            }
            return resultList;
        } catch (CoreException e) {
            return new ArrayList<Object>();
        }
    }
}
