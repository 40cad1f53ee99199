/*
 * Holds the running plug-in instance in a static field between start and stop.
 * getSubConfigFilePath uses that instance to find the bundle's cfg entry as a file path on disk
 * and appends functionConfig.properties to it.
 */
package com.huawei.anykit.rcp;

import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The application bundle's plug-in class.
 */
public class Activator extends AbstractUIPlugin {

    private static final String FUNCTION_CONFIG = "functionConfig.properties";

    private static Activator plugin;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }

    /**
     * @return the shipped function configuration: menu variable = UI item that shows it
     */
    public static String getSubConfigFilePath() throws IOException {
        // Must be called only while the bundle is started, since getDefault is null otherwise.
        // toFileURL gives a file URL even when the bundle is packed.
        return FileLocator.toFileURL(getDefault().getBundle().getEntry("cfg")).getPath() + FUNCTION_CONFIG;
    }
}
