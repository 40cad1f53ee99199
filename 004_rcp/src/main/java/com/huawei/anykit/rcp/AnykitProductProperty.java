package com.huawei.anykit.rcp;

import com.huawei.anykit.core.fileoperation.FileOperation;

import java.io.File;
import java.util.Properties;

/**
 * The product's settings: configuration/anykit_config/product.properties under the working
 * directory.
 */
public final class AnykitProductProperty {

    private static final String PRODUCT_FILE = System.getProperty("user.dir") + File.separator + "configuration"
            + File.separator + "anykit_config" + File.separator + "product.properties";

    private static AnykitProductProperty instance = new AnykitProductProperty();

    private Properties properties = FileOperation.getInformationFile(PRODUCT_FILE);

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
