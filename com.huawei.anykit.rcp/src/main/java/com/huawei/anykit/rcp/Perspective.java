/*
 * Lays out the initial perspective with the editor area hidden, and publishes the layout on the
 * default Display under the key "layout". The layout is fixed when a status file under the working
 * directory's configuration folder reads true.
 */
package com.huawei.anykit.rcp;

import com.huawei.anykit.core.fileoperation.FileOperation;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory
{

    @Override
    public void createInitialLayout(IPageLayout layout)
    {
        Display.getDefault().setData("layout", layout);
        // read perspective Lock status from localFile
        String exePath = System.getProperty("user.dir") 
                + File.separator + "configuration" + File.separator
                + "anykit_config" + File.separator
                + "perspectivestatus.txt";
        // Only the text true, ignoring case and surrounding whitespace, locks the layout; any
        // other content leaves it movable.
        boolean lockStatus = FileOperation.loadContent(exePath).trim()
                .equalsIgnoreCase("true");
        if (lockStatus)
        {
            layout.setFixed(true);
        }
        else
        {
            layout.setFixed(false);
        }
        layout.setEditorAreaVisible(false);
    }

}
