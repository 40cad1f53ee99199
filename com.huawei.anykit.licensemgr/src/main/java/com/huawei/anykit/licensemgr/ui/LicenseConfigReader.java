/*
 * Loads license settings from a properties file in the user's working directory, seeding that file
 * from the plugin's bundled copy on first use. The static block first builds the user path. It
 * then calls cfgInit, which creates the folder and copies the bundled file when no user copy
 * exists. Only after that is the user file loaded, so the copy must come before the load.
 * getProperty answers all later lookups from the loaded properties.
 */
package com.huawei.anykit.licensemgr.ui;

import com.huawei.anykit.core.fileoperation.FileOperation;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * 
 * 许可证配置文件读取类. <br>
 * <p>
 * 
 * 许可证配置文件读取类. <br>
 * <p>
 * <BR>
 */
public class LicenseConfigReader {
    private static String cfg_name = "License_config.properties";

    /** property. */
    private static Properties property = new Properties();

    private static final String USER_CONFIG;
    static {
        // Resolves to user.dir/configuration/anykit_config/license/License_config.properties,
        // using the platform separator.
        USER_CONFIG = System.getProperty("user.dir") + File.separatorChar + "configuration"
                + File.separatorChar + "anykit_config" + File.separatorChar
                + "license"  + File.separatorChar + cfg_name;
        cfgInit();
        property = FileOperation.getInformationFile(USER_CONFIG);
    }

    /**
     * getProperty方法. <br>
     * <p>
     * 
     * get指定的property.<br>
     * <p>
     * <BR>
     * 
     * @param key 指定
     * @return key指定的property
     */

    public static String getProperty(String key) {
        // The key is trimmed first, so " KEY " and "KEY" find the same entry; a null key throws
        // NullPointerException.
        return property.getProperty(key.trim());
    }

    private static void cfgInit() {
        String userDir = System.getProperty("user.dir");
        String dir = userDir + File.separatorChar + "configuration" + File.separatorChar
                + "anykit_config" + File.separatorChar + "license" ;
        File rootDir = new File(dir);
        // If the folder is missing and cannot be created, no copy is attempted.
        if (!rootDir.exists() && !rootDir.mkdirs()) {
            return;
        }
        String userConfig = dir + File.separator + cfg_name;
        // An existing user copy is never overwritten, so edits made to it are kept across
        // restarts.
        if (new File(userConfig).exists()) {
            return;
        }
        File exeFile = null;
        File reporterCfg;
        try {
            Bundle bundle = Platform.getBundle("com.huawei.anykit.licensemgr");
            URL cfgFileEntries = bundle.getEntry("/cfg");
            // FileLocator.toFileURL gives a file-system URL for the bundle's /cfg entry, so that
            // entry can be read as a File.
            exeFile = new File(FileLocator.toFileURL(cfgFileEntries).getFile());
            reporterCfg = new File(exeFile.getPath() + File.separator + cfg_name);
        } catch (IOException e) {
            // On an IOException the error is logged and no copy is made.
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            return;
        }
        FileOperation.copyFile(reporterCfg.getPath(), userConfig);
    }
}
