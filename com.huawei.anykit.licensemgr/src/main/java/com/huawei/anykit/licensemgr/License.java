/*
 * Holds one license record (date, privilege, esn and the first, active and end times) and decides
 * whether it may be used. isValidate runs three checks in a fixed order: the plug-in permission
 * point for the privilege, then the stored esn against the current machine value from ESNManager,
 * then the active and end times against the clock. It returns 0 when all pass, a negative code on
 * failure, or a positive count of days left when expiry is under a week away. The time check also
 * rewrites activeTime, so the record changes as a side effect of validating it.
 * getFunctionUsedImpossible separately reads a per-privilege list of blocked functions from a
 * properties file that it caches on the instance.
 */
package com.huawei.anykit.licensemgr;

import com.huawei.anykit.core.fileoperation.FileOperation;
import com.huawei.anykit.core.util.ExtensionGetter;
import com.huawei.anykit.licensemgr.exportinfo.ESNManager;
import com.huawei.anykit.licensemgr.ui.Activator;
import com.huawei.anykit.licensemgr.ui.Messages;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;

/**
 * @classification License model
 */
public class License {
    /**
     * Numeric ids map in order: 1 is JUNIORUSER, 2 is SENIORUSER and 3 is RESEARCHER.
     */
    public enum PRIVILEGE {
        JUNIORUSER, SENIORUSER, RESEARCHER;

        /**
         * @param id
         *            the numeric id of the privilege
         * @return the privilege, or null if the id is unknown or not a number
         */
        public static PRIVILEGE getEnumByID(String id) {
            try {
                // parseInt throws NumberFormatException on null, empty or non-numeric text, which
                // is logged below. For example "2" gives SENIORUSER, while "4" reaches default and
                // falls through to the null return.
                switch (Integer.parseInt(id)) {
                case CASEONE:
                    return JUNIORUSER;
                case CASETWO:
                    return SENIORUSER;
                case CASETHREE:
                    return RESEARCHER;
                default:
                    break;
                }
            } catch (NumberFormatException e) {
                LogManager.recordLog(LogType.error, "Invalid string number of privilege.");
            }
            return null;
        }
    }

    /** 配置文件路径 */
    private static final String CFG_PATH_DIR = System.getProperty("user.dir") + File.separator + "configuration"
            + File.separator + "anykit_config" + File.separator + "license" + File.separator;;

    /** The sign */
    private static final String SIGN = System.getProperty("line.separator");

    /** A week means */
    private static final long MUNIT_WEEK = 7 * 24 * 60 * 60 * 1000L;

    /** A day means */
    private static final long MUNIT_DAY = 24 * 60 * 60 * 1000L;

    /** Case one */
    private static final int CASEONE = 1;

    /** Case two */
    private static final int CASETWO = 2;

    /** Case three */
    private static final int CASETHREE = 3;

    /** 控制License功能使用的配置名字 */
    private static final String LICENSE_CONTROL_FILE_NAME = "License_Level_CannotUseCfg.properties";

    /** License 正常 */
    private static final int LICENSE_OK = 0;

    /**
     * Public because FileAuthorization matches it in its switch. isValidate returns it before any
     * esn or time check runs.
     */
    public static final int LICENSE_NO_PERMISSION = -2;

    /** License过期 */
    private static final int LICENSE_OVERDUE = -5;

    /** ESN不匹配 */
    private static final int LICENSE_WRONGESN = -4;

    /** 激活时间错误 */
    private static final int LICENSE_ACTIVATIMEFAILED = -3;

    /** The sign to split control infomation of properties */
    private static final String SIGN_CONTROLCOMPART = "&";

    /**
     * Resolved once per instance at construction. A null result means hasPermission4User always
     * answers true and initFunction does nothing.
     */
    private ILicensePermission permission = initPoint();
    
    /**
     * Last code stored by isValidate. It stays 0 until isValidate runs, and it is not updated on
     * the no-permission path.
     */
    private int licensePermission;

    /**
     * Loaded on the first getFunctionUsedImpossible call and reused by later calls on this
     * instance.
     */
    private Properties properties = null;

    /** 许可证等级 */
    private PRIVILEGE privilege;

    /**
     * Only written by toString as the "time=" line; the validation checks never read it.
     */
    private String date;

    /** First time to active license */
    private String firstTime;

    /** Recorded last time active license */
    private String activeTime;

    /** The expired time */
    private String endTime;

    /** The ESN number */
    private String esn;

    /**
     * @param date
     *            data
     * @param privilege
     *            privilege
     * @param esn
     *            esn
     */
    public License(String date, PRIVILEGE privilege, String esn) {

        this.date = date;
        this.esn = esn;
        this.privilege = privilege;
    }

    /**
     * default constructor
     */
    public License() {
    }

    /**
     * @return data
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date
     *            date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return privilege
     */
    public String getPrivilege() {
        // The enum constant name is used as the message key for the display text, so privilege
        // must be set first.
        return Messages.getString(privilege.toString());
    }

    public PRIVILEGE getLicensePrivilege() {
        return privilege;
    }

    /**
     * @param privilege
     *            privilege
     */
    public void setPrivilege(PRIVILEGE privilege) {
        this.privilege = privilege;
    }

    @Override
    public String toString() {
        // Builds one key=value line per field, joined by the platform line separator. Null fields
        // print as "null".
        StringBuilder licenseInfo = new StringBuilder();
        licenseInfo.append("time=").append(date);
        licenseInfo.append(SIGN);
        licenseInfo.append("privilege=").append(privilege);
        licenseInfo.append(SIGN);
        licenseInfo.append("esn=").append(esn);
        licenseInfo.append(SIGN);
        licenseInfo.append("firsttime=").append(firstTime);
        licenseInfo.append(SIGN);
        licenseInfo.append("activetime=").append(activeTime);
        licenseInfo.append(SIGN);
        licenseInfo.append("endtime=").append(endTime);
        return licenseInfo.toString();
    }

    public String getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEsn() {
        return esn;
    }

    public void setEsn(String esn) {
        this.esn = esn;
    }

    public int isValidate() {
        
        if(!hasPermission4User()){
            return LICENSE_NO_PERMISSION;
        }
        // Reached only when the privilege may start. A non-zero esn result is stored and returned
        // without looking at the times.
        int result = matchEsn();
        if (result != LICENSE_OK) {
            licensePermission = result;
            return result;
        }
        // The stored result may be positive: the number of whole days left when expiry is within a
        // week.
        result = ifOverDue();
        licensePermission = result;
        return result;
    }

    /**
     * 是否有启动权限.
     * 
     * @return true-有启动权限
     */
    public boolean hasPermission4User() {
        if (permission == null) {
            return true;
        }
        return permission.hasPermissionToStart(privilege);
    }

    /**
     * 初始化功能权限.
     */
    public void initFunction() {
        if (permission == null) {
            return;
        }
        permission.initFunction(privilege);
    }

    private int matchEsn() {
        if (null == esn) {
            return LICENSE_WRONGESN;
        }

        // The stored esn is trimmed, but the current value is not. The comparison is exact and
        // case-sensitive.
        String currentESNMessage = ESNManager.getInstance().getESNMessage();
        if (!esn.trim().equals(currentESNMessage)) {
            return LICENSE_WRONGESN;
        }
        return LICENSE_OK;
    }

    private int ifOverDue() {
        // Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.fffffffff] form and throws
        // IllegalArgumentException otherwise.
        Timestamp activedTime = Timestamp.valueOf(getActiveTime());
        Timestamp endedTime = Timestamp.valueOf(getEndTime());
        Timestamp week = new Timestamp(System.currentTimeMillis() + MUNIT_WEEK);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String strNow = now.toString();

        // The recorded active time must be strictly earlier than now. Each passing check moves it
        // forward to now, so a clock set earlier than that recorded time yields
        // LICENSE_ACTIVATIMEFAILED.
        if (activedTime.before(now)) {
            setActiveTime(strNow);
            if (now.after(endedTime)) {
                // On expiry the active time is pinned to the end time rather than left at now.
                setActiveTime(endTime);
                return LICENSE_OVERDUE;
            }

            // Expiry within the next seven days returns the day count instead of LICENSE_OK.
            if (endedTime.before(week)) {
                return residualTime(strNow, endTime);
            }
            return LICENSE_OK;
        }
        return LICENSE_ACTIVATIMEFAILED;
    }

    private int residualTime(String start, String end) {
        // parse stops at the end of the pattern, so the fractional seconds that Timestamp.toString
        // adds are ignored.
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startTime = null;
        Date endTime = null;
        try {
            startTime = simple.parse(start);
            endTime = simple.parse(end);
        } catch (ParseException exception) {
            LogManager.recordLog(LogType.error, exception.getMessage());
            return LICENSE_OVERDUE;
        }

        long nd = MUNIT_DAY;
        // Integer division truncates toward zero. For example, 2 days and 20 hours left gives 2,
        // and anything under one day, on either side of the end, gives 0.
        long dayDiff = (endTime.getTime() - startTime.getTime()) / nd;
        try {
            // Going through a String converts the long to an int. A value outside the int range
            // makes parseInt throw, and the catch then returns LICENSE_OK.
            int dd = Integer.parseInt(dayDiff + "");
            // Zero whole days left is reported as overdue (-5) rather than as 0, which would mean
            // OK.
            if (0 == dd) {
                dd = LICENSE_OVERDUE;
            }
            return dd;
        } catch (Exception e) {
            return LICENSE_OK;
        }
    }

    /**
     * Same day arithmetic as the validity check, but activeTime is left unchanged. For example,
     * two full days past the end returns -2.
     */
    public int getResidualDay() {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        Timestamp endedTime = Timestamp.valueOf(getEndTime());
        return residualTime(now.toString(), endedTime.toString());
    }

    public int getLicensePermission(){
        return licensePermission;
    }
    /**
     * @return the functions that cannot be used with the current privilege
     */
    public List<String> getFunctionUsedImpossible() {

        // The directory and file setup below runs only until the properties are cached.
        if (null == properties) {
            File fileDic = new File(CFG_PATH_DIR);
            if (!fileDic.exists()) {
                if (!fileDic.mkdirs()) {
                    return null;
                }
            }

            String desPath = CFG_PATH_DIR + LICENSE_CONTROL_FILE_NAME;
            File file = new File(desPath);
            // On first use a default file is copied from the bundle's "cfg" entry.
            // FileLocator.toFileURL gives that entry a local file path.
            if (!file.exists()) {
                String sourcePath = null;
                try {
                    sourcePath = FileLocator.toFileURL(Activator.getDefault().getBundle().getEntry("cfg")).getPath()
                            + LICENSE_CONTROL_FILE_NAME;
                } catch (IOException e) {
                    LogManager.recordLog(LogType.error, e.getMessage(), e);
                    return null;
                }
                // If the copy fails, an empty list is returned, meaning no function is blocked,
                // and nothing is cached, so the next call tries again.
                if (FileOperation.copyFile(sourcePath, desPath, true) == false) {
                    return new ArrayList<String>();
                }
            }
            properties = FileOperation.getInformationFile(desPath);
        }
        // The value stored under the privilege name is split on "&". For example "a&b" gives [a,
        // b], and an empty value gives one empty string.
        String[] result = properties.getProperty(privilege.toString()).split(SIGN_CONTROLCOMPART);
        List<String> used = new ArrayList<String>();

        for (String temp : result) {
            used.add(temp);
        }
        return used;
    }
    
    /**
     * Only the first contributed object is used. If it does not implement ILicensePermission, the
     * result is null, just as when nothing is contributed.
     */
    private static ILicensePermission initPoint(){
        ExtensionGetter egetter = new ExtensionGetter();
        List<?> list = egetter.getExtension("com.huawei.anykit.licensemgr.ILicensePermission", "ILicensePermission", "class");
        if(null == list || list.isEmpty()){
            return null;
        }
        ILicensePermission authorpermission = null;
        if(list.get(0) instanceof ILicensePermission){
            authorpermission = (ILicensePermission) list.get(0);
        }
        return authorpermission;
    }
}
