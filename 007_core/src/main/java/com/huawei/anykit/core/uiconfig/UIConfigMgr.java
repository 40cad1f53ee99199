package com.huawei.anykit.core.uiconfig;

import com.huawei.anykit.core.fileoperation.FileOperation;

import java.io.File;
import java.util.Properties;

/**
 * Which UI items are shown, from configuration/anykit_config/uiconfig.properties under the working
 * directory ("item=false" hides an item).
 */
public final class UIConfigMgr {

    private static final String CONFIG_FILE = System.getProperty("user.dir") + File.separator + "configuration"
            + File.separator + "anykit_config" + File.separator + "uiconfig.properties";

    private static UIConfigMgr instance = new UIConfigMgr();

    private Properties properties = FileOperation.getInformationFile(CONFIG_FILE);

    private UIConfigMgr() {
    }

    public static UIConfigMgr getInstance() {
        return instance;
    }

    /**
     * @return true unless the item is listed as false
     */
    public boolean isShow(String item) {
        return !"false".equalsIgnoreCase(properties.getProperty(item, "true").trim());
    }
}
