/*
 * Runs the product as an Eclipse application, with the licence check made on the same display
 * before the workbench opens. start creates the display and asks LicenseManager whether the
 * current licence permits use. If it does not, start shows the authentication dialog. It then runs
 * the workbench until it closes and maps the workbench's return code to an exit code. stop closes
 * a running workbench through syncExec, so the close happens on the display's thread whichever
 * thread calls stop.
 */
package com.huawei.anykit.rcp;

import com.huawei.anykit.licensemgr.LicenseManager;
import com.huawei.anykit.licensemgr.ui.AuthenticateDialog;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The application: checks the licence, then runs the workbench. Without a valid licence the
 * authentication dialog opens, and cancelling it ends the program.
 */
public class Application implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            LicenseManager licenseManager = LicenseManager.getInstance();
            // A negative result means the current licence does not permit use; zero or above goes
            // straight to the workbench.
            if (licenseManager.hasPermission(licenseManager.getCurrentLicense()) < 0) {
                Shell shell = new Shell(display);
                shell.setBounds(display.getPrimaryMonitor().getBounds());
                Object permitted = new AuthenticateDialog(shell).open();
                shell.dispose();
                // Only Boolean.TRUE goes on. A cancelled dialog, null or any other result exits
                // without opening the workbench, and the finally block still disposes the display.
                if (!Boolean.TRUE.equals(permitted)) {
                    return IApplication.EXIT_OK;
                }
            }
            int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
            // RETURN_RESTART becomes EXIT_RESTART; every other workbench code is a normal exit.
            if (returnCode == PlatformUI.RETURN_RESTART) {
                return IApplication.EXIT_RESTART;
            }
            return IApplication.EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    public void stop() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                // The display may be disposed between the isWorkbenchRunning check and this
                // runnable, and then the close is skipped.
                if (!display.isDisposed()) {
                    workbench.close();
                }
            }
        });
    }

    /**
     * This program has no hidden mode.
     */
    public static boolean isHide() {
        return false;
    }
}
