package com.huawei.anykit.core.uiconfig;

import com.huawei.anykit.config.manager.AnykitConfig;

import java.util.Properties;

/**
 * Which UI items are shown, from configuration/anykit_config/uiconfig.properties under the working
 * directory ("item=false" hides an item).
 */
public final class UIConfigMgr {

    private static UIConfigMgr instance = new UIConfigMgr();

    private Properties properties = AnykitConfig.loadConfigFile("uiconfig.properties");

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
