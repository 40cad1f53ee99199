/*
 * Loads localized message strings from a resource bundle chosen by an identifier, and falls back
 * to the requested key itself when a lookup fails.
 */
package com.huawei.anykit.resource;

import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceManagerEx {

    private ResourceBundle resourceBundle;

    private static final String PREFIX = "messages";

    public ResourceManagerEx(String bundleID) {
        // ResourceBundle.getBundle throws MissingResourceException if no bundle matches the
        // derived base name, so construction fails rather than producing a manager without a
        // bundle.
        resourceBundle = ResourceBundle.getBundle(getBaseNameByBundleID(bundleID));
    }

    public String getString(String key) {
        String value;
        try {
            value = resourceBundle.getString(key);
        } catch (MissingResourceException e1) {
            // A missing key yields the key text itself, so callers get a displayable string
            // instead of an exception, and the miss is logged as a warning.
            value = key;
            LogManager.recordLog(LogType.warn, "The key does not exists.", e1);
        }

        return value;
    }

    /**
     * For example, bundle ID a.b becomes base name a_b/messages.
     */
    private String getBaseNameByBundleID(String bundleID) {
        // substitute dot character to underscore character.
        // the sample of return string, iot_realcan/messages
        return new StringBuilder(bundleID.replace(".", "_")).append("/")
                .append(PREFIX).toString();
    }
}
