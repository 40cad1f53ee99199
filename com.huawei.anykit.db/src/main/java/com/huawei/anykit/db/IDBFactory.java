/*
 * Builds a database handle from connection details; DBManager opens it afterwards.
 */
package com.huawei.anykit.db;

public abstract interface IDBFactory{
	public abstract IDataBase createDB(String connnnectStr, String user, String password); 
}
