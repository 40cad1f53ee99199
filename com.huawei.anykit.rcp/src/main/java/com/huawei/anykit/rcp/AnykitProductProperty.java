package com.huawei.anykit.rcp;

import com.huawei.anykit.config.manager.AnykitConfig;

import java.util.Properties;

/**
 * The product's settings: configuration/anykit_config/product.properties under the working
 * directory.
 */
public final class AnykitProductProperty {

    private static AnykitProductProperty instance = new AnykitProductProperty();

    private Properties properties = AnykitConfig.loadConfigFile("product.properties");

    private AnykitProductProperty() {
    }

    public static AnykitProductProperty getInstance() {
        return instance;
    }

    /**
     * @return the value, or null when the key is not set
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
