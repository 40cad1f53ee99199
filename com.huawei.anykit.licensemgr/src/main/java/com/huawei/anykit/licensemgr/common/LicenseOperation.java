/*
 * Saves a License to a file as an encrypted string and loads one back. save encrypts
 * License.toString with the static encrypter; load strips non-word characters, decrypts, and
 * either reads the plain text as properties under key names taken from LicenseConfigReader or,
 * when it is exactly four characters long, decodes it as a short license. The key names and the
 * encryption key are read once, when the class is initialised.
 */
package com.huawei.anykit.licensemgr.common;

import com.huawei.anykit.core.fileoperation.FileOperation;
import com.huawei.anykit.licensemgr.License;
import com.huawei.anykit.licensemgr.exportinfo.DesEncrypter;
import com.huawei.anykit.licensemgr.exportinfo.ESNManager;
import com.huawei.anykit.licensemgr.ui.LicenseConfigReader;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Properties;

public class LicenseOperation {

	/**
	 * encrypterString
	 */
	private static String encrypterString = LicenseConfigReader.getProperty("ENCRYPT_STRING");
	/**
	 * encrypter
	 */
	private static DesEncrypter encrypter = new DesEncrypter(encrypterString);
	/**
	 * timeKey
	 */
	private static String timeKey = LicenseConfigReader.getProperty("TIME_KEY");
	/**
	 * privilegeKey
	 */
	private static String privilegeKey = LicenseConfigReader.getProperty("PRIVILEGE_KEY");
	/**
	 * esnKey
	 */
	private static String esnKey = LicenseConfigReader.getProperty("ESN_KEY");
	/**
	 * firstTime
	 */
	private static String firstTime = LicenseConfigReader.getProperty("FIRST_TIME");
	/**
	 * activeTime
	 */
	private static String activeTime = LicenseConfigReader.getProperty("ACTIVE_TIME");
	/**
	 * endTime
	 */
	private static String endTime = LicenseConfigReader.getProperty("END_TIME");
	/**
	 * token
	 */
	private static final String TOKEN = "0123456789abcdefghijklmnopqrstuvwxyz";
	/**
	 * TPL_INVALID_TIME
	 */
	private static final String TPL_INVALID_TIME = "20%02d-%02d-%02d 23:59:59";
	/**
	 * MUNIT_DAY
	 */
	private static final long MUNIT_DAY = 86400000L;//24 * 60 * 60 * 1000

	/**
	 * IDX_YEAR
	 */
	private static final int IDX_YEAR = 0;
	/**
	 * IDX_MONTH
	 */
	private static final int IDX_MONTH = 1;
	/**
	 * IDX_DATE
	 */
	private static final int IDX_DATE = 2;
	/**
	 * IDX_LEVEL
	 */
	private static final int IDX_LEVEL = 3;
	/**
	 * SHORT_LIC_LENGTH
	 */
	private static final int SHORT_LIC_LENGTH = 4;

	/**
	 * save
	 * 
	 * @param license license
	 * @param path path
	 * @return flag
	 */
	public static boolean save(License license, String path) {

		if (path == null) {

			return false;
		}

		// The file is created first, and if that fails nothing is written; a null result from
		// encrypt also ends with false.
		if (!FileOperation.newFile(path)) {

			return false;
		}

		String licenseStr = license.toString();
		licenseStr = encrypter.encrypt(licenseStr);

		if (licenseStr == null) {

			return false;
		}

		FileOperation.save(licenseStr, path);
		return true;
	}

	/**
	 * load
	 * 
	 * @param path path
	 * @return license
	 */
	public static License load(String path) {

		if (!new File(path).exists()) {

			return null;
		}

		String licenseStr = FileOperation.loadContent(path);

		if (licenseStr.isEmpty()) {

			return null;
		}

		// Every character outside letters, digits and underscore is removed, line breaks included,
		// so only those characters reach decrypt.
		licenseStr = licenseStr.replaceAll("[^\\w]+", "");
		
		licenseStr = encrypter.decrypt(licenseStr);
		
		if (licenseStr == null || licenseStr.isEmpty()) {

			return null;
		}
		
		Properties properties = getProperties(licenseStr);
		
		if (properties == null) {

			return null;
		}

		License license = new  License();
		
		// A decrypted text of exactly SHORT_LIC_LENGTH characters is read as a short license; any
		// other length is read through the property keys, and an unknown privilege name makes the
		// whole load return null.
		if (licenseStr.length() == SHORT_LIC_LENGTH) {

			return  parseShortLicense(license, licenseStr);
		} else {
			
			license.setActiveTime(properties.getProperty(activeTime));
			license.setDate(properties.getProperty(timeKey));
			license.setEndTime(properties.getProperty(endTime));
			license.setEsn(properties.getProperty(esnKey));
			license.setFirstTime(properties.getProperty(firstTime));
			
			try {
				license.setPrivilege(License.PRIVILEGE.valueOf(properties.getProperty(privilegeKey)));
			} catch (IllegalArgumentException e) {
				LogManager.recordLog(LogType.error, e.getMessage());
				
				return null;
			}
		}
		
		return license;
	}
	
	/**
	 * parseShortLicense
	 * 
	 * @param license license
	 * @param shortLicense shortLicense
	 * @return license
	 */
	private static License parseShortLicense(License license, String shortLicense) {
		
		// Each of the first three characters becomes its position in TOKEN, so '0'..'9' give 0..9
		// and 'a'..'z' give 10..35; for example, month 'c' is 12 and date 'v' is 31. These numbers
		// fill TPL_INVALID_TIME, whose "20" prefix makes the year index the last two digits of the
		// year, and the end time is the last second of that day.
		int idxMonth = TOKEN.indexOf(shortLicense.charAt(IDX_MONTH));
		int idxYear = TOKEN.indexOf(shortLicense.charAt(IDX_YEAR));
		int idxDate = TOKEN.indexOf(shortLicense.charAt(IDX_DATE));
		
		Timestamp endTime = Timestamp.valueOf(String.format(TPL_INVALID_TIME, idxYear, idxMonth, idxDate));
		
		Timestamp nowTimestamp = new Timestamp(System.currentTimeMillis());
		Timestamp firsttime = new Timestamp(System.currentTimeMillis() - MUNIT_DAY);
		
		String daysString = "0";
	
		// Days left are counted in whole days, rounded down; an end time that is not after now
		// gives "0".
		if (endTime.after(nowTimestamp)) {
			daysString = (endTime.getTime() - nowTimestamp.getTime()) / MUNIT_DAY + "";
		}
		
		license.setActiveTime(firsttime.toString());
		license.setDate(daysString);
		license.setEndTime(endTime.toString());
		license.setEsn(ESNManager.getInstance().getESNMessage());
		license.setFirstTime(nowTimestamp.toString());
		
		// The fourth character picks the first PRIVILEGE constant whose name starts with it; if
		// none matches, the privilege stays null.
		String nowLevel = String.valueOf(shortLicense.charAt(IDX_LEVEL));
		license.setPrivilege(null);
		
		for (License.PRIVILEGE privilege : License.PRIVILEGE.values()) {
			
			if (privilege.toString().startsWith(nowLevel)) {
				
				license.setPrivilege(privilege);
				break;
			}
		}
		
		return license;
	}

	/**
	 * getProperties
	 * 
	 * @param licenseStr licenseStr
	 * @return properties
	 */
	private static Properties getProperties(String licenseStr) {

		if (licenseStr == null) {

			return null;
		}
		
		// Properties.load parses the decrypted text as key=value lines; the stream is closed in
		// finally on both paths.
		byte[] buf = licenseStr.getBytes();
		Properties properties = new Properties();
		ByteArrayInputStream inputStream = null;

		try {
			
			inputStream = new ByteArrayInputStream(buf);
			properties.load(inputStream);
		} catch (IOException e) {
			
			LogManager.recordLog(LogType.error, e.getMessage());
			return null;
		} finally {
			
			FileOperation.closeStream(inputStream);
		}

		return properties;
	}
}
