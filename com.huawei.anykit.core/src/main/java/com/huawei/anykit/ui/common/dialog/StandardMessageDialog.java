/*
 * A JFace MessageDialog under the program's own type. Every constructor argument is passed
 * unchanged to MessageDialog, and CenterMessageDialog builds on it.
 */
package com.huawei.anykit.ui.common.dialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * The program's message dialog.
 */
public class StandardMessageDialog extends MessageDialog {

    public StandardMessageDialog(Shell parentShell, String title, Image titleImage, String message, int imageType,
            String[] buttonLabels, int defaultIndex) {
        super(parentShell, title, titleImage, message, imageType, buttonLabels, defaultIndex);
    }
}
