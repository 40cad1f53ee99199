/*
 * Main workbench window lifecycle for the application, driven by the Eclipse workbench calling its
 * hooks in order. preWindowOpen sets menu visibility variables in ChangeVariableProvider from
 * bundled and on-disk configuration and the current license. postWindowCreate may show a
 * remaining-license-days notice, then sizes and titles the shell. postWindowOpen starts UI
 * bundles, decides the output views and perspective reset from small files under
 * configuration/anykit_config, refreshes commands, asks for the project to open and fills the
 * status line. preWindowShellClose confirms and checks the exit, and after a license change
 * deletes saved UI state; postWindowClose rewrites a language path in workbench.xml, and
 * hasInstance holds a workspace lock file.
 */
package com.huawei.anykit.rcp;

import com.huawei.anykit.core.control.ControlStatusMgr;
import com.huawei.anykit.core.environment.Initial;
import com.huawei.anykit.core.exitaction.ExitChecker;
import com.huawei.anykit.core.fileoperation.FileOperation;
import com.huawei.anykit.core.language.Language;
import com.huawei.anykit.core.menu.ChangeVariableProvider;
import com.huawei.anykit.core.message.Message;
import com.huawei.anykit.core.message.MessageCenter;
import com.huawei.anykit.core.uiconfig.UIConfigMgr;
import com.huawei.anykit.help.accidence.AccidenceHandler;
import com.huawei.anykit.help.accidence.dialog.AccidenceLoggingDialog;
import com.huawei.anykit.licensemgr.License;
import com.huawei.anykit.licensemgr.LicenseManager;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;
import com.huawei.anykit.ui.common.dialog.CenterMessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Properties;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.commands.ICommandService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    /**
     * Halving divisor used to find centres and to offset a width or height so a rectangle sits
     * centred on a point.
     */
    private static final int DIVIDED = 2;
    /**
     * Size of the invisible owner shell built for the license notice in postWindowCreate;
     * SHELL_HEIGHT is its height.
     */
    private static final int SHELL_WIDTH = 410;
    private static final int SHELL_HEIGHT = 310;
    /**
     * Milliseconds the calling thread sleeps before the license notice is shown.
     */
    private static final int SLEEP_TIME = 1200;
    /**
     * Holds the active perspective id, written when an exit is approved and deleted after a
     * license change; like the other paths here it is built from user.dir, so it follows the
     * working directory.
     */
    private static final String PERSPECTIVETXTPATH = new StringBuilder(System.getProperty("user.dir")).append(File.separatorChar)
            .append("configuration").append(File.separatorChar)
            .append("anykit_config").append(File.separatorChar)
            .append("perspective.txt").toString();
    /**
     * Receives "true" or "false" in postWindowOpen depending on whether the task output console is
     * in the page, is overwritten with "true" by initOutputView when it reopens that view, and is
     * deleted after a license change.
     */
    private static final String OPENCONSOLETXTPATH = new StringBuilder(System.getProperty("user.dir")).append(File.separatorChar)
            .append("configuration").append(File.separatorChar)
            .append("anykit_config").append(File.separatorChar)
            .append("openConsole.txt").toString();
    /**
     * Visibility values handed to ChangeVariableProvider; NOSHOW below is the hidden counterpart.
     */
    private static final String SHOW = "show";
    private static final String NOSHOW = "noshow";
    /**
     * Prefix that initialMenu puts in front of the value of any menu key the license forbids, e.g.
     * a value "show" becomes "Noshow".
     */
    private static final String NOVALUE = "No";
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    
    /**
     * Stays true until an exit is approved in preWindowShellClose; postWindowCreate shows the
     * license notice only while it is true.
     */
    private boolean canSuspend = true;
    /**
     * Created on the first close attempt and reused afterwards, so getReason reports the outcome
     * of the latest canExit call.
     */
    private ExitChecker exitChecker;
    /**
     * Set by createActionBarAdvisor, which the workbench calls before postWindowCreate;
     * postWindowCreate dereferences it to register help.
     */
    private ApplicationActionBarAdvisor advisor;
    /**
     * Set by hasInstance; a non-null value means the lock was taken and the underlying file is
     * deliberately left open.
     */
    private FileLock fileLock = null;

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        advisor = new ApplicationActionBarAdvisor(configurer);
        return advisor;
    }

    /**
     * Runs after the shell exists but before it is shown: optional license notice first, then the
     * main shell is sized to two thirds of the primary monitor, given an icon and given its title.
     */
    public void postWindowCreate() {
        advisor.registerHelp();
        // The license notice is skipped entirely when the application runs hidden.
        if (!Application.isHide()) {
            License license = LicenseManager.getInstance().getCurrentLicense();
            int licenseType = license.getLicensePermission();
            // Any positive permission value triggers the notice; zero or negative means no notice.
            if (licenseType > 0 && canSuspend) {
                String st = Language.getWords("residualday");
                String residual_day = new StringBuilder().append(license.getResidualDay()).toString();
                if (1 == licenseType) {
                    residual_day = new StringBuilder().append(license.getResidualDay()).toString();
                }
                // The localised "residualday" text is a format pattern whose placeholder receives
                // the residual day count as a string.
                String message = String.format(st, residual_day);
                try {
                	Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e2) {
                	LogManager.recordLog(LogType.error, e2.getMessage(), e2);
                }
    
                // The notice is owned by a new shell centred on the first open shell; e.g. a first
                // shell at (0, 0) sized 1280x720 gives a centre (640, 360) and an owner at (435,
                // 205) sized 410x310. With no shells open nothing is shown.
                Shell[] shells = PlatformUI.getWorkbench().getDisplay().getShells();
                if (shells.length > 0) {
                    Rectangle shellBounds = shells[0].getBounds();
                    int x_mid = shellBounds.x + shellBounds.width / DIVIDED;
                    int y_mid = shellBounds.y + shellBounds.height / DIVIDED;
                    Shell shell = new Shell(shells[0]);
                    shell.setBounds(x_mid - SHELL_WIDTH / DIVIDED, y_mid - SHELL_HEIGHT / DIVIDED, SHELL_WIDTH, SHELL_HEIGHT);
    
                    MessageDialog message_error = new MessageDialog(shell, Language.getWords("Mind"), null, message,
                            MessageDialog.INFORMATION, new String[] { Language.getWords("Confirm") }, 0);
                    // Window.setDefaultImage is static in JFace, so clearing it affects every
                    // window created afterwards, not just this dialog.
                    Window.setDefaultImage(null);
                    message_error.open();
                }
            }
        }
        Window.setDefaultImage(null);

        Shell shell = getWindowConfigurer().getWindow().getShell();
        Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
        int w = bounds.width;
        int h = bounds.height;
        // Centre point of the primary monitor, used with half the form size to place the window.
        int formX = w / DIVIDED;
        int formY = h / DIVIDED;
        // Two thirds of the monitor each way, centred: on a 1920x1080 monitor the window is
        // 1280x720 at (320, 180).
        int formWidth = w * 2 / 3;
        int formHeight = h * 2 / 3;
        int x = formX - formWidth / DIVIDED;
        int y = formY - formHeight / DIVIDED;
        Rectangle newbounds = new Rectangle(x, y, formWidth, formHeight);
        shell.setBounds(newbounds);
        // The icon is loaded only when the file exists; otherwise the shell is explicitly left
        // without one.
        File fp = new File(Constants.IMAGEPATH);
        if (fp.exists()) {
            shell.setImage(new Image(shell.getDisplay(), Constants.IMAGEPATH));
        } else {
            shell.setImage(null);
        }
        // Shell text comes from Constants.TITLE, independent of the configurer title defaulted in
        // preWindowOpen.
        shell.setText(Constants.TITLE);
    }

    /**
     * Runs once the window is visible; the order below matters because the console flag saved to
     * OPENCONSOLETXTPATH may be overwritten by initOutputView right after it is written.
     */
    public void postWindowOpen() {
        startBundle();
        // preWindowShellClose reads this configurer back from the shell data to turn off workbench
        // save-and-restore after a license change.
        getWindowConfigurer().getWindow().getShell().setData("IWorkbenchWindowConfigurer", getWindowConfigurer());
        String consoleOpen = FALSE;
        Window.setDefaultImage(null);
        // Uses the first window and its first page, so at least one of each must exist here.
        IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
        IWorkbenchPage[] workbenchPages = workbenchWindows[0].getPages();
        IWorkbenchPage activePage = workbenchPages[0];
        // If the task output view is already part of the page, the console is recorded as open.
        IViewPart findView = activePage.findView("com.huawei.anykit.taskmgr.ui.views.TaskOutView");
        if (null != findView) {
            consoleOpen = TRUE;
        }
        // isResetPerspective also stores the new settings, so a reset happens once per change of
        // the configuration files; after a reset the console counts as open.
        if (isResetPerspective()) {
            activePage.resetPerspective();
            consoleOpen = TRUE;
        }
        FileOperation.save(consoleOpen, OPENCONSOLETXTPATH);
        initOutputView(activePage);
        initWarningOutputView(activePage);

        updateMenuState();
        openProject();
        
        fillStatusLine();
    }

	/**
	 * Shows a red, bold status message while the perspective
	 * "com.huawei.anykit.rcp.nmtperspective" is active, both right now and whenever a part is
	 * activated later.
	 */
	private void fillStatusLine() {
		String perspectiveId = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();
		if ("com.huawei.anykit.rcp.nmtperspective".equals(perspectiveId)) {
	        IStatusLineManager statusLineManager = this.getWindowConfigurer().getActionBarConfigurer()
	                .getStatusLineManager();
			statusLineManager.setMessage(Messages.getString("ApplicationActionBarAdvisor.item"));
			// The cast requires the status line manager to be a concrete StatusLineManager.
			ControlStatusMgr.getInstance().setStatusStyleRedAndBold((StatusLineManager) statusLineManager);
		}
		// Only partActivated does work; the other callbacks are empty, so switching perspectives
		// updates the message on the next part activation.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener(new IPartListener() {
			@Override
			public void partOpened(IWorkbenchPart part) {
			}
			
			@Override
			public void partDeactivated(IWorkbenchPart part) {	
			}
			
			@Override
			public void partClosed(IWorkbenchPart part) {	
			}
			
			@Override
			public void partBroughtToTop(IWorkbenchPart part) {	
			}
			
			@Override
			public void partActivated(IWorkbenchPart part) {
				String perspectiveId = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();
		        IStatusLineManager statusLineManager = getWindowConfigurer().getActionBarConfigurer()
		                .getStatusLineManager();
				if ("com.huawei.anykit.rcp.nmtperspective".equals(perspectiveId)) {
					statusLineManager.setMessage(Messages.getString("ApplicationActionBarAdvisor.item"));
					ControlStatusMgr.getInstance().setStatusStyleRedAndBold((StatusLineManager) statusLineManager);
				} else {
			        // Any other perspective clears the message.
			        statusLineManager.setMessage("");
				}
			}
		});
	}

    /**
     * Runs before the window is created; the menu steps run in sequence (initialMenu, license
     * functions, initMenuState, menuShowbyDomain), so for a key that several of them set, the
     * value sent last comes from the later step.
     */
    public void preWindowOpen() {
        // Only the instance lookup is needed here; the returned object is discarded.
        AnykitProductProperty.getInstance();
        Initial.preProcess();
        preProcess();
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setShowMenuBar(true);
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
        // The default title "anykit" is applied only when the configured title is blank after
        // trimming.
        if (configurer.getTitle().trim().isEmpty()) {
            String title = "anykit"; //$NON-NLS-1$
            configurer.setTitle(title);
        }
        initialMenu();
        LicenseManager.getInstance().initFunction();
        initMenuState();
        menuShowbyDomain();
    }

    /**
     * Returning false keeps the window open; true lets the workbench close it.
     */
    public boolean preWindowShellClose() {
        Shell shell = getWindowConfigurer().getWindow().getShell();
            
        CenterMessageDialog messageBox = new CenterMessageDialog(
                                                 shell,
                                                 Language.getWords("Exit"), 
                                                 null,
                                                 Language.getWords("Exit1"),
                                                 MessageDialog.QUESTION, 
                                                 new String[] { Language.getWords("Confirm"), Language.getWords("Cancel") }, 
                                                 1);

        
        // The Cancel button (index 1) is the default; any result other than the Confirm index 0
        // aborts the close.
        if (0 != messageBox.open()) {
            return false;
        }

        // The isQuit property is set before the exit check and is not cleared if the exit is then
        // refused.
        System.setProperty("isQuit", TRUE);
        if (null == exitChecker) {
            exitChecker = new ExitChecker();
        }
        if (exitChecker.canExit()) {
            // The active perspective id is saved only when the exit is allowed.
            FileOperation.save(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId(), PERSPECTIVETXTPATH);
            canSuspend = false;
            // 导入license之后重置anykit
            if (LicenseManager.getInstance().isChangeLicense()) {
                try {
                    // Disabling save-and-restore stops the workbench from writing its state back
                    // on shutdown, into the .plugins folder that is deleted below.
                    IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
                    IWorkbenchWindow window = workbenchWindows[0];
                    Shell appshell = window.getShell();
                    IWorkbenchWindowConfigurer ready = (IWorkbenchWindowConfigurer) appshell.getData("IWorkbenchWindowConfigurer");
                    if (ready != null) {
                        IWorkbenchConfigurer config = ready.getWorkbenchConfigurer();
                        config.setSaveAndRestore(false);
                    }
                    String pluginsFolderPath = new StringBuilder(System.getProperty("user.dir")).append(File.separatorChar).append("workspace")
                            .append(File.separatorChar).append(".metadata").append(File.separatorChar).append(".plugins").toString();
                    FileOperation.delete(OPENCONSOLETXTPATH);
                    FileOperation.delete(PERSPECTIVETXTPATH);
                    FileOperation.delete(pluginsFolderPath);
                } catch (Exception e) {
                    LogManager.recordLog(LogType.error, e.getMessage());
                }
            }
            
            // Accidence handler and logging dialog are closed only on an approved exit.
            AccidenceHandler.close();
            AccidenceLoggingDialog.close();
            
            return true;
        }
        // A refused exit shows the checker's reason when there is one; either way the window stays
        // open.
        String reason = exitChecker.getReason();
        if (reason != null && !reason.isEmpty()) {
            MessageDialog message_error = new MessageDialog(getWindowConfigurer().getWindow().getShell(), Language.getWords("Mind"), null, reason,
                    MessageDialog.INFORMATION, new String[] { Language.getWords("Confirm") }, 0);
            Window.setDefaultImage(null);
            message_error.open();
            return false;
        }
        return false;
    }

    /**
     * Rewrites the first language path segment in workbench.xml; e.g. for locale en_US,
     * "/nl/en/US/" is replaced by "/nl/en/".
     */
    public void postWindowClose() {
        String curLang = Locale.getDefault().getLanguage();
        String metadataPath = new StringBuilder(System.getProperty("user.dir")).append(File.separator).append("workspace")
                .append(File.separator).append(".metadata").append(File.separator).append(".plugins").append(File.separator)
                .append("org.eclipse.ui.workbench").append(File.separator).append("workbench.xml").toString();
        String workConfigCurrentLang = new StringBuilder("/nl/").append(Locale.getDefault().getLanguage()).append("/")
                .append(Locale.getDefault().getCountry()).append("/").toString();
        String workConfigChageLang = new StringBuilder("/nl/").append(curLang.replace('_', '/')).append("/").toString();
        // When both segments are identical there is nothing to rewrite.
        if (workConfigCurrentLang.equals(workConfigChageLang)) {
            return;
        }
        File metadataFile = new File(metadataPath);
        // A missing workbench.xml is logged at warn level and left alone.
        if (!metadataFile.exists()) {
            LogManager.recordLog(LogType.warn, String.format("ApplicationWorkbenchWindowAdvisor.postWindowClose: \"%s\"", metadataPath));
            return;
        }
        String content = FileOperation.loadContent(metadataPath);
        // replaceFirst treats its first argument as a regular expression and changes only its
        // first occurrence.
        content = content.replaceFirst(workConfigCurrentLang, workConfigChageLang);
        FileOperation.save(content, metadataPath);
    }

    // 初始化菜单项状态
    private void initMenuState() {
        // 初始化以下菜单项为显示
        String[] menuList = new String[]{"com.huawei.anykit.ui.menu.viewmenu", "TaskoutView", "com.huawei.anykit.dev.ui.NEMgrView",
                "Modifygateway", "com.huawei.anykit.devmgr.ui.menu.ExportCheckFailedNE", "com.huawei.anykit.devmgr.ui.menu.ExportCheckSuccess",
                "com.huawei.anykit.help.UseHelp","com.huawei.anykit.help.SupportProduct", "com.huawei.anykit.help.AutoUpdate",
                "com.huawei.anykit.devmgr.action.Tl1ConnType", "com.huawei.anykit.devmgr.action.MmlConnType", "com.huawei.anykit.devmgr.action.LoginNE",
                "com.huawei.anykit.devmgr.action.ViewLoginLog", "com.huawei.anykit.devmgr.ui.menu.BatchModifyDevices",
                "com.huawei.anykit.prjmgr.ui.CreateProjectGuide", "com.huawei.anykit.prjmgr.ui.PrjByVersion",
                "com.huawei.anykit.prjmgr.ui.PrjByGroup", "com.huawei.anykit.devmgr.ui.menu.GetN2510Template",
                "com.huawei.anykit.devmgr.action.N2510ConnType", "com.huawei.anykit.taskmgr.ui.getversion"};
        // All listed ids are set in one call; this runs after initialMenu in preWindowOpen, so
        // these keys receive "show" after any value initialMenu gave them.
        ChangeVariableProvider.getInstance().setChanged(menuList, SHOW);
        // 初始化进入NMT视图项
        ChangeVariableProvider.getInstance().setChanged("NMTPerspective", SHOW);
        // 初始化进入NCT视图项
        ChangeVariableProvider.getInstance().setChanged("NCTPerspective", NOSHOW);
    }

    /**
     * Asks the command service to refresh the menu elements of the language and view commands so
     * they reflect their current state.
     */
    private void updateMenuState() {
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // UI相关
        ICommandService commandService = (ICommandService) activeWorkbenchWindow.getService(ICommandService.class);
        String[] commands = new String[]{"com.huawei.anykit.ui.menu.chineselanguage", "com.huawei.anykit.ui.menu.englishlanguage", "com.huawei.anykit.ui.menu.view.scriptmanager", "com.huawei.anykit.ui.menu.view.console"};
        for (String commandId : commands) {
            Command command = commandService.getCommand(commandId);
            // The enabled state is queried but the result is not used.
            command.isEnabled();
            commandService.refreshElements(command.getId(), null);
        }
    }

    /**
     * Starts the listed bundles only when they are installed and not already active; a bundle that
     * is not installed is skipped, and a start failure is logged without stopping the loop.
     */
    private void startBundle() {
        String[] bundles = new String[] { "com.huawei.anykit.ui.menu", "com.huawei.anykit.dev.ui" };

        for (String bundleName1 : bundles) {
            Bundle bundle = Platform.getBundle(bundleName1);
            if (null != bundle && bundle.getState() != Bundle.ACTIVE) {
                try {
                    bundle.start();
                } catch (BundleException e) {
                    LogManager.recordLog(LogType.error, e.getMessage());
                }
            }
        }
    }

    // 平台初始化
    private void preProcess() {
        // Announces platform start-up through the message center with both the long-operation and
        // threaded flags off, unlike openProject, which sets both on.
        Message startMessage = new Message(Message.Source_Type.PLATFORM, Message.Op_Type.POST_WINDOW_OPEN);
        startMessage.setLongTimeOperation(false);
        startMessage.setThreadProcessed(false);
        startMessage.setMessageTitle(Language.getWords("DLG_TITLE_PLATFORMINIT"));
        MessageCenter.getInstance().sendMessage(startMessage);
    }

    // 根据模块菜单项控制菜单的隐藏与显示
    private void menuShowbyDomain() {
        showAll();

        Properties propset = readFunctionConfig();
        for (Iterator<Entry<Object, Object>> it = propset.entrySet().iterator(); it.hasNext();) {
            String show = SHOW;
            Entry<Object, Object> propmenuid = it.next();
            String menuname = propmenuid.getValue().toString();
            boolean shows = UIConfigMgr.getInstance().isShow(menuname);
            if (!shows) {
                show = NOSHOW;
            }
            ChangeVariableProvider.getInstance().setChanged(propmenuid.getKey().toString(), show);
        }
    }

    private void showAll() {
        String[] menuList = new String[] { "Modifygateway", "ProxyConfig",
            "GetNETemplate", "ExportNEList" };
        for (String menuitem : menuList) {
            ChangeVariableProvider.getInstance().setChanged(menuitem, SHOW);
        }
    }

    /**
     * On an IOException the initially created empty Properties is returned, so menuShowbyDomain
     * then changes nothing beyond showAll.
     */
    private Properties readFunctionConfig() {
        Properties properties = new Properties();
        try {
            properties = FileOperation.getInformationFile(Activator.getSubConfigFilePath());
        } catch (IOException e) {
            log(LogType.error, e);
        }
        return properties;
    }

    /**
     * Prefixes the message with this class name on its own line and logs the exception with it.
     */
    private static void log(LogType type, Exception e) {
        LogManager.recordLog(type, new StringBuilder("class:ApplicationWorkbenchWindowAdvisor\n").append(e.getMessage()).toString(), e);
    }

    // 初始化菜单状态
    private void initialMenu() {
        Properties menuproperties = null;
        try {
            URL menufileURL = Activator.getDefault().getBundle().getEntry("cfg");
            // FileLocator.toFileURL turns the bundle entry into a file: URL so the properties file
            // can be read from a plain path.
            String configFilePath = FileLocator.toFileURL(menufileURL).getPath() + "menuInitial.properties";
            menuproperties = FileOperation.getInformationFile(configFilePath);
        } catch (IOException e) {
            LogManager.recordLog(LogType.error, e.getMessage());
        } catch (Exception e) {
            LogManager.recordLog(LogType.error, e.getMessage());
        }
        // If the file could not be read, no menu variables are set here.
        if (menuproperties == null) {
            return;
        }
        List<String> functionList = null;
        // The current license is cleared and then read back before its forbidden function list is
        // taken; in hidden mode the list stays null and the method returns without setting any
        // variable.
        if (!Application.isHide()) {
            LicenseManager.getInstance().setCurrentLicense(null);
            functionList = LicenseManager.getInstance().getCurrentLicense().getFunctionUsedImpossible();
        }
        if (functionList == null) {
            return;
        }
        for (Entry<Object, Object> entry : menuproperties.entrySet()) {
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            if (!Application.isHide()) {
                if (functionList.contains(key)) {
                    value = new StringBuilder(NOVALUE).append(value).toString();
                }
            }
            ChangeVariableProvider.getInstance().setChanged(key, value);
        }
    }

    
    
    /**
     * Returns true when the lock on workspace/.metadata/.lock cannot be taken, or when creating or
     * opening the file fails. Returns false when tryLock succeeds; the file then stays open, so the
     * lock is held until the process ends.
     */
    public boolean hasInstance() {
 
    	// The lock path uses Windows backslash separators rather than File.separator.
    	String path = new StringBuilder(System.getProperty("user.dir")).append("\\workspace\\.metadata\\.lock").toString();
 
    	FileOutputStream fos = null;  
        FileChannel fc = null;
        try {
            // The lock file is created first if it is missing, then opened for writing.
            if(!FileOperation.isFileExist(path)){
            	FileOperation.newFile(path);
            }
           
            fos  = new FileOutputStream(path);
            fc = fos.getChannel();
            // tryLock returns null when another process already holds the lock, which is reported
            // as an existing instance.
            fileLock = fc.tryLock();
 
            if (fileLock == null) {
                return true;
            }
        } catch (IOException e) {
        	
        	LogManager.recordLog(LogType.error, "ApplicationWorkbenchWindowAdvisor.hasInstance", e);
        	 return true;
           
        } finally{
        	// Closing the file releases the lock, so a lock that was taken keeps it open.
        	if(fos != null && fileLock == null)
        		try {
					fos.close();
				} catch (IOException e) {
					LogManager.recordLog(LogType.error, e.getMessage(), e);
				}
        	if(fc != null && fileLock == null)
        		try {
					fc.close();
				} catch (IOException e) {
					LogManager.recordLog(LogType.error, e.getMessage(), e);
				}
        }
        
        // Reached only when the lock was acquired, i.e. this is the first instance.
        return false;
    }
    
    /**
     * Asks the project module to reopen the existing project, on its own thread as a long-running
     * operation.
     */
    private void openProject() {
        Message message = new Message(Message.Source_Type.PROJECT, Message.Op_Type.OPEN);
        message.setSubOperationType(Message.Op_SubType.OPEN_EXIST);
        message.setThreadProcessed(true);
        message.setLongTimeOperation(true);
        MessageCenter.getInstance().sendMessage(message);
    }

    /**
     * Returns true only when MenustateInitialFile.properties has both the view menu and
     * TaskoutView entries set to "false" (case ignored); a missing entry, a read failure or any
     * other value gives false.
     */
    private boolean isHideTaskOutView() {
        String configFolderPath = new StringBuilder(System.getProperty("user.dir")).append(File.separatorChar).append("configuration")
                .append(File.separatorChar).append("anykit_config").append(File.separatorChar).toString();
        String menuStateIniFilePath = new StringBuilder(configFolderPath).append("MenustateInitialFile.properties").toString();
        String viewmenuStatus = "";
        String taskoutViewStatus = "";
        try {
            Properties propset = FileOperation.getInformationFile(menuStateIniFilePath);
            viewmenuStatus = propset.getProperty("com.huawei.anykit.ui.menu.viewmenu");
            taskoutViewStatus = propset.getProperty("TaskoutView");
            if (viewmenuStatus != null && taskoutViewStatus != null && viewmenuStatus.equalsIgnoreCase(FALSE) && taskoutViewStatus.equalsIgnoreCase(FALSE)) {
                return true;
            }

        } catch (Exception e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
        }
        return false;
    }

    /**
     * If the task output view is hidden by menu state it is hidden here; otherwise, when
     * OutputViewCloseable.txt contains "false", the view is made non-closeable, hidden and shown
     * again, and the console is recorded as open.
     */
    private void initOutputView(IWorkbenchPage activePage) {
        String outviewCloseable = new StringBuilder(System.getProperty("user.dir")).append(File.separator).append("configuration")
                .append(File.separator).append("anykit_config").append(File.separator).append("OutputViewCloseable.txt").toString();
        outviewCloseable = FileOperation.loadContent(outviewCloseable);
        String taskOutViewID = "com.huawei.anykit.taskmgr.ui.views.TaskOutView";
        IViewPart findView = activePage.findView(taskOutViewID);
        if (isHideTaskOutView()) {
            activePage.hideView(findView);
        }else if (outviewCloseable.equalsIgnoreCase(FALSE)) {
            try {
                // The page layout is taken from display data under the key "layout"; when it is
                // absent only the hide and show steps run.
                IPageLayout layout = (IPageLayout) Display.getDefault().getData("layout");
                if (layout != null) {
                    IViewLayout viewLayout = layout.getViewLayout(taskOutViewID);
                    viewLayout.setCloseable(false);
                }
                activePage.hideView(findView);
                activePage.showView(taskOutViewID);
                FileOperation.save(TRUE, OPENCONSOLETXTPATH);
            } catch (NullPointerException e) {
                LogManager.recordLog(LogType.warn, "can't get view layout by TaskOutView", e);
            } catch (PartInitException e) {
                LogManager.recordLog(LogType.error, e.getMessage(), e);
            }
        }
    }
    
    /**
     * Hides the warning output view under the same menu-state rule that hides the task output
     * view.
     */
    private void initWarningOutputView(IWorkbenchPage activePage) {
        String warnOutViewID = "com.huawei.anykit.taskmgr.ui.views.WarningOutView";
        IViewPart findView = activePage.findView(warnOutViewID);
        if (isHideTaskOutView()) {
            activePage.hideView(findView);
        }
    }

    /**
     * Compares perspectivestatus.txt and OutputViewCloseable.txt with the values stored in
     * backup.properties (default "false"), trimmed and ignoring case; any difference stores the
     * new values and returns true. E.g. with no backup yet and perspectivestatus.txt holding
     * "true", the first start returns true and the next start returns false.
     */
    private boolean isResetPerspective() {
        String configFolderPath = new StringBuilder(System.getProperty("user.dir")).append(File.separator).append("configuration")
                .append(File.separator).append("anykit_config").toString();
        String perspectiveStateFilePath = new StringBuilder(configFolderPath).append(File.separator).append("backup.properties").toString();
        String perspectiveStatusPath = new StringBuilder(configFolderPath).append(File.separator).append("perspectivestatus.txt").toString();
        String outviewCloseablePath = new StringBuilder(configFolderPath).append(File.separator).append("OutputViewCloseable.txt").toString();
        String curPerspectiveStatus = FileOperation.loadContent(perspectiveStatusPath);
        String outviewCloseable = FileOperation.loadContent(outviewCloseablePath);
        Properties readPropertyIni = FileOperation.getInformationFile(perspectiveStateFilePath);
        String oldPerspectiveStatus = readPropertyIni.getProperty("perspectivestatus", FALSE);
        String oldOutviewCloseable = readPropertyIni.getProperty("outputviewcloseable", FALSE);
        if (!oldPerspectiveStatus.trim().equalsIgnoreCase(curPerspectiveStatus.trim()) || !oldOutviewCloseable.trim().equalsIgnoreCase(outviewCloseable.trim())) {
            readPropertyIni.setProperty("perspectivestatus", curPerspectiveStatus.trim());
            readPropertyIni.setProperty("outputviewcloseable", outviewCloseable.trim());
            FileOperation.saveProperties(readPropertyIni, perspectiveStateFilePath);
            return true;
        }

        return false;
    }
}
