package com.huawei.anykit.config.manager;

import com.huawei.anykit.core.fileoperation.FileOperation;

import java.io.File;
import java.util.Properties;

/**
 * System settings from configuration/anykit_config/anykit.properties under the working directory.
 */
public final class AnykitConfig {

    private static final String CONFIG_FILE = System.getProperty("user.dir") + File.separator + "configuration"
            + File.separator + "anykit_config" + File.separator + "anykit.properties";

    private static AnykitConfig instance = new AnykitConfig();

    private Properties properties = FileOperation.getInformationFile(CONFIG_FILE);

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
}
