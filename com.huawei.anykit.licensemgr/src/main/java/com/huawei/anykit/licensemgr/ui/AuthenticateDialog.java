/*
 * Shows a modal authentication dialog with two tabs, support credentials and license file, and
 * returns whether authentication succeeded. open() builds the widgets, runs its own event loop
 * until the shell is disposed, then returns permission. The OK handler hands the tab index and the
 * inputs to AuthorizationFactory; a result of 0 saves the license, asking for confirmation first
 * when one is already installed, and any other result counts as a failure. Failures on tab 0 are
 * counted in the static netAuthTime, which is shared by all dialog instances and reset on cancel
 * and on each path where authentication succeeds.
 */
package com.huawei.anykit.licensemgr.ui;

import com.huawei.anykit.authorization.AbstractAuthorization;
import com.huawei.anykit.authorization.AuthorizationFactory;
import com.huawei.anykit.core.fileoperation.FileOperation;
import com.huawei.anykit.core.helplocator.HelpListenerRegister;
import com.huawei.anykit.licensemgr.License;
import com.huawei.anykit.licensemgr.LicenseManager;
import com.huawei.anykit.licensemgr.authorization.file.FileAuthorization;
import com.huawei.anykit.licensemgr.authorization.net.NetAuthorization;
import com.huawei.anykit.licensemgr.common.LicenseOperation;
import com.huawei.anykit.licensemgr.exportinfo.DesEncrypter;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;
import com.huawei.anykit.ui.common.dialog.StandardMessageDialog;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.PlatformUI;

/**
 * Authenticate dialog.
 *
 */
public class AuthenticateDialog extends Dialog {

    /**
     * true if the authentication succeeded
     */
    private boolean permission;

    /**
     * Used to center the dialog and to get the Display for the event loop.
     */
    private Shell parent = null;

    /**
     * Created in open(); closing it from a button handler ends the loop in open().
     */
    private Shell myShell = null;

    /**
     * Created before licenseItem, so it is tab index 0 and licenseItem is tab index 1.
     */
    private SupportAutenticateFolderItem supportItem = null;

    private LicenseAuthenticateFolderItem licenseItem = null;

    private Button okButton = null;

    private Button cancelButton = null;

    private TabFolder authenticateFolder = null;

    /**
     * submitButtonAction appends one encrypted entry to this file, through saveLicensefile, for
     * each successful file-based authorization.
     */
    private static final String LICENSE_TIME_FILE = System.getProperty("user.dir") + File.separator + "configuration"
			+ File.separator + "anykit_config" + File.separator + "license" + File.separator
			+ "license_time.properties";
    
    private static final int WIDTH = 460;

    private static final int HEIGHT = 460;

    private static final int ZERO = 0;
    
    private static final int TWO = 2;
    
    private static final int EIGHTY = 80;
    
    private static final int TWENTY_ONE = 21;

    /**
     * Static, so the count survives closing a dialog and carries into the next instance unless it
     * is reset.
     */
    private static int netAuthTime = 0;
    
    /**
     * On the 4th counted failure a last-attempt hint is shown; on the 5th, OK is disabled.
     */
    private static final int NETAUTHTIME_MAX = 5;
    
    private static final int NETAUTHTIME_HINT = 4;

    /**
     * @param parentShell
     *            Parent shell
     */
    public AuthenticateDialog(Shell parentShell) {
        super(parentShell);
        parent = parentShell;
    }

    /**
     * Blocks until the shell is disposed. If the user closes it with the window's close button,
     * permission keeps its default of false and the counter is not reset.
     */
    public Object open() {
        Rectangle parentRect = parent.getBounds();
        //Compute the display location of dialog.
        int locX = parentRect.x + parentRect.width / TWO;
        int locY = parentRect.y + parentRect.height / TWO;

        myShell = new Shell(parent, SWT.SYSTEM_MODAL | SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE);
        myShell.setBounds(locX - WIDTH / TWO, locY - HEIGHT / TWO, WIDTH, HEIGHT);
        myShell.setData("huaweiId", "LicenseManager_Authenticate_Shell");
        GridLayout shellLayout = new GridLayout();
        shellLayout.marginBottom = 11;
		shellLayout.marginHeight = ZERO;
		shellLayout.marginWidth = ZERO;
		shellLayout.marginLeft = 11;
		shellLayout.marginRight = 11;
		shellLayout.marginTop = 11;
        myShell.setLayout(shellLayout);
        myShell.setText(Messages.getString("DT_LICENSEMANAGE_AUTHENTICATEDIALOGTITLE"));

        myShell.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent e) {
                String filepath = HelpListenerRegister.getInstance().getHelpFilepath("AnykitLicenseAuth");
				if (filepath == null || filepath.isEmpty()) {
					return;
				}
				try {
					PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(filepath);
				} catch (IllegalStateException ie) {
					LogManager.recordLog(LogType.error, ie.getMessage(), ie);
				}
            }
        });

        Label descriptionLabel = new Label(myShell, SWT.WRAP);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        descriptionLabel.setLayoutData(gridData);
        descriptionLabel.setText(Messages.getString("DT_LICENSEMANAGE_SELECTIONCHECK"));

        authenticateFolder = new TabFolder(myShell, SWT.TOP);
        authenticateFolder.setData("huaweiId", "LicenseManager_Authenticate_Tab"); //$NON-NLS-1$
        GridData authenticateFolderLayout = new GridData(SWT.FILL, SWT.FILL, true, true);
        authenticateFolder.setLayoutData(authenticateFolderLayout);
        // Re-evaluates whether OK is enabled each time the user switches tabs.
        authenticateFolder.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                tableSelectChanged(event);
            }
        });

        // Creation order fixes the tab indexes that submitButtonAction passes to the factory.
        supportItem = new SupportAutenticateFolderItem(authenticateFolder);
        licenseItem = new LicenseAuthenticateFolderItem(authenticateFolder);

        Composite buttonComposite = new Composite(myShell, SWT.NULL);
        GridLayout buttonLayout = new GridLayout();
        buttonLayout.marginBottom = 11;
        buttonLayout.numColumns = TWO;
        GridData buttonData = new GridData(SWT.RIGHT, SWT.FILL, true, false);
        buttonComposite.setLayout(buttonLayout);
        buttonComposite.setLayoutData(buttonData);
        GridData buttonGD = new GridData();
        buttonGD.heightHint = TWENTY_ONE;
        buttonGD.widthHint = EIGHTY;

        okButton = new Button(buttonComposite, SWT.NULL);
        okButton.setText(Messages.getString("BTN_LICENSEMANAGE_OK"));
        okButton.setLayoutData(new GridData(EIGHTY, TWENTY_ONE));
        okButton.setData("huaweiId", "_Button_OK");
        // Pressing Enter triggers the OK handler.
        myShell.setDefaultButton(okButton);
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                submitButtonAction(event);
            }
        });

        cancelButton = new Button(buttonComposite, SWT.NULL);
        cancelButton.setData("huaweiId", "_Button_Cancel");
        cancelButton.setText(Messages.getString("BTN_LICENSEMANAGE_CANCEL"));
        cancelButton.setLayoutData(buttonGD);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                cancelButtonAction(event);
            }
        });

        myShell.open();

        Display display = parent.getDisplay();
        while (!myShell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return permission;
    }

    //Table select changed, the event would been implemented.
    protected void tableSelectChanged(SelectionEvent event) {
        // On tab 0, OK is disabled only once the counter has reached the maximum; moving to tab 1
        // always enables OK again, so the file route stays available after the limit.
        if (authenticateFolder.getSelectionIndex() == ZERO) {
        	if (NETAUTHTIME_MAX == netAuthTime) {
				okButton.setEnabled(false);
			}
        } else {
            okButton.setEnabled(true);
        }

    }

    /**
     * For click cancal button. <br>
     * * Function: For click cancal button. <br>
     * 
    * @param event Action for press event
     */
    protected void cancelButtonAction(SelectionEvent event) {
        //Authenticate failed.
        permission = false;
        // Resetting here gives the next dialog a full five attempts on tab 0.
        setNetAuthTime(ZERO);
        myShell.close();
    }

    /**
     * For click submit button. <br>
     * * Function: For click submit button. <br>
     * 
    * @param event Action for press event
     */
    protected void submitButtonAction(SelectionEvent event) {

        // Both items are assigned in open(), so this handler does nothing unless open() has run.
        if (supportItem == null || licenseItem == null) {
            return;
        }

        // Both buttons stay disabled while authorization runs; only the failure branch enables
        // them again, and every success path closes the shell.
        okButton.setEnabled(false);
        cancelButton.setEnabled(false);

        String strUser = supportItem.getUsername();
        String strPassword = supportItem.getPwd();
        String strAuthFile = licenseItem.getLicensePath();
        int index = authenticateFolder.getSelectionIndex();

        // All three inputs are passed whichever tab is active; index selects the kind of
        // authorization created.
        AuthorizationFactory authFactory = new AuthorizationFactory(strUser, strPassword, strAuthFile);
        AbstractAuthorization auth = authFactory.creatAuthorization(index);

        // Both tab items observe the authorization, so each can show the result when
        // notifyObservers is called on failure.
        auth.addObserver(supportItem);
        auth.addObserver(licenseItem);
        // 0 means success; every other value goes to default. Each branch of case 0 returns, so it
        // never falls through into default.
        switch (auth.authorization()) {
            //Authenticate successfully
            case 0:

                {
                    // If a license file already exists, it will pop up a dialog showing license details to confirm to replace it.
                    String licenseName = LicenseConfigReader.getProperty("LICENSE_NAME");
                    
                    // The same path that saveLicensefile writes to.
                    String licensePath = System.getProperty("user.dir") + File.separatorChar + licenseName;
                    
                    // Confirmation is asked for only when the file exists and LicenseManager also
                    // holds a current license; otherwise the new license is saved at once.
                    if ((new File(licensePath).exists())
                            && (LicenseManager.getInstance().getCurrentLicense() != null)) {
                        // Current license first and new license second, for side-by-side display.
                        License[] licensesArray =
                                { LicenseManager.getInstance().getCurrentLicense(), auth.getLicense() };
                        LicenseDetailInfoDialog dialog = new LicenseDetailInfoDialog(myShell, licensesArray);
                        dialog.create();
                        int replace = dialog.open();

                        // A return of 0 is taken as "replace"; any other value, including closing
                        // the dialog, keeps the old license.
                        if ((replace == 0)) {
							saveLicensefile(auth);
							LicenseManager.getInstance().setChangeLicense(true);
							// The license changed, so the saved console, perspective and workspace plug-in metadata are deleted
                            String strReportConsole = System.getProperty("user.dir") + File.separatorChar
									+ "configuration" + File.separatorChar +  "anykit_config" + File.separatorChar + "openConsole.txt";
                            String strPerspective = System.getProperty("user.dir") + File.separatorChar
									+ "configuration" + File.separatorChar +  "anykit_config" + File.separatorChar +  "perspective.txt"; 
							String strPlugins = System.getProperty("user.dir") 
                            		+ File.separatorChar + "workspace" 
                            		+ File.separatorChar + ".metadata" 
                            		+ File.separatorChar + ".plugins";
							FileOperation.delete(strReportConsole);
							FileOperation.delete(strPerspective);
							FileOperation.delete(strPlugins);
							permission = true;
							myShell.close();
							//Authenticate successfully
							setNetAuthTime(ZERO);
							return;
						} else {
							// Declining the replacement is not counted as a failed attempt: the
							// counter is reset.
							permission = false;
							setNetAuthTime(ZERO);
							myShell.close();
							return;
						}
                    } else {
                        // No installed license to compare against, so save without asking.
                        saveLicensefile(auth);

                        permission = true;
                        myShell.close();
                        //Authenticate successfully
                        setNetAuthTime(ZERO);
                        //create current client privilege information
                        String strCurrentPrivilege = auth.getLicense().getPrivilege();

                        //show report message information dialogs
                        Display curDisplay = parent.getDisplay();
                        // The message shell is 350x140 and is centered over the parent by
                        // subtracting half of each size, e.g. locX=500 gives a left edge of 325.
                        Rectangle parentRect = parent.getBounds();
                        int locX = parentRect.x + parentRect.width / TWO;
                        int locY = parentRect.y + parentRect.height / TWO;

                        // Created on the Display rather than under myShell, which has already been
                        // closed.
                        final Shell shell = new Shell(curDisplay);
                        shell.setBounds(locX - 175, locY - 70, 350, 140);

                        StandardMessageDialog messageDialog =
                                new StandardMessageDialog(shell, Messages.getString("DT_LICENSEMANAGE_TIPMESSAGEDIALOGTITLE"), null, Messages.getString("LICENSEMGR_SUCCESS")
                            + " " + strCurrentPrivilege, MessageDialog.INFORMATION, new String[] { Messages.getString("BTN_LICENSEMANAGE_OK")  }, ZERO);
                        Window.setDefaultImage(null);
                        messageDialog.open();
                        return;
                    }

                }


            default:
                // Lets both tab items show the failure before the buttons are enabled again for
                // another try.
                auth.notifyObservers();
                permission = false;
                okButton.setEnabled(true);
                cancelButton.setEnabled(true);
                // Only failures on tab 0 count. For example, with the count at 3 a failure makes
                // it 4 and shows the hint; the next failure makes it 5 and disables OK.
                if (index == ZERO) 
				{
					netAuthTime++;
					if (NETAUTHTIME_HINT == netAuthTime) 
					{
						supportItem.resultUpdate(Messages.getString("TEXT_LICENSEMANAGE_THELASTTIMETIP"));
					}
					if (NETAUTHTIME_MAX == netAuthTime) {
						okButton.setEnabled(false);
						supportItem.resultUpdate(Messages.getString("TEXT_LICENSEMANAGE_EXCEEDMAXTIMETIP"));
					}
				}
				break;
        }
    }

    /**
     * Static, so it reads the count shared by every dialog instance.
     */
    public static int getNetAuthTime() {
        return netAuthTime;
    }

    /**
     * Also static; cancelButtonAction and the success paths use it to reset the count to zero.
     */
    public static void setNetAuthTime(int netAuthTime) {
        AuthenticateDialog.netAuthTime = netAuthTime;
    }

    /**
     * @param auth
     */
    private void saveLicensefile(AbstractAuthorization auth) {
        // To save file in the specific path
        String licenseName = LicenseConfigReader.getProperty("LICENSE_NAME");
        String licensePath = System.getProperty("user.dir") + File.separatorChar + licenseName;
        // Both authorization kinds save the license to the same path; only FileAuthorization also
        // records its first time.
        if (auth instanceof NetAuthorization) {
            if (!LicenseOperation.save(auth.getLicense(), licensePath)) {
                LogManager.recordLog(LogType.error, "Failed to save the license file!");
            }

        }
        if (auth instanceof FileAuthorization) {
            // To save file in the specific path
            if (!LicenseOperation.save(auth.getLicense(), licensePath)) {
                LogManager.recordLog(LogType.error, "Failed to save the license file!");
            }

            // Appended time file for authored
            String loadContent = FileOperation.loadContent(LICENSE_TIME_FILE);
			StringBuilder sb = new StringBuilder();
			sb.append(loadContent);
            // The trimmed first time is encrypted and written as "encrypted=" with an empty value
            // and a line separator; entries that repeat are not checked for.
            String keyXML = auth.getLicense().getFirstTime();
            keyXML = keyXML.trim();
            DesEncrypter desEncrypter =
					new DesEncrypter(LicenseConfigReader.getProperty("ENCRYPT_STRING"));
            String codingContent = desEncrypter.encrypt(keyXML);
            sb.append(codingContent);
            sb.append("=");
            sb.append("");
            sb.append(System.getProperty("line.separator"));

            // A save failure is only logged: the caller still sets permission to true.
            if (!FileOperation.save(sb.toString(), LICENSE_TIME_FILE)) {
                LogManager.recordLog(LogType.error, "Failed to save the license time file!");
            }
        }
    }
}
