/*
 * Shows a confirmation dialog that compares an old and a new license before import. createContent
 * builds a question icon and a message, a right-aligned row of OK, Cancel and detail buttons, and
 * a hidden table with privilege and remaining-day rows for both licenses. createButtonBar returns
 * that row instead of building a standard bar, and the detail button toggles both the table and
 * the shell height. open runs its own event loop until the shell is disposed; it returns 0 for OK,
 * 1 for Cancel and -1 if the shell closes any other way. The shell field is set only while the
 * dialog area is built, so create must run before open, setTitle, setMessage or setBounds.
 */
package com.huawei.anykit.licensemgr.ui;

import com.huawei.anykit.licensemgr.License;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;
import com.huawei.anykit.ui.common.UIProperty;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * LicenseDetailInfoDialog的界面类. <br>
 * <p>
 * 
 * LicenseDetailInfoDialog的界面类. <br>
 * <p>
 * <BR>
 */
public class LicenseDetailInfoDialog extends TrayDialog {
    /**
     * Collapsed shell size; expandDetailMsg raises the height to 310 and collapseDetailMsg
     * restores this value.
     */
    private static final int SHELLWIDTH = 470;

    private static final int SHELLHEIGHT = 153;

    private Table table;

    /**
     * Number of grid columns for icon and message, and also the halving divisor in
     * setCenterLocation.
     */
    private static final int DIVIDED = 2;

    private static final int MARGIN = 12;

    private static final int TABLE_ITEM_WIDTH = 130;

    private static final int TABLE_HEAD_WIDTH = 100;

    private Shell shell;

    private Label msgLabel;

    /**
     * Index 0 is the old license and index 1 the new one, which is how setDetails reads them.
     */
    private License[] licenses;

    /**
     * The button row; it is a separate composite from the local dialog-area composite in
     * createContent.
     */
    private Composite composite;

    private Button confirmButton;

    private Button cancelButton;

    private Button detail;

    /**
     * Result of open: it stays -1 unless OK sets it to 0 or Cancel sets it to 1.
     */
    private int indexOfPressedButton = -1;

    private static final String DETAIL = UIProperty.RES_BTN_DETAIL;

    /**
     * 构造函数. <br>
     * <p>
     * 
     * 构造函数. <br>
     * <p>
     * <BR>
     * 
     * @param parentShell : Shell.
     * @param toImport :License.
     */
    public LicenseDetailInfoDialog(Shell parentShell, License[] toImport) {
        super(parentShell);
        // Copies the array, so later changes to the caller's array do not reach the table, while
        // the License objects themselves are shared; a null argument throws here.
        licenses = toImport.clone();
    }

    /**
     * create dialog area.
     * 
     * @param parent :parent Composite
     * @return control
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Control control = null;
        try {
            // Any exception while building is logged, and null is then returned as the dialog
            // area.
            control = this.createContent(parent);
        } catch (Exception e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
        }
        return control;
    }

    private Control createContent(Composite parent) throws Exception {
        // The base dialog area uses a one-column grid, so its children stack as the message row,
        // then the button row, then the table.
        Composite composite = (Composite) super.createDialogArea(parent);
        // This is the only place the shell field is assigned; every method that uses shell depends
        // on this having run.
        this.shell = composite.getShell();
        Composite content = new Composite(composite, SWT.NONE);
        content.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        GridLayout layout = new GridLayout();
        layout.marginRight = MARGIN;
        layout.marginLeft = MARGIN;
        layout.marginHeight = MARGIN;
        layout.numColumns = DIVIDED;
        content.setLayout(layout);
        Label image = new Label(content, SWT.NONE);

        image.setData("huaweiId", "LicenseManager_LicenseInfo_Image_Label");
        image.setText("");
        // Uses the system question icon, which the display owns.
        image.setImage(Display.getDefault().getSystemImage(SWT.ICON_QUESTION));

        msgLabel = new Label(content, SWT.WRAP);
        msgLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        msgLabel.setText(Messages.getString("LICENSEMGR_INFOMATIONDIALOG_MESSAGE"));

        /* 装载按钮的composite */
        this.composite = new Composite(composite, SWT.NONE);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.RIGHT;
        RowLayout swtLayout = new RowLayout();
        swtLayout.spacing = 4;
        this.composite.setLayout(swtLayout);
        this.composite.setLayoutData(gridData);

        // Added after the button row, so the table appears below the buttons when it is shown.
        this.table = new Table(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        GridData grid = new GridData(GridData.FILL_BOTH);
        TableColumn columnHead = new TableColumn(table, SWT.NONE);
        columnHead.setWidth(TABLE_HEAD_WIDTH);
        columnHead.setText("");
        TableColumn columnOld = new TableColumn(table, SWT.NONE);
        columnOld.setText(Messages.getString("LICENSEMGR_OLDLICENSE"));
        columnOld.setWidth(TABLE_ITEM_WIDTH);
        TableColumn columnNew = new TableColumn(table, SWT.NONE);
        columnNew.setText(Messages.getString("LICENSEMGR_NEWLICENSE"));
        columnNew.setWidth(TABLE_ITEM_WIDTH);
        // Fills the rows after all three columns exist, so each row's strings land in the right
        // columns.
        setDetails();
        // Hidden until the detail button expands the dialog.
        table.setVisible(false);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(grid);
        confirmButton = new Button(this.composite, SWT.NONE);
        confirmButton.setLayoutData(new RowData(80, 21));
        confirmButton.setText(Messages.getString("BTN_LICENSEMANAGE_OK"));
        confirmButton.addSelectionListener(new OKListener());
        cancelButton = new Button(this.composite, SWT.NONE);
        cancelButton.setLayoutData(new RowData(80, 21));
        cancelButton.setText(Messages.getString("BTN_LICENSEMANAGE_CANCEL"));
        cancelButton.addSelectionListener(new CancelListener());
        detail = new Button(this.composite, SWT.NONE);
        detail.setLayoutData(new RowData(80, 21));
        detail.setText(DETAIL + " >>");
        detail.redraw();
        detail.addSelectionListener(new DetailBtnListener());
        // Returns the local dialog-area composite, not the button row held in the field.
        return composite;
    }

    protected Control createButtonBar(Composite parent) {
        // Returns the row built in createContent, so the base dialog adds no second set of
        // buttons; createDialogArea runs first, so the field is already set here.
        return composite;
    }

    protected Point getInitialSize() {
        // Clears the default window image before the initial size is returned.
        Window.setDefaultImage(null);
        return new Point(SHELLWIDTH, SHELLHEIGHT);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.getString("LICENSEMGR_INFOMATION_DIALOGTITLE"));
        shell.setData("huaweiId", "importDevShell");
    }

    /**
     * 设置标题方法. <br>
     * <p>
     * 
     * 设置标题方法. <br>
     * <p>
     * <BR>
     * 
     * @param title : title.
     */
    public void setTitle(String title) {
        if (title != null) {
            shell.setText(title);
        }
    }

    /**
     * 设置显示文字方法. <br>
     * <p>
     * 
     * 设置显示文字方法. <br>
     * <p>
     * <BR>
     * 
     * @param message : message.
     */
    public void setMessage(String message) {
        if (message != null) {
            this.msgLabel.setText(message);
        }
    }

    /**
     * setDetails.
     */
    public void setDetails() {
        // Rebuilds the table. The first row shows each license's privilege with every "&&" reduced
        // to "&" (for example "A&&B" becomes "A&B"). The second row shows each license's remaining
        // days as text. The array must hold at least two licenses.
        if (licenses != null) {
            table.removeAll();
            License oldLicense = licenses[0];
            License newLicense = licenses[1];
            TableItem item1 = new TableItem(this.table, SWT.NONE);

            String[] strs = { Messages.getString("LICENSEMGR_LABEL_LEVEL_TEXT"),
                    oldLicense.getPrivilege().replaceAll("&&", "&"),
                    newLicense.getPrivilege().replaceAll("&&", "&") };
            item1.setText(strs);
            TableItem item2 = new TableItem(this.table, SWT.NONE);
            String[] strs2 = { Messages.getString("LICENSEMGR_LABEL_TIME_TEXT"),
                    oldLicense.getResidualDay() + "", newLicense.getResidualDay() + "" };
            item2.setText(strs2);
        }
    }

    /**
     * 设置在屏幕中的位置. <br>
     * <p>
     * 
     * 设置在屏幕中的位置. <br>
     * <p>
     * <BR>
     * 
     * @param x : x.
     * @param y : y.
     */
    public void setCenterLocation(int x, int y) {
        int width = SHELLWIDTH;
        int height = SHELLHEIGHT - 13;
        // Centers the fixed width horizontally on x and puts the top 155 above y; for x=1000 and
        // y=500 the origin becomes (765, 345).
        x = x - width / DIVIDED;
        y = y - 155;
        // setBounds applies the fixed 470 by 153 size whatever width and height it receives, so
        // only the origin from this method takes effect.
        setBounds(x, y, width, height);
    }

    /**
     * 设置Bounds. <br>
     * <p>
     * 
     * 设置Bounds. <br>
     * <p>
     * <BR>
     * 
     * @param x : x.
     * @param y : y.
     * @param width : width.
     * @param height : height.
     */
    public void setBounds(int x, int y, int width, int height) {
        // The width and height arguments are not used; the collapsed constants are always applied.
        shell.setBounds(x, y, SHELLWIDTH, SHELLHEIGHT);
    }

    /**
     * 打开Dialog. <br>
     * <p>
     * 
     * 打开Dialog. <br>
     * <p>
     * <BR>
     * 
     * @return indexOfPressedButton.
     */
    public int open() {
        Window.setDefaultImage(null);
        // Opens the shell directly and pumps events until a button listener disposes it.
        shell.open();
        while (!shell.isDisposed()) {
            // Sleeps when no event is pending, so the loop does not spin while idle.
            if (!Display.getDefault().readAndDispatch()) {
                Display.getDefault().sleep();
            }
        }
        return indexOfPressedButton;
    }

    /**
     * 展开详细信息. <br>
     * <p>
     * 
     * 展开详细信息. <br>
     * <p>
     * <BR>
     */
    public void expandDetailMsg() {
        // The taller shell makes room for the table below the buttons, and the arrow flips to show
        // that the next click collapses it.
        shell.setSize(SHELLWIDTH, 310);
        table.setVisible(true);
        detail.setText(DETAIL + " <<");
    }

    /**
     * 关闭详细信息. <br>
     * <p>
     * 
     * 关闭详细信息. <br>
     * <p>
     * <BR>
     */
    public void collapseDetailMsg() {
        shell.setSize(SHELLWIDTH, SHELLHEIGHT);
        table.setVisible(false);
        detail.setText(DETAIL + " >>");
    }

    private class DetailBtnListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            // Table visibility is the only state this toggle reads.
            if (table.getVisible()) {
                collapseDetailMsg();
            } else {
                expandDetailMsg();
            }
        }
    }

    private class OKListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent event) {
            indexOfPressedButton = 0;
            // Disposing the shell ends the event loop in open, which then returns the index just
            // set.
            shell.close();
            shell.dispose();
        }
    }

    private class CancelListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent event) {
            indexOfPressedButton = 1;
            shell.close();
            shell.dispose();
        }
    }
}
