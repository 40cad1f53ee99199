/*
 * Draws a progress bar and a status line on top of the startup splash image. init reads optional
 * rectangles and a hex foreground color from the product properties and falls back to fixed
 * defaults. It then builds the progress monitor and picks a status message from the default
 * locale. The nested AbsolutePositionProgressMonitorPart places its bar and label at absolute
 * bounds and routes each UI update through updateUI, which runs the work directly on the display
 * thread or posts it there asynchronously. The foreground color is created by this handler and
 * disposed in dispose.
 */
package com.huawei.anykit.rcp.splashHandlers;

import java.util.Locale;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.StartupThreading;
import org.eclipse.ui.splash.AbstractSplashHandler;

@SuppressWarnings( { "restriction", "cast" })
public class InteractiveSplashHandler extends AbstractSplashHandler
{
    // Default layout in splash-shell pixels: the progress bar sits at (5, 232) and the message at
    // (7, 212), both 472 wide and 15 high, used when the product defines no rectangle.
    private static final int PROGRESS_X = 5;

    private static final int PROGRESS_Y = 232;

    private static final int RECT_WIDTH = 472;

    private static final int RECT_HEIGHT = 15;

    private static final int MESSAGE_X = 7;

    private static final int MESSAGE_Y = 212;

    // Fallback color value 0xff, which the masks below split into red 0, green 0, blue 255.
    private static final int DEFAULT_COLOR = 0xff;

    private static final int RED_MASK = 0xff0000;

    private static final int GREEN_MASK = 0x00ff00;

    private static final int BLUE_MASK = 0x0000ff;

    // RADIX16 and RADIX8 serve both as the parse radix and as the shift counts that move the red
    // and green bytes down.
    private static final int RADIX16 = 16;

    private static final int RADIX8 = 8;

    private Color foreground = null;

    private AbsolutePositionProgressMonitorPart monitor;

    private Rectangle messageRect;

    private Rectangle progressRect;

    // Shown by every subTask call in place of the name passed in; initLanguageInfo replaces it
    // after the monitor is built.
    private String message = "Initializing...";

    @Override
    public void init(Shell splash)
    {
        super.init(splash);
        String progressRectString = null;
        String messageRectString = null;
        String foregroundColorString = null;

        IProduct product = Platform.getProduct();
        if (product != null)
        {
            progressRectString = product.getProperty("startupProgressRect"); //$NON-NLS-1$
            messageRectString = product.getProperty("startupMessageRect"); //$NON-NLS-1$
            foregroundColorString = product
                    .getProperty("startupForegroundColor"); //$NON-NLS-1$
        }
        final Rectangle defaultProgressRect = new Rectangle(PROGRESS_X,
                PROGRESS_Y, RECT_WIDTH, RECT_HEIGHT);
        // StringConverter.asRectangle returns the default when the property is absent or cannot be
        // parsed, so after init both rectangles are set.
        setProgressRect(StringConverter.asRectangle(progressRectString,
                defaultProgressRect));
        final Rectangle defaultMessageRect = new Rectangle(MESSAGE_X,
                MESSAGE_Y, RECT_WIDTH, RECT_HEIGHT);
        setMessageRect(StringConverter.asRectangle(messageRectString,
                defaultMessageRect));

        int foregroundColorInteger;
        try
        {
            // A missing property makes parseInt throw, as does any non-hex text, and the catch
            // then falls back to DEFAULT_COLOR.
            foregroundColorInteger = Integer.parseInt(foregroundColorString,
                    RADIX16);
        }
        catch (Exception ex2)
        {
            foregroundColorInteger = DEFAULT_COLOR;
        }
        // Splits the packed value into bytes. For example, ff8000 parses to 0xff8000, which gives
        // red (0xff0000 >> 16) 255, green (0x008000 >> 8) 128 and blue 0.
        setForeground(new RGB((foregroundColorInteger & RED_MASK) >> RADIX16,
                (foregroundColorInteger & GREEN_MASK) >> RADIX8,
                foregroundColorInteger & BLUE_MASK));
        // The color must be set before getContent builds the monitor, because setForeground
        // ignores calls once the monitor exists and the monitor copies the color into its label
        // only when it is created.
        getContent();
        initLanguageInfo();
    }

    private void initLanguageInfo()
    {
        Locale locale = Locale.getDefault();
        // Any default language whose code contains the Chinese language code selects the
        // Chinese-locale message; every other locale keeps the English text.
        if (locale.getLanguage().indexOf(Locale.CHINESE.getLanguage()) != -1)
        {
            message = "\u6b63\u5728\u521d\u59cb\u5316...";
        }
        else
        {
            message = "Initializing...";
        }
    }

    // Built lazily on the first call and cached, so later calls return the same part. A Composite
    // covering the whole splash hosts it, and a null rectangle hides its widget instead of placing
    // it.
    public IProgressMonitor getBundleProgressMonitor()
    {
        if (monitor == null)
        {
            Composite parent = new Composite(getSplash(),
                    Window.getDefaultOrientation());
            Point splashSize = getSplash().getSize();
            parent.setBounds(new Rectangle(0, 0, splashSize.x, splashSize.y));
            monitor = new AbsolutePositionProgressMonitorPart(parent);
            monitor.setSize(splashSize);

            if (progressRect != null)
            {
                monitor.getProgressIndicator().setBounds(progressRect);
            }
            else
            {
                monitor.getProgressIndicator().setVisible(false);
            }
            if (messageRect != null)
            {
                monitor.getProgressText().setBounds(messageRect);
            }
            else
            {
                monitor.getProgressText().setVisible(false);
            }
            if (foreground != null)
            {
                monitor.getProgressText().setForeground(foreground);
            }
            // Forcing the inherited background and copying the shell's background image lets the
            // splash picture show behind the bar and the text.
            monitor.setBackgroundMode(SWT.INHERIT_FORCE);

            monitor.setBackgroundImage(getSplash().getShell()
                    .getBackgroundImage());
        }
        return monitor;
    }

    private void updateUI(final Runnable runnable)
    {
        Shell s = getSplash();
        // Updates that arrive after the splash shell is gone or disposed are dropped silently.
        if (s == null || s.isDisposed())
        {
            return;
        }
        Display display = s.getDisplay();

        // in case we are called from a non-UI thread
        if (Thread.currentThread() == display.getThread())
        {
            runnable.run();
        }
        else
        {
            // Off the display thread, the work is queued with asyncExec as a startup runnable, so
            // the caller does not wait for it to run.
            display.asyncExec(new StartupThreading.StartupRunnable()
            {
                public void runWithException()
                {
                    runnable.run();
                }
            });
        }
    }

    public void dispose()
    {
        super.dispose();

        // The color was created by setForeground, so this handler releases it.
        if (foreground != null)
        {
            foreground.dispose();
        }
    }

    protected void setForeground(RGB foregroundColor)
    {
        // ignore if the progress monitor is already cached
        if (monitor != null)
        {
            return;
        }
        // A previous color is disposed before it is replaced, so repeated calls do not leave an
        // SWT color allocated.
        if (foreground != null)
        {
            foreground.dispose();
        }
        foreground = new Color(getSplash().getShell().getDisplay(),
                foregroundColor);
    }

    protected Color getForeground()
    {
        return foreground;
    }

    protected void setMessageRect(Rectangle rect)
    {
        messageRect = rect;
    }

    protected void setProgressRect(Rectangle rect)
    {
        progressRect = rect;
    }

    // init calls this for its side effect of creating the monitor; the cast holds because the
    // monitor part is a Composite.
    protected Composite getContent()
    {
        return (Composite) getBundleProgressMonitor();
    }

    class AbsolutePositionProgressMonitorPart extends ProgressMonitorPart
    {
        /**
         * 
         * Constructor.
         * 
         * @param parent
         *            The parent
         */
        public AbsolutePositionProgressMonitorPart(Composite parent)
        {
            super(parent, null);

            // With no layout manager, the bounds that getBundleProgressMonitor sets on the bar and
            // the label stay where they were placed.
            setLayout(null);
        }

        /**
         * Gets the progress indicator.
         * 
         * @return the progress indicator.
         */
        public ProgressIndicator getProgressIndicator()
        {
            return fProgressIndicator;
        }

        /**
         * Gets the progress text.
         * 
         * @return the progress text.
         */
        public Label getProgressText()
        {
            return fLabel;
        }

        public void beginTask(final String name, final int totalWork)
        {
            updateUI(new Runnable()
            {
                public void run()
                {
                    // Each queued runnable re-checks disposal because it may run after the splash
                    // has closed.
                    if (isDisposed())
                    {
                        return;
                    }
                    AbsolutePositionProgressMonitorPart.super.beginTask(name,
                            totalWork);
                }
            });
        }

        public void subTask(String name)
        {
            // The incoming name is dropped and the handler's localized message is used instead;
            // updateLabel then refreshes the label through updateUI.
            fSubTaskName = message;
            updateLabel();
        }

        public void done()
        {
            updateUI(new Runnable()
            {
                public void run()
                {
                    if (isDisposed())
                    {
                        return;
                    }
                    AbsolutePositionProgressMonitorPart.super.done();
                }
            });
        }

        public void internalWorked(final double work)
        {
            updateUI(new Runnable()
            {
                public void run()
                {
                    if (isDisposed())
                    {
                        return;
                    }
                    AbsolutePositionProgressMonitorPart.super
                            .internalWorked(work);
                }
            });
        }

        public void setFont(final Font font)
        {
            updateUI(new Runnable()
            {
                public void run()
                {
                    if (isDisposed())
                    {
                        return;
                    }
                    AbsolutePositionProgressMonitorPart.super.setFont(font);
                }
            });
        }

        protected void updateLabel()
        {
            updateUI(new Runnable()
            {
                public void run()
                {
                    if (isDisposed())
                    {
                        return;
                    }
                    AbsolutePositionProgressMonitorPart.super.updateLabel();
                }
            });
        }
    }
}
