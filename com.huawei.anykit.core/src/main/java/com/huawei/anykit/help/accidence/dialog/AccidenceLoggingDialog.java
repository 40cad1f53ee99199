package com.huawei.anykit.help.accidence.dialog;

import org.eclipse.jface.window.Window;

/**
 * Keeps the getting-started logging dialog while it is open.
 */
public final class AccidenceLoggingDialog {

    private static Window dialog = null;

    private AccidenceLoggingDialog() {
    }

    /**
     * Closes the dialog it keeps open, if any.
     */
    public static void close() {
        if (dialog != null) {
            dialog.close();
            dialog = null;
        }
    }
}
