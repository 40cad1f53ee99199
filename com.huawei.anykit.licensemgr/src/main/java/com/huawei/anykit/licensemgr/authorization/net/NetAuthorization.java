/*
 * Checks a user name and password against download URLs listed in the cfg properties file and, on
 * success, builds an in-memory License whose privilege level is the key of the URL that accepted
 * the credentials. authorization reads the URL map through getDownloadFiles, calls load for each
 * URL and passes the accepted key to createLicense; getLastError and getLicense then expose the
 * outcome. load hands the HTTP request to an OverTime thread, which reports back through the
 * shared fields connection, isSuccess and ifOverNotify.
 */
package com.huawei.anykit.licensemgr.authorization.net;

import com.huawei.anykit.authorization.AbstractAuthorization;
import com.huawei.anykit.licensemgr.License;
import com.huawei.anykit.licensemgr.exportinfo.ESNManager;
import com.huawei.anykit.licensemgr.ui.Messages;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class NetAuthorization extends AbstractAuthorization {
	
	/**
	 * ERROR_KEY
	 */
	private static final String ERROR_KEY = "download_error";
	
	/**
	 * FAILED_AUTHORIZATION
	 */
	private static final int FAILED_AUTHORIZATION = -1;
	
	/**
	 * SUCCESS_AUTHORIZATION
	 */
	private static final int SUCCESS_AUTHORIZATION = 0;
	
	/**
	 * TIME_OVER
	 */
	private static final long TIME_OVER = 1000L;
	
	/**
	 * MUNIT_DAY
	 */
	private static final long MUNIT_DAY = 86400000L;
	
	/**
	 * DEFAULT_LICENCE_DATE
	 */
	private static final String DEFAULT_LICENCE_DATE = "365";
	
	/**
	 * TWO
	 */
	private static final int TWO = 2;
	
	/**
	 * userName
	 */
	private String userName;
	
	/**
	 * password
	 */
	private String password;
	
	/**
	 * errorMsg
	 */
	private String errorMsg;
	
	/**
	 * ifOverNotify
	 */
	private boolean ifOverNotify;
	
	/**
	 * license
	 */
	private License license;
	
	/**
	 * connection
	 */
	private URLConnection connection;
    //download sucess
	/**
	 * isSuccess
	 */
    private int isSuccess = FAILED_AUTHORIZATION;
	
	/**
	 * <构造函数>
	 * 
	 *@param userName userName
	 *@param password password
	 */
	public NetAuthorization(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}
	
	/**
	 * authorization
	 * 
	 * @return result
	 */
	@Override
	public int authorization() {
		
		// Both credentials must be non-null; empty ones fail here before any network access.
		if(userName.isEmpty() || password.isEmpty()) {
			errorMsg = Messages.getString("TEXT_LICENSEMANAGE_NOUSERNAMEPASSWORDTIP");
			return FAILED_AUTHORIZATION;
		}
		
		Map<String, String> downloadFiles = getDownloadFiles();
		
		if(downloadFiles == null){
			errorMsg = Messages.getString("TEXT_LICENSEMANAGE_AUTENTICATEFAILTIP");
			return FAILED_AUTHORIZATION;
		}
		
		int err = -1;
		int loadFlag = 0;
		// URL keys are tried from "2" down to "1" and the loop stops at the first one load
		// accepts, so loadFlag ends as the accepted key: if "2" fails and "1" succeeds, the
		// license gets level 1. If both fail, err keeps the last negative result.
		for(int i=TWO; i>0; i--) {
			String url = downloadFiles.get(String.valueOf(i));
			err = load(userName, password, url);
			loadFlag = i;
			if(err>= 0){
				LogManager.recordLog(LogType.error, "License load successful !" + err);
				break;
			}else{
				LogManager.recordLog(LogType.error, "License load failed !" + err);
			}
		}
		
		if(err < 0){
	        errorMsg = Messages.getString("TEXT_LICENSEMANAGE_AUTENTICATEFAILTIP");
	        LogManager.recordLog(LogType.error, "License checked failed !" + err);
	        return err;
		}
		
		Properties properties = new Properties();
		return createLicense(properties,loadFlag);
		
	}
	
	/**
	 * getLastError
	 * 
	 * @return errorMsg
	 */
	@Override
	public String getLastError() {
		
		return errorMsg;
	}
	
	/**
	 * getDownloadFiles
	 * 
	 * @return map
	 */
	private Map<String,String> getDownloadFiles(){
		
		DownloadFileListReader downFileReader = new DownloadFileListReader();
		Set<Object> fileSet = downFileReader.getSet();
		
		// An empty or missing list makes authorization fail with the authenticate-failed message.
		if(fileSet == null || fileSet.size() == 0){
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		Iterator<Object> iterator = fileSet.iterator();
		while(iterator.hasNext()){
			// Keys come back as Objects from Properties.keySet and are stored as Strings, so
			// authorization can look them up with String.valueOf(i).
			String key = iterator.next().toString();
			map.put(key, downFileReader.getProperty(key));
		}
		return map;
	}
	
	/**
	 * createLicense
	 * 
	 * @param properties properties
	 * @param level level
	 * @return result
	 */
	private int createLicense(Properties properties,int level) {
		
		String date = DEFAULT_LICENCE_DATE;
		String privilege = String.valueOf(level);
		String esn = ESNManager.getInstance().getESNMessage();
		
		License.PRIVILEGE nowprivilege = License.PRIVILEGE.getEnumByID(privilege);

		this.license = new License(date, nowprivilege, esn);
	 	long nowTimeMills = System.currentTimeMillis();
	 	
	 	// First and active time are set one day before now, and the end time lies day + 1 days
	 	// after now: with the default 365, end = now + 366 × 86,400,000 = now + 31,622,400,000 ms.
	 	// The int day is widened to long when multiplied by MUNIT_DAY.
	 	Timestamp firstTime = new Timestamp(nowTimeMills - MUNIT_DAY);
	 	Timestamp activeTime = firstTime;
	 	license.setFirstTime(firstTime.toString());
	 	license.setActiveTime(activeTime.toString());
	 	
	 	int day = Integer.parseInt(date);
	 	Timestamp endTime = new Timestamp(nowTimeMills + (day + 1) * MUNIT_DAY);
	 	license.setEndTime(endTime.toString());
	 	
	 	// -2 means the license was built but its privilege gives the user no permission to start;
	 	// license stays set, so getLicense still returns it.
	 	if(!license.hasPermission4User()) {
	 		errorMsg = Messages.getString("license_notpermissiontostart");
	 		LogManager.recordLog(LogType.warn, "NetAuthorization.createLicense: License no permission.");
	 		return -2;
	 	}
		
		return SUCCESS_AUTHORIZATION;
	}
	
	/**
	 * load
	 * 
	 * @param _name _name
	 * @param _password _password
	 * @param url url
	 * @return isSuccess
	 */
	private int load(String _name,String _password,String url){
		
		try {
			URL realURL = new URL(url);
	        
	        // The credentials are sent as HTTP Basic authentication: the Base64 of
	        // "name:password", encoded in the platform default charset.
	        String code = _name+":"+_password;
	    
	        String encoding = Base64.getEncoder().encodeToString(code.getBytes());  
	        
	        // openConnection does not contact the server; the request is made when OverTime reads
	        // the header fields.
	        connection= realURL.openConnection();  
	        
	        connection.setRequestProperty("Authorization", "Basic "+encoding);
	       
	        Thread thread = null;
	        // ifOverNotify is set before the thread starts, so the loop below waits until OverTime
	        // clears it, checking once every TIME_OVER milliseconds; an interrupt is logged and
	        // the wait goes on.
	        ifOverNotify = true;
	        thread = new OverTime();
	        thread.setName(this.getClass().getName());
	        thread.start();
	        
	        while(ifOverNotify) {
	        	try {
	        		Thread.currentThread().sleep(TIME_OVER);
	        	} catch(InterruptedException ex) {
	        		LogManager.recordLog(LogType.error, ex.getMessage(), ex);
	        	}
	        }
	
	        LogManager.recordLog(LogType.error, "License: "+isSuccess);
	        
	       
	        // isSuccess starts at -1 and is only ever set to 1 by OverTime, so the result is 1
	        // after a good response and -1 otherwise; a URL that cannot be parsed or opened also
	        // gives -1 through the catch blocks.
	        return isSuccess;           
	                        
	    } catch(UnknownHostException ex) {
	    	LogManager.recordLog(LogType.error, ex.getMessage(), ex);        
	    	return FAILED_AUTHORIZATION;
	    } catch(Exception ex) {
	    	LogManager.recordLog(LogType.error, ex.getMessage(), ex);

	    	return FAILED_AUTHORIZATION;
	    }
	}
	
	@Override
	public License getLicense() {
		
		return license;
	}
	
	private class OverTime extends Thread {
		@Override
		public void run() {
			// getHeaderFields sends the request prepared in load on the shared connection and
			// reads the response headers.
			Map map = connection.getHeaderFields();
            Set key = map.keySet();
            boolean error = key.contains(ERROR_KEY);
            int length = connection.getContentLength();
              
            if(error){	
                LogManager.recordLog(LogType.error, "License: The Name or password wrong!");
            }
          
            if(length<=0){
                LogManager.recordLog(LogType.error, "License: The connection.getContentLength() <= 0!");
                //download unsucessful
            } 
            // The response counts as success only when no download_error header is present and the
            // body length is known and positive; a server that omits Content-Length gives -1 here,
            // so the attempt fails.
            if (!error && length>0){
                isSuccess = 1;
                LogManager.recordLog(LogType.error, "License: isSuccess !");
                
            }
            // Cleared last, so load returns only after isSuccess has been set.
            ifOverNotify = false;
		}
	}
}
