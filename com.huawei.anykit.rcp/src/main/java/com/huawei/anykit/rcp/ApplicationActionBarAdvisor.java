package com.huawei.anykit.rcp;

import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The window's action bars; the status line is the window advisor's.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    /**
     * Help asked for on the main window shows the help home page.
     */
    public void registerHelp() {
        getActionBarConfigurer().getWindowConfigurer().getWindow().getShell().addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent e) {
                PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(Constants.HELPHOME);
            }
        });
    }
}
