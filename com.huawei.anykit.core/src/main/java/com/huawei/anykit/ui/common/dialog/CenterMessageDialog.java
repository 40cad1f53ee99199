/*
 * Opens a StandardMessageDialog over the middle of its parent shell; without a parent it keeps the
 * base placement.
 */
package com.huawei.anykit.ui.common.dialog;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog centred on its parent shell.
 */
public class CenterMessageDialog extends StandardMessageDialog {

    public CenterMessageDialog(Shell parentShell, String title, Image titleImage, String message, int imageType,
            String[] buttonLabels, int defaultIndex) {
        super(parentShell, title, titleImage, message, imageType, buttonLabels, defaultIndex);
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        Shell parent = getParentShell();
        if (parent == null) {
            return super.getInitialLocation(initialSize);
        }
        Rectangle bounds = parent.getBounds();
        // Offsets the dialog by half the size difference. A parent of 800x600 at (100, 50) with a
        // dialog of 400x200 gives (300, 250). A dialog larger than its parent starts left of or
        // above the parent.
        return new Point(bounds.x + (bounds.width - initialSize.x) / 2, bounds.y + (bounds.height - initialSize.y) / 2);
    }
}
