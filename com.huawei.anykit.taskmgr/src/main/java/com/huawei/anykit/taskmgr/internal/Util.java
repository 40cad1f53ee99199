/*
 * Collects helper routines: reading contributions from the Eclipse extension registry, formatting
 * the current time, and turning an exception's stack frames into indented text.
 */
package com.huawei.anykit.taskmgr.internal;

import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * 工具类
 */
public class Util {

    private static final String TIME_FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * 获取扩展点对象
     * 
     * @param extensionID 扩展点ID
     * @param extensionName 扩展点名称
     * @param attribute 扩展点属性名称
     * @param isExecutal 扩展点属性类型：Executable/普通对象
     * @return List<Object> 扩展对象集合
     */
    public static List<Object> getExtension(String extensionID, String extensionName,
            String attribute, boolean isExecutal) {
        
        List<Object> extensionClasses = new ArrayList<Object>();

        try {
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IExtensionPoint extensionPoint = registry
                    .getExtensionPoint(extensionID);
            IExtension[] extensions = extensionPoint.getExtensions();

            // 执行所有扩展,不需要校验是否为空,为空会有异常
            for (int i = 0; i < extensions.length; i++) {

                IConfigurationElement[] element = extensions[i]
                        .getConfigurationElements();
                if (null != element) {
                    IConfigurationElement configElement = null;
                    for (int j = 0; j < element.length; j++) {
                        // Per extension, only the first configuration element with the wanted name
                        // counts; extensions without one add nothing.
                        if (element[j].getName().equals(extensionName)) {
                            configElement = element[j];
                            break;
                        }
                    }
                    
                    if (configElement != null) {
                        if (isExecutal) {
                            // Instantiates the class named in the attribute, so each call yields
                            // new objects.
                            Object executabl = configElement.createExecutableExtension(attribute);
                            extensionClasses.add(executabl);
                        } else {
                            // The attribute's raw string is added as is, and it is null when the
                            // element lacks the attribute.
                            Object obj = configElement.getAttribute(attribute);
                            extensionClasses.add(obj);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // A failure, a missing extension point among them, is logged and keeps the entries
            // collected so far.
            LogManager.recordLog(LogType.error, e.getMessage(), e);
        }

        return extensionClasses;
    }
    
    public static String getCurrentTime() {
        // A new formatter is made per call, so no SimpleDateFormat instance is shared between
        // threads; the output is 19 characters in the yyyy-MM-dd HH:mm:ss layout.
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT_DATE_TIME);
        Date date = new Date();
        return format.format(date);
    }
    
    public static StringBuffer getStackTraceInfo(Exception e, String prefixInfo) {
        if (e == null) {
            // With no exception, only the prefix is returned, without a line separator.
            return new StringBuffer(prefixInfo);
        }
        
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefixInfo).append(System.getProperty("line.separator"));
        
        StackTraceElement[] stackTrace = e.getStackTrace();
        // Each frame goes on its own line behind two tabs, and the exception's message and cause
        // are not included; two frames give three lines in all.
        for (int index = 0, len = stackTrace.length; index < len; ++index) {
            buffer.append("\t\t").append(stackTrace[index]).append(System.getProperty("line.separator"));
        }
        
        return buffer;
    }
}
