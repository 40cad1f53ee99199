package com.huawei.anykit.core.helplocator;

import com.huawei.anykit.core.fileoperation.FileOperation;

import java.io.File;
import java.util.Properties;

/**
 * Finds the help page of a help id, from configuration/anykit_config/helpmapping.properties under
 * the working directory (id=help file path).
 */
public final class HelpListenerRegister {

    private static final String MAPPING_FILE = System.getProperty("user.dir") + File.separator + "configuration"
            + File.separator + "anykit_config" + File.separator + "helpmapping.properties";

    private static HelpListenerRegister instance = new HelpListenerRegister();

    private Properties mapping = FileOperation.getInformationFile(MAPPING_FILE);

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
