package com.huawei.anykit.licensemgr.exportinfo;

import com.huawei.anykit.core.fileoperation.FileOperation;
import com.huawei.anykit.licensemgr.ui.LicenseConfigReader;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.io.File;

/**
 * Generate the license authentication system information.
 *
 */
public class ESNManager {
    private static final ESNManager INSTANCE = new ESNManager();

    private static final String ESNFILE_PATH = System.getProperty("user.dir") + File.separator + "esnconfig.sys";

    private ESNManager() {
    }

    public static ESNManager getInstance() {
        return INSTANCE;
    }

    /**
     * Get the system message string; if no system file exists yet, a new one
     * is created from the current time
     * @return the system message string
     */
    public String getESNMessage() {
        File file = new File(ESNFILE_PATH);
        if (file.exists() == false) {
            String esn = System.currentTimeMillis() + "";
            boolean bIsCreated = createESNFile(ESNFILE_PATH, esn);
            // Failed to create the file, the system information is empty
            if (bIsCreated == false) {
                LogManager.recordLog(LogType.error, "getESNMessage error!");
                return "";
            }
            return esn;
        }
        return getMsgFromFile();
    }

    ///*******************************************************///
    // Method Name		: 	exportSysFile
    // Description		: 	To export the system information
    // @param filePath
    // @return
    //********************************************************///
    public boolean exportSysFile(String filePath) {
        return createESNFile(filePath, "esn=" + getESNMessage());
    }

    ///*******************************************************///
    // Method Name		: 	getMsgFromFile
    // Description		: 	Get the system information string from file
    // @return
    //********************************************************///
    private String getMsgFromFile() {
        DesEncrypter desEncrypter =
                new DesEncrypter(LicenseConfigReader.getProperty("ENCRYPT_STRING"));
        String esn = FileOperation.loadContent(ESNFILE_PATH);
        return desEncrypter.decrypt(esn);
    }

    ///*******************************************************///
    // Method Name		: 	createESNFile
    // Description		: 	Create the system file
    // @param filePath
    // @param esn
    // @return true-create the file successfully
    //********************************************************///
    private boolean createESNFile(String filePath, String esn) {

        DesEncrypter desEncrypter =
                new DesEncrypter(LicenseConfigReader.getProperty("ENCRYPT_STRING"));
        esn = desEncrypter.encrypt(esn);

        if (FileOperation.newFile(filePath) == false) {
            LogManager.recordLog(LogType.info, "File has already existed.");
            //Do not return even the file already exists
        }

        FileOperation.save(esn, filePath);
        return true;
    }
}
