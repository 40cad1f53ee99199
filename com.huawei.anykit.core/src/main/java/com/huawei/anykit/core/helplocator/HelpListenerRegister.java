package com.huawei.anykit.core.helplocator;

import com.huawei.anykit.config.manager.AnykitConfig;

import java.util.Properties;

/**
 * Finds the help page of a help id, from configuration/anykit_config/helpmapping.properties under
 * the working directory (id=help file path).
 */
public final class HelpListenerRegister {

    private static HelpListenerRegister instance = new HelpListenerRegister();

    private Properties mapping = AnykitConfig.loadConfigFile("helpmapping.properties");

    private HelpListenerRegister() {
    }

    public static HelpListenerRegister getInstance() {
        return instance;
    }

    /**
     * @return the help file path, null when the id is unknown
     */
    public String getHelpFilepath(String helpId) {
        return mapping.getProperty(helpId);
    }
}
