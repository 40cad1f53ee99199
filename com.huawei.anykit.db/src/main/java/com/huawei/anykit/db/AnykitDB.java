/*
 * Declares the database operations the rest of the package works against: running SQL text and
 * prepared statements, fetching result sets and metadata, and backup and revert by path. Most
 * calls report success as a boolean.
 */
package com.huawei.anykit.db;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract interface AnykitDB{	   
	public abstract boolean execute(String sqlStr);
	public abstract boolean execute(String sqlStr, boolean tryAgain);
	public abstract boolean flush();      
	public abstract boolean executePsmt(PreparedStatement psstmt);
	public abstract PreparedStatement getPreparedStatement(String sqlStr);
	public abstract ResultSet getQueryPsmtResult(PreparedStatement psstmt);
	public abstract ResultSet getSelectResult(String queryStr);
	/**
	 * This is the only method here that throws SQLException; the others report problems through
	 * their return values.
	 */
	public abstract DatabaseMetaData getMetaData() throws SQLException;
	
	public abstract boolean backup(String dbBak,String bakPath);
	public abstract boolean revert(String srcFilePath, String targetFilePath);
}
