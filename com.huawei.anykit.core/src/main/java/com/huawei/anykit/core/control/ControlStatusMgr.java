/*
 * Restyles controls shared by several parts through one eagerly created instance. Its only method
 * recolours the status line by finding the message labels among the children of the status line's
 * control.
 */
package com.huawei.anykit.core.control;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Styles of shared controls.
 */
public final class ControlStatusMgr {

    private static ControlStatusMgr instance = new ControlStatusMgr();

    private ControlStatusMgr() {
    }

    public static ControlStatusMgr getInstance() {
        return instance;
    }

    /**
     * Draws the status line's message text in red and bold.
     */
    public void setStatusStyleRedAndBold(StatusLineManager statusLineManager) {
        Control statusLine = statusLineManager.getControl();
        // A null control fails the instanceof test, so a manager whose control is missing, not a
        // composite, or already disposed is left unchanged and no exception is raised.
        if (!(statusLine instanceof Composite) || statusLine.isDisposed()) {
            return;
        }
        for (Control child : ((Composite) statusLine).getChildren()) {
            if (child instanceof CLabel) {
                child.setForeground(child.getDisplay().getSystemColor(SWT.COLOR_RED));
                child.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            }
        }
    }
}
