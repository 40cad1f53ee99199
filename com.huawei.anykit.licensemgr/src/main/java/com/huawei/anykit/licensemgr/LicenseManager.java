package com.huawei.anykit.licensemgr;

import com.huawei.anykit.licensemgr.common.LicenseOperation;
import com.huawei.anykit.licensemgr.ui.LicenseConfigReader;

import java.io.File;

public class LicenseManager {

    /** 获得结果原因: License无效 */
    private static final int LICENSE_LICENSENULL = -1;

    /** License过期 */
    private static final int LICENSE_OVERDUE = -5;

    /** License正常 */
    private static final int LICENSE_OK = 0;

    private static class SingleInstance {
        private static LicenseManager instance = new LicenseManager();
    }

    /** The current license */
    private License currentLicense = null;

    /** Is to change license */
    private boolean isChangeLicense = false;

    /** License file path */
    private String path = null;

    private LicenseManager() {
        String fileName = LicenseConfigReader.getProperty("LICENSE_NAME");
        this.path = System.getProperty("user.dir") + File.separatorChar + fileName;
    }

    public static LicenseManager getInstance() {
        return SingleInstance.instance;
    }


    /**
     * @param licenseInfo license
     * @return -1 license is empty 0 success <0 licence is overdue
     */
    public int hasPermission(License licenseInfo) {
        if (licenseInfo == null) {
            return LICENSE_LICENSENULL;
        }
        int flag = licenseInfo.isValidate();
        // 过期保存flag = -5，否则没有果保存flag >= 0
        boolean isOverDue = (LICENSE_OVERDUE == flag);
        if (flag >= 0 || isOverDue) {
            LicenseOperation.save(licenseInfo, path);
        }
        return flag;
    }

    /**
     * @return the current license
     */
    public License getCurrentLicense() {
        if (currentLicense == null) {
            this.currentLicense = LicenseOperation.load(path);
        }
        return currentLicense;
    }

    /**
     * @return if is to change license
     */
    public boolean isChangeLicense() {
        return isChangeLicense;
    }

    /**
     * @param isChangeLicense if is to change license
     */
    public void setChangeLicense(boolean isChangeLicense) {
        this.isChangeLicense = isChangeLicense;
    }

    /**
     * @param currentLicense current license
     */
    public void setCurrentLicense(License currentLicense) {
        this.currentLicense = currentLicense;
    }


    /**
     * 是否有启动权限.
     * 
     * @return true-有启动权限
     */
    public boolean hasPermission4User() {
        if (currentLicense == null) {
            return false;
        }
        return currentLicense.hasPermission4User();
    }

    /**
     * 初始化功能权限.
     */
    public void initFunction() {
        if (currentLicense == null) {
            return;
        }
        currentLicense.initFunction();
    }
}
