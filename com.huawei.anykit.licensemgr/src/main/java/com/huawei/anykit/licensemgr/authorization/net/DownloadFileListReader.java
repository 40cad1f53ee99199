/*
 * Loads a properties file named by cfg_name from the cfg folder of the
 * com.huawei.anykit.licensemgr bundle when constructed, then serves its keys and values;
 * NetAuthorization reads getSet for the keys and calls getProperty for each one.
 */
package com.huawei.anykit.licensemgr.authorization.net;

import com.huawei.anykit.core.fileoperation.FileOperation;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;

public class DownloadFileListReader {
	/**
	 * cfg_name
	 */
	private static String cfg_name = "DowloadFileList.properties";
	/**
	 * property
	 */
    private Properties property;//添加私有变量
	/**
	 * 读取下载文件列表配置。
	 */
    public DownloadFileListReader() {
   
        String FileName = "";
        try {
            // FileLocator.toFileURL turns the bundle entry into a file: URL on local disk, so a
            // java.io.File path can be built from it; on IOException the error is logged and
            // property is left unset.
            File file = new File(FileLocator.toFileURL(Platform.getBundle("com.huawei.anykit.licensemgr").getEntry("/cfg")).getFile());
            FileName = file.getPath() + File.separatorChar + cfg_name;
            
        } catch (IOException e) {
        	LogManager.recordLog(LogType.error, e.getMessage(), e);
			return;
        }
        property = FileOperation.getInformationFile(FileName);//获取配置文件内容
    }

    /**
     * 根据key返回配置信息。
     * 
     * @param key
     *            key
     * @return String
     */
    public String getProperty(String key) {
    	
       if (key == null)
           return "";
       // Keys are trimmed before lookup, so " 1 " finds the same entry as "1"; a key absent from
       // the file yields null, while a null key yields "".
       key = key.trim();
       
       return property.getProperty(key);
    }
    
    /**
     * 返回每一条配置信息。
     * 
     * @return Set
     */
    public Set<Object> getSet() {
    	
       return property.keySet();
    }
}
