package com.huawei.anykit.config.manager;

import com.huawei.anykit.core.fileoperation.FileOperation;

import java.io.File;
import java.util.Properties;

/**
 * System settings from configuration/anykit_config/anykit.properties under the working directory.
 */
public final class AnykitConfig {

    private static AnykitConfig instance = new AnykitConfig();

    private Properties properties = loadConfigFile("anykit.properties");

    private AnykitConfig() {
    }

    public static AnykitConfig getInstance() {
        return instance;
    }

    /**
     * @return the value, or null when the key is not set
     */
    public String getConfig(String key) {
        return properties.getProperty(key);
    }

    /**
     * @return the settings of configuration/anykit_config/fileName under the working directory,
     *         empty when the file is missing
     */
    public static Properties loadConfigFile(String fileName) {
        return FileOperation.getInformationFile(System.getProperty("user.dir") + File.separator + "configuration"
                + File.separator + "anykit_config" + File.separator + fileName);
    }
}
