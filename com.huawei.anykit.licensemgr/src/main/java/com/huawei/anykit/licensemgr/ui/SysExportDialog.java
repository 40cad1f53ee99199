/*
 * Shows a modal SWT dialog for exporting system information to a file with the fixed, read-only
 * name information.sys in a folder the user picks. open() builds the shell centred on the parent,
 * then runs its own event loop until the shell is disposed, and always returns null. The browse
 * button writes the chosen folder to the path field and to the static defaultPath, so later
 * dialogs in the same JVM start in that folder. OK checks the path, asks before overwriting an
 * existing file, asks ESNManager to export, closes the dialog and then reports success or failure
 * on the parent shell. Cancel only closes the shell.
 */
package com.huawei.anykit.licensemgr.ui;

import com.huawei.anykit.licensemgr.exportinfo.ESNManager;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 系统信息导出对话框
 */
public class SysExportDialog extends Dialog
{
	// 0
	private static final int ZERO = 0;
	// 1
	private static final int ONE = 1;
	// 2
	private static final int TWO = 2;
	// 4
	private static final int FOUR = 4;
	// 350
	private static final int THREEHUNDREDFIFTY = 350;
	// 200
	private static final int TWOHUNDRED = 200;
	// 250
	private static final int TWOHUNDREDFIFTY = 250;
	// 410
	private static final int FOURHUNDREDTEN = 410;
	// 496
	private static final int FOURHUNDREDNINETYSIX = 496;
	// 310
	private static final int THREEHUNDREDTEN = 310;
    // 默认路径
	private static String defaultPath = FileSystemView.getFileSystemView().getHomeDirectory().getPath();

	// 父对话窗口
	private Shell parent = null;

	// 当前对话框
	private Shell dialogShell = null;

	// 系统信息路径文本框
	private Text pathText;

	// 系统信息文件名文本框
	private Text informationlicText;

	/**
	 * 构造方法
	 */
	public SysExportDialog(Shell parent)
	{
		// The parent is kept separately because it is used for centring and for the result message
		// box after dialogShell has been closed.
		super(parent);
		this.parent = parent;
	}

	/**
	 * 执行方法
	 * @return
	 */
	public Object open()
	{
		// 获取父Shell窗口的边界
		Rectangle parentrect = this.parent.getBounds();
		// Centre of the parent; for example, x=100 and width=800 give 500.
		int sysShellx = parentrect.x + parentrect.width / TWO;
		int sysShelly = parentrect.y + parentrect.height / TWO;

		int shellwidth = FOURHUNDREDTEN;
		int shellheight = THREEHUNDREDTEN;
		this.dialogShell = new Shell(this.parent, SWT.APPLICATION_MODAL | SWT.BORDER
				| SWT.CLOSE);
		// With a centre of (500, 400), x is 500-205=295, y is 400-155=245, width is 496 and height
		// is 310.
		this.dialogShell.setBounds(sysShellx - shellwidth / TWO, sysShelly - shellheight / TWO, FOURHUNDREDNINETYSIX, shellheight);
		// INHERIT_DEFAULT lets child widgets take the shell's background.
		this.dialogShell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		this.dialogShell.setText(Messages.getString("DT_LICENSEMANAGE_EXPORTDIALOGTITLE"));
		this.dialogShell.setData("huaweiId", "_Window_License_ExportInfor");

		// 提示信息
		GridLayout gridLayout = new GridLayout(ONE, true);
		gridLayout.marginBottom = 11;
		gridLayout.marginLeft = 11;
		gridLayout.marginRight = 11;
		gridLayout.marginTop = 11;
		gridLayout.verticalSpacing = 11;
		this.dialogShell.setLayout(gridLayout);
		Label suggestionLabel = new Label(this.dialogShell, SWT.WRAP);
		suggestionLabel.setLayoutData(new GridData(GridData.FILL,
				GridData.CENTER, true, false, 1, 1));
		suggestionLabel
				.setText(Messages.getString("LABEL_LICENSEMANAGE_SUGGESTTIP"));
		suggestionLabel.setData("huaweiId", "_Lable_Suggestion");

		// 设置组控件
		Group dialogGroup = new Group(this.dialogShell, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL,
				GridData.CENTER, true, true);
		layoutData.widthHint = THREEHUNDREDFIFTY;
		layoutData.heightHint = TWOHUNDREDFIFTY;
		dialogGroup.setLayoutData(layoutData);
		GridLayout gridLayout_1 = new GridLayout(ONE, true);
		gridLayout_1.marginBottom = 11;
		gridLayout_1.marginLeft = 11;
		gridLayout_1.marginRight = 11;
		gridLayout_1.marginTop = 11;
		gridLayout_1.verticalSpacing = 11;
		gridLayout_1.numColumns = ONE;
		gridLayout_1.makeColumnsEqualWidth = false;
		dialogGroup.setLayout(gridLayout_1);

		// 加载一个组件
		Composite contentComposite = new Composite(dialogGroup, SWT.NONE);
		contentComposite.setLayoutData(new GridData(GridData.FILL,
				GridData.CENTER, true, true));
		GridLayout gridLayout1 = new GridLayout(ONE, true);
		gridLayout1.marginBottom = 11;
		gridLayout1.marginLeft = 11;
		gridLayout1.marginRight = 11;
		gridLayout1.marginTop = 11;
		gridLayout1.verticalSpacing = 11;
		// Two columns, each holding a label and a value, give a file-name row and a save-path row.
		gridLayout1.numColumns = TWO;
		gridLayout1.makeColumnsEqualWidth = false;
		contentComposite.setLayout(gridLayout1);
		Label informationlicPathlabel = new Label(contentComposite, SWT.NONE);
		informationlicPathlabel.setText(Messages
				.getString("LABEL_LICENSEMANAGE_FILENAMETIP")); // 文件名
		informationlicPathlabel.setData("huaweiId", "_Lable_FileName");
		Composite composite = new Composite(contentComposite, SWT.NONE);
		GridData layoutData_1 = new GridData(GridData.FILL,
				GridData.CENTER, true, false);
		layoutData_1.widthHint = TWOHUNDRED;
		composite.setLayoutData(layoutData_1);
		GridLayout gridLayout1_1 = new GridLayout();
		gridLayout1_1.marginBottom = ZERO;
		gridLayout1_1.marginLeft = ZERO;
		gridLayout1_1.marginRight = ZERO;
		gridLayout1_1.marginTop = ZERO;
		gridLayout1_1.verticalSpacing = ZERO;
		gridLayout1_1.numColumns = ONE;
		gridLayout1_1.makeColumnsEqualWidth = false;
		composite.setLayout(gridLayout1_1);
		this.informationlicText = new Text(composite, SWT.BORDER);
		// The name is fixed and read-only; submitButtonAction reads it back to build the target
		// file path.
		this.informationlicText.setText("information.sys");
		this.informationlicText.setEditable(false); // 不可编辑
		this.informationlicText.setData("huaweiId", "_Text_FileName");
		GridData layoutData_2 = new GridData(GridData.FILL,
				GridData.CENTER, true, false);
		layoutData_2.widthHint = TWOHUNDRED;
		this.informationlicText.setLayoutData(layoutData_2);
		Label savelabel = new Label(contentComposite, SWT.NONE);
		savelabel.setText(Messages.getString("LABEL_LICENSEMANAGE_PATHTIP")); // 保存在:
		savelabel.setData("huaweiId", "_Lable_Save");

		// 存储路径
		Composite composite_1 = new Composite(contentComposite, SWT.NONE);
		GridData layoutData_3 = new GridData(GridData.FILL,
				GridData.CENTER, true, false);
		layoutData_3.widthHint = TWOHUNDRED;
		composite_1.setLayoutData(layoutData_3);
		// One column at first, but numColumns is set to 2 below so the path field and "..."
		// button share one row.
		GridLayout gridLayout_2 = new GridLayout(ONE, true);
		gridLayout_2.marginBottom = ZERO;
		gridLayout_2.marginLeft = ZERO;
		gridLayout_2.marginRight = ZERO;
		gridLayout_2.marginTop = ZERO;
		gridLayout_2.verticalSpacing = ZERO;
		gridLayout_2.numColumns = TWO;
		gridLayout_2.makeColumnsEqualWidth = false;
		composite_1.setLayout(gridLayout_2);
		this.pathText = new Text(composite_1, SWT.BORDER);
		GridData layoutData_4 = new GridData(GridData.FILL,
				GridData.CENTER, true, false);
		layoutData_4.widthHint = TWOHUNDREDFIFTY;
		this.pathText.setLayoutData(layoutData_4);
		// Read-only, so the browse button is the only way to change the path; it starts at the
		// static defaultPath.
		this.pathText.setEditable(false); // 不可编辑
		this.pathText.setText(defaultPath);
		this.pathText.setData("huaweiId", "_Text_path");
		Button browserButton = new Button(composite_1, SWT.NONE);
		browserButton.setText("...");
		GridData layoutData_5 = new GridData();
		layoutData_5.grabExcessHorizontalSpace = false;
		layoutData_5.horizontalAlignment = SWT.END;
		browserButton.setLayoutData(layoutData_5);
		browserButton.setData("huaweiId", "_Button_Browse");
		browserButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent arg0)
			{
				SysExportDialog.this.browserButtonAction(arg0);
			}
		});

		// 创建按钮控件
		Composite composite_2 = new Composite(this.dialogShell, SWT.NONE);
		GridData layoutData_para2 = new GridData();
		layoutData_para2.horizontalAlignment = SWT.END;
		layoutData_para2.grabExcessHorizontalSpace = true;
		composite_2.setLayoutData(layoutData_para2);
		RowLayout localRowLayout = new RowLayout();
		// With pack=false, every button takes the size of the largest one; justify spreads them
		// across the row.
		localRowLayout.pack = false;
		localRowLayout.wrap = false;
		localRowLayout.justify = true;
		localRowLayout.spacing = FOUR;
		localRowLayout.fill = true;
		composite_2.setLayout(localRowLayout);

		// 确认按钮
		Button submitButton = new Button(composite_2, SWT.NONE);
		submitButton.setText(Messages.getString("BTN_LICENSEMANAGE_OK"));
		// Both buttons get an explicit size of 60 by 21 pixels.
		submitButton.setLayoutData(new RowData(60, 21));
		submitButton.setData("huaweiId", "_Button_OK");
		submitButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent arg0)
			{
				SysExportDialog.this.submitButtonAction(arg0);
			}
		});

		// 取消按钮
		Button cancelButton = new Button(composite_2, SWT.NONE);
		cancelButton.setText(Messages.getString("BTN_LICENSEMANAGE_CANCEL"));
		cancelButton.setLayoutData(new RowData(60, 21));
		cancelButton.setData("huaweiId", "_Button_Cancel");
		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent arg0)
			{
				SysExportDialog.this.cancelButtonAction(arg0);
			}
		});

		// 事件处理
		this.dialogShell.open();
		Display display = this.parent.getDisplay();
		while (!this.dialogShell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		return null;
	}

	/**
	 * 浏览按钮监听
	 * @param arg0
	 */
	protected void browserButtonAction(SelectionEvent arg0)
	{
		// 先选择存储路径
		DirectoryDialog dd = new DirectoryDialog(this.dialogShell, SWT.OPEN | SWT.MIN);
		dd.setMessage(Messages.getString("DT_LICENSEMANAGE_DIRECTORYDIALOGTITLE"));
		// open() returns null when the user cancels; the early return then leaves both the field
		// and defaultPath unchanged.
		String destinationPath = dd.open();
		if (null == destinationPath)
		{
			return;
		}
		this.pathText.setText(destinationPath);
		// Static, so the choice carries over to every later SysExportDialog created in this JVM.
		defaultPath = destinationPath;
	}

	/**
	 * 导出信息设置路径
	 * 
	 * @param arg0
	 *            事件
	 */
	protected void submitButtonAction(SelectionEvent arg0)
	{
		// An empty path shows a warning and returns, keeping the dialog open for another attempt.
		String path = this.pathText.getText().trim();
		if (null == path || path.isEmpty())
		{
			// 弹出提示对话框，没有选择对应的保存路径
			int style = MessageDialog.WARNING;
			String message = Messages
					.getString("LABEL_LICENSEMANAGE_EMPTYPATHTIP"); // 您没有选择保存路径
			String title = Messages
					.getString("DT_LICENSEMANAGE_WARNTIPMESSAGEDIALOGTITLE");
			String okButtonText = Messages
					.getString("BTN_LICENSEMANAGE_OK"); // 确定
			this.openDialog(style, new String[]
			{ okButtonText }, title, message, ZERO);
			return;
		}
		else
		{
			File pathFile = new File(path);
			// 如果存储路径不存在
			if (!pathFile.exists())
			{
				// 弹出提示对话框，保存路径不存在
				int style = MessageDialog.WARNING;
				// The path is substituted into the localized text through String.format before the
				// warning is shown, and the dialog stays open.
				String message = String.format(Messages.getString("LABEL_LICENSEMANAGE_WRONGPATHTIP"), path);
				String title = Messages.getString("DT_LICENSEMANAGE_WARNTIPMESSAGEDIALOGTITLE");
				String okButtonText = Messages
						.getString("BTN_LICENSEMANAGE_OK");
				this.openDialog(style, new String[]
				{ okButtonText }, title, message, ZERO);
				return;
			}
			String filename = this.informationlicText.getText();
			// 文件存储路径
			File licFile = new File(path + "/" + filename);

			// 判断文件是否重复
			if (licFile.exists())
			{
				// 弹出对话框，是否覆盖
				int style = MessageDialog.QUESTION;
				String message = Messages.getString("LABEL_LICENSEMANAGE_FILEEXISTTIP");
				String title = Messages.getString("DT_LICENSEMANAGE_TIPMESSAGEDIALOGTITLE");
				String yesButtonText = Messages.getString("BTN_LICENSEMANAGE_YES");// 是
				String noButtonText = Messages.getString("BTN_LICENSEMANAGE_NO");// 否
				// Yes is index 0 and No is index 1, and No is the default; any result other than 0
				// leaves the file untouched and keeps the dialog open.
				int isOverWrite = this.openDialog(style, new String[]
				{ yesButtonText, noButtonText }, title, message, ONE);
				if (ZERO != isOverWrite)
				{
					return;
				}
			}

			// 导出操作
			boolean exported = ESNManager.getInstance().exportSysFile(licFile.getPath());

			// Closing disposes dialogShell, so the result box must be owned by the parent, and
			// open()'s loop ends once this handler returns.
			this.dialogShell.close();
			// 成功
			if (exported)
			{
				// 弹出对话框指示成功
				int style = MessageDialog.INFORMATION; // 信息对话框
				// The localized prefix has "%s" appended and is filled with the full file path,
				// for example "...information.sys".
				String message = String.format(
						Messages.getString("LABEL_LICENSEMANAGE_EXPORTSUCTIP")
								+ "%s", licFile.getPath()); // 文件信息导出成功!
				String title = Messages
						.getString("DT_LICENSEMANAGE_TIPMESSAGEDIALOGTITLE"); // 提示
				String okButtonText = Messages
						.getString("BTN_LICENSEMANAGE_OK"); // 确定
				this.openParentDialog(style, new String[]
				{ okButtonText }, title, message, ZERO);
			}
			else
			{
				// 弹出对话框指示失败
				int style = MessageDialog.INFORMATION; // 信息对话框
				String message = Messages.getString("LABEL_LICENSEMANAGE_EXPORTFAILTIP"); // 文件信息导出失败！
				String title = Messages.getString("DT_LICENSEMANAGE_TIPMESSAGEDIALOGTITLE"); // 提示
				String okButtonText = Messages.getString("BTN_LICENSEMANAGE_OK"); // 确定
				this.openParentDialog(style, new String[]
				{ okButtonText }, title, message, ZERO);
			}
		}
	}
	
	/**
	 * 在当前对话框上打开消息对话框
	 * 
	 * @param style
	 * @param ok
	 * @param title
	 * @param message
	 */
	private int openDialog(int style, String[] ok, String title,
			String message, int defaultResultId)
	{
		// Owned by dialogShell, so the box is modal over the export dialog; defaultResultId picks
		// the button that gets focus, and open() returns the index of the pressed button.
		MessageDialog dialog = new MessageDialog(this.dialogShell, title, null,
				message, style, ok, defaultResultId);
		return dialog.open();
	}

	/**
	 * 在父窗口上打开消息对话框
	 * 
	 * @param style
	 * @param ok
	 * @param title
	 * @param message
	 */
	private int openParentDialog(int style, String[] ok, String title,
			String message, int defaultResultId)
	{
		// Owned by the parent shell, so it can still be shown after dialogShell has been closed.
		MessageDialog dialog = new MessageDialog(this.parent, title, null,
				message, style, ok, defaultResultId);
		return dialog.open();
	}

	/**
	 * 取消按钮事件
	 * @param arg0
	 */
	protected void cancelButtonAction(SelectionEvent arg0)
	{
		// Closing disposes the shell, which ends the event loop in open() without exporting.
		this.dialogShell.close();
	}
}
