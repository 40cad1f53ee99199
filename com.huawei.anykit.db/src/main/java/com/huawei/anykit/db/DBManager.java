/*
 * Singleton that builds a new factory on each request, asks it for a database, and returns that
 * database only after open succeeds. Otherwise it returns null.
 */
package com.huawei.anykit.db;

import com.huawei.anykit.db.internal.DBFactoryCreator;

public class DBManager {
	private static DBManager dbm = new DBManager();

	private DBManager() {
	}

	public static DBManager getInstance() {
		return dbm;
	}

	public IDataBase getDB(String connectStr, String user, String password) {
		IDBFactory dbFac = new DBFactoryCreator().createDBFactory();
		if (dbFac != null) {
			IDataBase db = dbFac.createDB(connectStr, user, password);
			if (db != null && db.open()) {
				return db;
			}
		}
		return null;
	}
	
	/**
	 * Uses the fixed account "sa" with an empty password; it returns null under the same
	 * conditions as the three-argument form.
	 */
	public IDataBase getDB(String connectStr)
	{
		return getDB(connectStr,"sa","");
	}

}
