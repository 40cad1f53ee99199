/*
 * Builds a network-authorization tab inside a TabFolder, with a prompt label, a result label and a
 * two-column grid holding account and password fields. All widgets are created in the constructor,
 * so the getters and update methods work from then on. As an Observer, it reacts only to
 * NetAuthorization notifications and shows that object's last error text in red through
 * resultUpdate. Focusing either field clears a shown result unless
 * AuthenticateDialog.getNetAuthTime() returns FIVE. Callers read the trimmed credentials through
 * getUsername and getPwd.
 */
package com.huawei.anykit.licensemgr.ui;

import com.huawei.anykit.authorization.AbstractAuthorization;
import com.huawei.anykit.licensemgr.authorization.net.NetAuthorization;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * 联网授权TabItem
 */
public class SupportAutenticateFolderItem implements Observer
{
	// 0
	private static final int ZERO = 0;
	// 2
	private static final int TWO = 2;
	// 5
	private static final int FIVE = 5;
	// 10
	private static final int TEN = 10;
	// 15
	private static final int FIFTEEN = 15;
	// 30
	private static final int THIRTY = 30;
	// 50
	private static final int FIFTY = 50;
	// 65
	private static final int SIXTYFIVE = 65;
	// 100
	private static final int HUNDRED = 100;
	// 150
	private static final int HUNDREDFIFTY = 150;
    // 255
    private static final int RGB_MAX = 255;
	// 联网授权帐号文本框
	private Text userNameText;

	// 联网授权密码文本框
	private Text pwdText;

	// 父容器
	private TabFolder parent = null;

	// 结果区域
	private Label resultLabel;

	// 标签容器
	private Composite labelComposite = null;

	/**
	 * 构造函数
	 * 
	 * @param parent
	 */
	public SupportAutenticateFolderItem(TabFolder parent)
	{
		// parent must be stored before init runs, because init creates both the TabItem and the
		// page composite as children of this folder.
		this.parent = parent;
		this.init();
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		// 创建tabitem
		TabItem item = new TabItem(this.parent, SWT.NONE);
		item.setText(Messages.getString("TAB_LICENSEMANAGE_AUTENTICATEDTABITEM"));
		// Each widget gets its own identifier string under the same data key, so the widgets can
		// be told apart by that key.
		item.setData("huaweiId", "LicenseManager_Autenticate_TabItem");

		// 创建容器
		Composite composite = new Composite(this.parent, SWT.NONE);
		composite.setData("huaweiId", "LicenseManager_AutenticateComposite");
		GridLayout gl = new GridLayout();
		gl.marginBottom = TEN;
		gl.marginHeight = TEN;
		gl.marginLeft = TEN;
		gl.marginRight = TEN;
		gl.horizontalSpacing = FIVE;
		GridData layoutData = new GridData(SWT.CENTER);
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		composite.setLayout(gl);
		composite.setLayoutData(layoutData);
		// The composite was created as a child of the same TabFolder, which setControl needs for
		// it to become the tab's page.
		item.setControl(composite);

		// 建议复合控件
		this.labelComposite = new Composite(composite, SWT.NONE);
		this.labelComposite.setData("huaweiId", "LicenseManager_Autenticate_LabelComposite");
		GridLayout labelGrid = new GridLayout();
		labelGrid.marginBottom = TEN;
		labelGrid.marginHeight = TEN;
		labelGrid.marginLeft = TEN;
		labelGrid.marginRight = TEN;
		GridData lbData = new GridData();
		lbData.grabExcessHorizontalSpace = true;
		lbData.grabExcessVerticalSpace = false;

		this.labelComposite.setLayout(labelGrid);
		this.labelComposite.setLayoutData(lbData);

		Label labelleft = new Label(this.labelComposite, SWT.WRAP);
		labelleft.setText(Messages.getString("LABEL_LICENSEMANAGE_AUTENTICATERESULTLABEL"));
		labelleft.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
		labelleft.setData("huaweiId", "LicenseManager_AutenticateSuggest_Label");

		// Starts empty; the focus handlers test this text for emptiness, and resultUpdate fills
		// it.
		this.resultLabel = new Label(this.labelComposite, SWT.WRAP | SWT.SHADOW_OUT);
		this.resultLabel.setText("");
		this.resultLabel.setData("huaweiId", "LicenseManager_AutenticateResult_Text");
		GridData lbRight = new GridData(GridData.FILL, SWT.CENTER, true, true, 1, 1);
		// Reserves a preferred height of 50 pixels for wrapped result text; with vertical grab
		// set, the label can also take extra height.
		lbRight.heightHint = FIFTY;
		this.resultLabel.setLayoutData(lbRight);

		// 组控件
		Composite groupComposite = new Composite(composite, SWT.NONE);
		groupComposite.setData("huaweiId", "LicenseManager_Authenticate_EditComposite");
		GridLayout groupGrid = new GridLayout();
		groupGrid.marginBottom = TEN;
		groupGrid.marginTop = ZERO;
		groupGrid.marginLeft = TEN;
		groupGrid.marginRight = TEN;
		// Two columns put each label next to its field, giving an account row and then a password
		// row.
		groupGrid.numColumns = TWO;
		groupGrid.horizontalSpacing = THIRTY;
		groupGrid.verticalSpacing = THIRTY;
		GridData groupData = new GridData();
		groupData.grabExcessHorizontalSpace = false;
		groupData.grabExcessVerticalSpace = false;
		groupData.horizontalAlignment = SWT.CENTER;
		groupComposite.setLayout(groupGrid);
		groupComposite.setLayoutData(groupData);

		// 用户名控件
		Label userNameLabel = new Label(groupComposite, SWT.RIGHT);
		GridData userLabelData = new GridData();
		// Both labels use the same 65-pixel width hint, so the two text fields start at the same x
		// position.
		userLabelData.widthHint = SIXTYFIVE;
		userNameLabel.setLayoutData(userLabelData);
		userNameLabel.setData("huaweiId", "LicenseManager_Authenticate_userName_Label");
		userNameLabel.setText(Messages.getString("LABEL_LICENSEMANAGE_AUTENTICATEUSERNAME"));
		this.userNameText = new Text(groupComposite, SWT.BORDER);
		GridData userTextData = new GridData();
		userTextData.grabExcessHorizontalSpace = true;
		userTextData.grabExcessVerticalSpace = true;
		userTextData.heightHint = FIFTEEN;
		userTextData.widthHint = HUNDRED;
		this.userNameText.setLayoutData(userTextData);
		this.userNameText.setData("huaweiId", "LicenseManager_Authenticate_userName_Text");
		this.userNameText.setSize(HUNDREDFIFTY, FIFTY);
		this.userNameText.addFocusListener(new FocusAdapter()
		{
			// Runs when the field gains focus, so a shown result is cleared as soon as the user
			// returns to edit.
			@Override
			public void focusGained(FocusEvent e)
			{
				SupportAutenticateFolderItem.this.userNameTextGainFocus(e);
			}
		});
		// 密码标签
		Label pwdLabel = new Label(groupComposite, SWT.RIGHT);
		GridData pwdLabelData = new GridData();
		pwdLabelData.widthHint = SIXTYFIVE;
		pwdLabel.setLayoutData(pwdLabelData);
		pwdLabel.setData("huaweiId", "LicenseManager_Authenticate_pwd_Label");
		pwdLabel.setText(Messages.getString("LABEL_LICENSEMANAGE_AUTENTICATEPWD")); // 密码

		// SWT.PASSWORD masks the typed characters in the field.
		this.pwdText = new Text(groupComposite, SWT.PASSWORD | SWT.BORDER);
		GridData pwdTextData = new GridData();
		pwdTextData.grabExcessHorizontalSpace = true;
		pwdTextData.grabExcessVerticalSpace = true;
		pwdTextData.heightHint = FIFTEEN;
		pwdTextData.widthHint = HUNDRED;
		this.pwdText.setLayoutData(pwdTextData);
		this.pwdText.setData("huaweiId", "LicenseManager_Authenticate_pwd_Text");
		this.pwdText.addFocusListener(new FocusAdapter()
		{
			// Same clearing behaviour as the account field, through pwdTextGainFocus.
			@Override
			public void focusGained(FocusEvent e)
			{
				SupportAutenticateFolderItem.this.pwdTextGainFocus(e);
			}
		});
		this.pwdText.setSize(HUNDREDFIFTY, FIFTY);
	}

	/**
	 * 帐号文本框获得焦点时清空结果提示
	 */
	protected void userNameTextGainFocus(FocusEvent e)
	{
		// Clears only when a non-blank result is shown and the net-auth time is not FIVE; if
		// getNetAuthTime() returns 5, the message stays while the user edits. The layout() call
		// resizes the wrapped label after its text changes.
		if (!this.resultLabel.getText().trim().isEmpty()
				&& FIVE != AuthenticateDialog.getNetAuthTime())
		{
			this.resultLabel.setText(""); // 清空
			this.labelComposite.layout();
		}
	}

	/**
	 * 密码文本框获得焦点时清空结果提示
	 */
	protected void pwdTextGainFocus(FocusEvent e)
	{
		if (!this.resultLabel.getText().trim().isEmpty()
				&& FIVE != AuthenticateDialog.getNetAuthTime())
		{
			this.resultLabel.setText(""); // 清空
			this.labelComposite.layout();
		}
	}

	/**
	 * 结果更新 结果：成功or失败
	 */
	public void resultUpdate(String result)
	{
		this.resultLabel.setText(result);
		// Uses RGB (255, 0, 0), so every result text is drawn in red, whatever it says.
		this.resultLabel.setForeground(new Color(this.labelComposite.getShell().getDisplay(), RGB_MAX, ZERO, ZERO));
		// Re-lays out the label area so the wrapped label takes the height its new text needs.
		labelComposite.layout();
	}

	/**
	 * 获取用户名
	 * 
	 * @return
	 */
	public String getUsername()
	{
		// Trimmed, so "  admin " is returned as "admin".
		return this.userNameText.getText().trim();
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPwd()
	{
		// Trimming applies to the password as well, so leading and trailing spaces are never
		// returned.
		return this.pwdText.getText().trim();
	}

	/**
	 * 当听到更新之后，更新结果。
	 */
	@Override
	public void update(Observable o, Object arg)
	{
		// Notifications from any other Observable are ignored, and arg is unused; the text shown
		// comes from the observable's getLastError().
		if (!(o instanceof NetAuthorization))
		{
			return;
		}
		AbstractAuthorization auth = (AbstractAuthorization) o;
		// 本次授权操作状态,成功 OR err
		this.resultUpdate(auth.getLastError());
	}
}
