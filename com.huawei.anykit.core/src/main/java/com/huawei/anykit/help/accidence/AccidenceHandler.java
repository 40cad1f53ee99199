package com.huawei.anykit.help.accidence;

import org.eclipse.jface.window.Window;

/**
 * Keeps the getting-started window while it is open.
 */
public final class AccidenceHandler {

    private static Window window = null;

    private AccidenceHandler() {
    }

    /**
     * Closes the window it keeps open, if any.
     */
    public static void close() {
        if (window != null) {
            window.close();
            window = null;
        }
    }
}
