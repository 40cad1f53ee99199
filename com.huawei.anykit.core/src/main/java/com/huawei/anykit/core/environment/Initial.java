package com.huawei.anykit.core.environment;

import java.io.File;

/**
 * Prepares the working directory before the window opens.
 */
public final class Initial {

    private Initial() {
    }

    /**
     * Makes the configuration/anykit_config and Data folders the parts write into.
     */
    public static void preProcess() {
        String home = System.getProperty("user.dir");
        new File(home, "configuration" + File.separator + "anykit_config").mkdirs();
        new File(home, "Data").mkdirs();
    }
}
