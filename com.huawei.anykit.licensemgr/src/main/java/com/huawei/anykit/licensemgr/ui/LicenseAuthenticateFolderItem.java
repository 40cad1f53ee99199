/*
 * Builds one tab of a license tab folder where the user picks a license file and sees
 * authentication results. The constructor stores the folder and calls init. init adds the tab and
 * lays out a suggestion label, a red result label, a read-only path field with a browse button,
 * and a system-info export button. Browsing checks the chosen path and asks again until the choice
 * is accepted or cancelled, and getLicensePath exposes the accepted path. As an Observer, the item
 * shows the last error of any AbstractAuthorization that notifies it, and each browse clears that
 * text.
 */
package com.huawei.anykit.licensemgr.ui;

import com.huawei.anykit.authorization.AbstractAuthorization;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * License验证窗口类. <br>
 * <p>
 * 
 * License验证窗口类. <br>
 * <p>
 * <BR>
 */
public class LicenseAuthenticateFolderItem implements Observer {
    /**
     * Read-only field holding the chosen path; only the browse button's listener writes it, and
     * getLicensePath reads it.
     */
    private Text pathText;

    /**
     * Shows errors passed in by update and is blanked after each browse; its color is set to red
     * whenever text is written to it.
     */
    private Label resultLabel;

    /**
     * Folder that receives the tab; its shell is the parent of the file and export dialogs, and it
     * is laid out again after each result change.
     */
    private TabFolder parent = null;

    private static final int ZERO = 0;

    private static final int THREE = 3;

    /**
     * Serves both as the result label's height hint and as the browse button's width hint.
     */
    private static final int THIRTY = 30;

    /**
     * Full red channel, paired with ZERO green and blue for the error text color.
     */
    private static final int RGB_MAX = 255;

    private static final String SIGN = "...";

    /**
     * LicenseAuthenticateFolderItem构造函数. <br>
     * <p>
     * 
     * 构造函数.<br>
     * <p>
     * <BR>
     * 
     * @param authenticateFolder : TabFolder.
     */
    public LicenseAuthenticateFolderItem(TabFolder authenticateFolder) {
        // The folder must be stored before init, because init creates the tab inside it.
        this.parent = authenticateFolder;
        init();
    }

    /**
     * 初始化. <br>
     * <p>
     * 
     * 初始化.<br>
     * <p>
     * <BR>
     */
    public void init() {
        TabItem tabItem = new TabItem(parent, SWT.NONE);
        tabItem.setText(Messages.getString("LICENSE_FILE_AUTHENTICATE"));
        tabItem.setData("huaweiId", "LicenseManager_Autenticate_License_TabItem");

        // The content composite is created in the folder itself, since TabItem.setControl only
        // accepts a control whose parent is that folder.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setData("huaweiId", "LicenseManager_Autenticate_License_Composite");
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        // One-column grid, so the rows stack in order: suggestion, result, path row, then export
        // row.
        GridLayoutFactory.swtDefaults().spacing(12, 12).extendedMargins(4, 4, 11, 11).applyTo(
                composite);

        tabItem.setControl(composite);

        Label suggestLabel = new Label(composite, SWT.WRAP);
        suggestLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        suggestLabel.setText(Messages.getString("LICENSE_FILE_AUTHENTICATE_SUGGEST"));
        suggestLabel.setData("huaweiId",
                "LicenseManager_LicenseFile_AutenticateSuggest_Label");

        // Starts empty; resultUpdate fills it later, both from update and after each browse.
        resultLabel = new Label(composite, SWT.WRAP | SWT.SHADOW_OUT);
        resultLabel.setText("");
        resultLabel.setData("huaweiId", "LicenseManager_LicenseFile_AutenticateResult_Text");
        GridData authenticateResultData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1,
                1);
        authenticateResultData.heightHint = THIRTY;
        resultLabel.setLayoutData(authenticateResultData);

        Composite licensePathComposite = new Composite(composite, SWT.NONE);
        // Three columns put the path label, the stretched path field and the browse button on one
        // row.
        GridLayoutFactory.swtDefaults().numColumns(THREE).spacing(12, 12).extendedMargins(ZERO,
                ZERO, ZERO, ZERO).applyTo(licensePathComposite);
        licensePathComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        Label pathLabel = new Label(licensePathComposite, SWT.NONE);
        GridDataFactory.swtDefaults().applyTo(pathLabel);
        pathLabel.setData("huaweiId", "LicenseManager_Authenticate_Licensepath_Label");
        pathLabel.setText(Messages.getString("LICENSE_FILE_AUTHENTICATE_FILEPATH_LABEL"));

        pathText = new Text(licensePathComposite, SWT.READ_ONLY | SWT.BORDER);
        pathText.setText("");
        GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(pathText);
        pathText.setData("huaweiId", "LicenseManager_Authenticate_LicensePath_Text");

        Button openButton = new Button(licensePathComposite, SWT.NONE);
        openButton.setData("huaweiId", "LicenseManager_Authenticate_LicensePath_Button");
        openButton.setText(SIGN);
        GridDataFactory.swtDefaults().hint(THIRTY, 21).applyTo(openButton);
        openButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String fileName = browseBtAction();
                // A null name means the user cancelled, so the previous path is kept.
                if (fileName != null) {
                    pathText.setText(fileName);
                }

            }
        });

        Composite sgtComposite = new Composite(composite, SWT.NONE);
        // Default single column, so the hint label sits above the export button, which is aligned
        // to the right.
        GridLayoutFactory.swtDefaults().extendedMargins(ZERO, ZERO, ZERO, ZERO)
                .applyTo(sgtComposite);
        sgtComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        Label sysSuggestLabel = new Label(sgtComposite, SWT.WRAP);
        sysSuggestLabel.setText(Messages.getString("LICENSE_FILE_AUTHENTICATE_SYS_SUGGEST"));
        sysSuggestLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        sysSuggestLabel.setData("huaweiId", "LicenseManager_LicenseFile_AutenticateSuggest_SysLabel");

        Button sysExportButton = new Button(sgtComposite, SWT.RIGHT);
        sysExportButton.setData("huaweiId", "LicenseManager_Authenticate_ExportSysInfo_Button");
        sysExportButton.setText(Messages.getString("LICENSE_FILE_AUTHENTICATE_EXPORT_SYS"));
        GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(
                sysExportButton);
        sysExportButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                exportSysInfoAction();
            }
        });
    }

    /**
     * 导出当前信息. <br>
     * <p>
     * 
     * 导出当前信息.<br>
     * <p>
     * <BR>
     */
    protected void exportSysInfoAction() {
        // Opens the export dialog over the folder's shell; nothing is read back from it.
        SysExportDialog dialog = new SysExportDialog(parent.getShell());
        dialog.open();
    }

    /**
     * browse按钮Action. <br>
     * <p>
     * 
     * browse按钮Action.<br>
     * <p>
     * <BR>
     * 
     * @return String
     */
    protected String browseBtAction() {
        // Shows an open dialog filtered to the configured license postfix and returns the accepted
        // path, or null on cancel. With a postfix P, the filter pattern is "*P". A rejected choice
        // shows a message and calls this method again, and the nested call's result is returned.
        // Prompting therefore repeats until the user picks an existing file whose path contains
        // the postfix, or cancels.
        FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.OPEN);
        String postfix = LicenseConfigReader.getProperty("LICENSE_FILE_POSTFIX");
        String[] extensions = { "*" + postfix };
        fileDialog.setFilterExtensions(extensions);
        String filter = LicenseConfigReader.getProperty("LICENSE_FILE_FILTER");
        String[] names = { filter };
        fileDialog.setFilterNames(names);
        String fileName = fileDialog.open();
        if (fileName != null) {
            // lastIndexOf below zero means the postfix appears nowhere in the path; a path that
            // holds it only in a folder name still passes this test.
            if (fileName.lastIndexOf(postfix) < 0) {
                MessageDialog md = new MessageDialog(null, Messages
                        .getString("DT_LICENSEMANAGE_TIPMESSAGEDIALOGTITLE"), null,
                        Messages
                                .getString("LICENSE_FILE_AUTHENTICATE_NOT_LICENSE"),
                        MessageDialog.INFORMATION, new String[] { Messages
                                .getString("BTN_LICENSEMANAGE_OK") }, ZERO);
                // Clears the JFace default image for new windows; the setting is static, so it
                // also applies to windows opened later.
                Window.setDefaultImage(null);
                md.open();
                fileName = browseBtAction();
            } else {
                // A name typed into the open dialog may not exist, so existence is checked
                // separately, and a missing file also leads to a new prompt.
                if (!new File(fileName).exists()) {
                    MessageDialog exist = new MessageDialog(
                            null,
                            Messages
                                    .getString("DT_LICENSEMANAGE_TIPMESSAGEDIALOGTITLE"),
                            null,
                            Messages
                                    .getString("LICENSE_FILE_AUTHENTICATE_LICENSE_NOTEXISTS"),
                            MessageDialog.INFORMATION,
                            new String[] { Messages
                                    .getString("BTN_LICENSEMANAGE_OK") }, ZERO);

                    exist.open();
                    fileName = browseBtAction();
                }
            }
        }
        // Runs for every outcome, cancel included, so each browse blanks the result label; with
        // nested prompts it runs once per level.
        resultUpdate("");
        return fileName;
    }

    /**
     * getLicensePath. <br>
     * <p>
     * 
     * getLicensePath.<br>
     * <p>
     * <BR>
     * 
     * @return String
     */
    public String getLicensePath() {
        // Trimmed text of the path field; it stays empty until a file is accepted.
        return pathText.getText().trim();
    }

    /**
     * update(Overrides)方法. <br>
     * <p>
     * 
     * 重写Observer中的update(Observable observable, Object arg)方法
     * 
     * <BR>
     * 
     * @param observable ：需要监控的自定义类.
     * @param arg ：被监控的字段.
     */
    @Override
    public void update(Observable observable, Object arg) {
        // Notifications from other observable types are ignored, and arg is never used.
        if (!(observable instanceof AbstractAuthorization)) {
            return;
        }
        AbstractAuthorization impl = (AbstractAuthorization) observable;
        // The label shows the authorization's last error; a null error leaves the current text
        // unchanged.
        resultUpdate(impl.getLastError());
    }

    /**
     * Writes the text in red and lays out the folder again so the wrapped label resizes; an empty
     * string clears the visible text but still runs the layout.
     */
    private void resultUpdate(String result) {
        if (result == null) {
            return;
        }
        resultLabel.setText(result);
        resultLabel.setForeground(new Color(parent.getShell().getDisplay(), RGB_MAX, ZERO, ZERO));
        parent.layout();
    }
}
