/*
 * Checks a license file on disk and records a readable reason when it is rejected. authorization
 * checks that the path is non-empty and that the file exists, loads the License, and refuses it
 * when its first-time value matches any decrypted key in the shared license-time record. It then
 * runs License.isValidate and maps each failure code to a message. getLastError and getLicense
 * only return meaningful values after authorization has run.
 */
package com.huawei.anykit.licensemgr.authorization.file;

import com.huawei.anykit.authorization.AbstractAuthorization;
import com.huawei.anykit.core.fileoperation.FileOperation;
import com.huawei.anykit.licensemgr.License;
import com.huawei.anykit.licensemgr.common.LicenseOperation;
import com.huawei.anykit.licensemgr.exportinfo.DesEncrypter;
import com.huawei.anykit.licensemgr.ui.LicenseConfigReader;
import com.huawei.anykit.licensemgr.ui.Messages;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;

public class FileAuthorization extends AbstractAuthorization {

    /**
     * License Expired
     */
    private static final int LICENSE_OVERDUE = -5;
    /**
     * ESN does not match
     */
    private static final int LICENSE_WRONGESN = -4;
    /**
     * Failed to obtain current time
     */
    private static final int LICENSE_ACTIVATIMEFAILED = -3;
    /**
     * The license匹配校验验证失败
     */
    private static final int SIGN_ERROR = -1;

    /**
     * The license匹配校验验证成功
     */
    private static final int SIGN_SUCCESS = 0;

    /**
     * 记录使用过的License时间
     */
    private static final String LICENSE_TIME_FILE = System.getProperty("user.dir") + File.separator + "configuration"
            + File.separator + "anykit_config" + File.separator + "license" + File.separator + "license_time.properties";
    /**
     * License文件路径
     */
    private String path;

    /**
     * 错误提示信息
     */
    private String errorMsg;

    /**
     * license
     */
    private License license;

    /**
     * @param path 文件路径
     */
    public FileAuthorization(String path) {
        // path must not be null, because authorization calls isEmpty on it first.
        this.path = path;
    }

    /**
     * 文件认证
     */
    @Override
    public int authorization() {
        if (path.isEmpty()) {
            errorMsg = Messages.getString("LICENSE_FILE_AUTHENTICATE_FILEPATH");
            return SIGN_ERROR;
        }

        File file = new File(path);

        if (!file.exists()) {
            errorMsg = Messages.getString("LICENSE_FILE_AUTHENTICATE_FILEUNEXIST");
            return SIGN_ERROR;
        }

        // The license is stored in the field even if later checks reject it, so getLicense still
        // returns it.
        this.license = LicenseOperation.load(path);

        if (license == null) {
            errorMsg = Messages.getString("LICENSE_FILE_AUTHENTICATE_NOT_LICENSE");// LICENSE_FILE文件不合法
            return SIGN_ERROR;
        }
        // The reuse check comes before validity, so a used file is reported as used even when it
        // has also expired.
        if (SIGN_ERROR == isUsedLicense(license)) {
            errorMsg = Messages.getString("LICENSE_FILE_AUTHENTICATE_FILEISUSED");
            return SIGN_ERROR;
        }

        int result = isLicenseValidate(license);

        // Zero and positive day counts from isValidate are both collapsed to SIGN_SUCCESS.
        if (result < 0) {
            return result;
        }

        return SIGN_SUCCESS;
    }

    /**
     * 获取license失败原因
     */
    @Override
    public String getLastError() {
        return this.errorMsg;
    }

    /**
     * 检查License是否合法
     *
     * @param license 授权文件
     * @return int
     */
    private int isLicenseValidate(License license) {

        int flag = license.isValidate();

        // Any code not listed here, including positive day counts, passes through unchanged and
        // leaves errorMsg as it was.
        switch (flag) {
            case LICENSE_OVERDUE:
                errorMsg = Messages.getString("LICENSE_FILE_AUTHENTICATE_FILEOUTDATE");// LICENSE_FILE文件已经过期
                return flag;
            case LICENSE_WRONGESN:
                errorMsg = Messages.getString("LICENSE_FILE_AUTHENTICATE_FILEMATCHFAILED");// LICENSE_FILE文件与本机匹配失败
                return flag;
            case LICENSE_ACTIVATIMEFAILED:
                errorMsg = Messages.getString("LICENSE_FILE_AUTHENTICATE_TIMEMATCHFAILED");// 本机时间被修改，匹配失败
                return flag;
            case License.LICENSE_NO_PERMISSION:
                errorMsg = Messages.getString("license_notpermissiontostart");// 没有启动权限
                return flag;
            default:
                return flag;
        }
    }

    /**
     * 检查License是否已被使用过
     *
     * @param license 授权文件
     * @return SIGN_ERROR-已使用或校验失败, SIGN_SUCCESS-未使用
     */
    private int isUsedLicense(License license) {
        // The first time is trimmed before the case-insensitive comparison with each decrypted
        // record below.
        String firstTime = license.getFirstTime().trim();
        // 加载密钥
        String keysrc = LicenseConfigReader.getProperty("ENCRYPT_STRING");
        // 生成DESEncrypter对象
        DesEncrypter des = new DesEncrypter(keysrc);

        File time = new File(LICENSE_TIME_FILE);

        // With no record file yet, an empty one is created and the license counts as unused.
        // Failure to create it is treated as used.
        if (!time.exists()) {
            try {
                time.createNewFile();

            } catch (Exception e) {
                LogManager.recordLog(LogType.error, e.getMessage());
                return SIGN_ERROR;
            }

            return SIGN_SUCCESS;
        } else {
            // Only the keys are compared, and each one is decrypted with the configured key. The
            // record is only read here; nothing is written to it.
            Properties property = FileOperation.getInformationFile(LICENSE_TIME_FILE);
            // 逐条比较已记录的License时间
            for (Iterator<?> it = property.keySet().iterator(); it.hasNext(); ) {
                String recordTime = it.next().toString().trim();
                String passwd = recordTime;
                // 解密记录的时间
                passwd = des.decrypt(passwd);

                // One match is enough to reject the license, and the remaining keys are not
                // checked.
                if (firstTime.equalsIgnoreCase(passwd)) {
                    return SIGN_ERROR;
                }
            }
            return SIGN_SUCCESS;
        }
    }

    /**
     * Returns null until authorization has loaded a file.
     */
    @Override
    public License getLicense() {
        return this.license;
    }
}
