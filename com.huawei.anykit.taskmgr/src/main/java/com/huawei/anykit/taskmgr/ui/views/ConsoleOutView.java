/*
 * Base of the console views. A subclass connects the view to its console through setOnConsole:
 * with the view once its text widget exists, and with null when the view is disposed. All three
 * output methods go through show, which posts the change to the display thread with asyncExec, so
 * a caller on a task thread does not wait for the UI.
 */
package com.huawei.anykit.taskmgr.ui.views;

import com.huawei.anykit.taskmgr.IConsoleView;
import com.huawei.anykit.taskmgr.taskinfo.TaskInfoFace;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * A read-only text view that shows a console's output; RED text is drawn in red. Output may come
 * from any thread.
 */
public abstract class ConsoleOutView extends ViewPart implements IConsoleView {

    private StyledText text;

    /**
     * Sets this view on its console, or takes it off with null.
     */
    protected abstract void setOnConsole(IConsoleView view);

    @Override
    public void createPartControl(Composite parent) {
        text = new StyledText(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        // Connected only after the text widget exists, because output may arrive as soon as the
        // console knows the view.
        setOnConsole(this);
    }

    @Override
    public void setFocus() {
        text.setFocus();
    }

    @Override
    public void dispose() {
        // Disconnected first, so the console stops sending output to a view whose widget is going
        // away.
        setOnConsole(null);
        super.dispose();
    }

    public void outText(final String content) {
        show(content, null, true);
    }

    public void appendText(String content) {
        show(content, null, false);
    }

    public void appendText(String content, TaskInfoFace taskInfo) {
        show(content, taskInfo, false);
    }

    private void show(final String content, final TaskInfoFace face, final boolean replace) {
        // Output that arrives before createPartControl or after disposal is dropped.
        if (text == null || text.isDisposed()) {
            return;
        }
        text.getDisplay().asyncExec(new Runnable() {
            public void run() {
                // Checked again because the widget may be disposed between posting the runnable
                // and running it.
                if (text.isDisposed()) {
                    return;
                }
                if (replace) {
                    text.setText("");
                }
                // The style range starts at the old end of the text. For example, appending "abc"
                // to 10 characters colours characters 10 to 12.
                int start = text.getCharCount();
                text.append(content);
                if (face == TaskInfoFace.RED) {
                    text.setStyleRange(new StyleRange(start, content.length(),
                            text.getDisplay().getSystemColor(SWT.COLOR_RED), null));
                }
                // Scrolls to the last line so that new output stays visible.
                text.setTopIndex(text.getLineCount() - 1);
            }
        });
    }
}
