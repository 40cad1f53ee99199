/*
 * Adds a lifecycle of open, isOpened and close to AnykitDB. The remaining methods are redeclared
 * with @Override and keep the inherited signatures unchanged.
 */
package com.huawei.anykit.db;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract interface IDataBase extends AnykitDB{
	/**
	 * DBManager.getDB hands out a handle only when this returns true; otherwise it drops the
	 * handle without calling close.
	 */
	public abstract boolean open();
	
	public abstract boolean isOpened();
	
	public abstract void close();
	
	@Override
	public abstract boolean execute(String sqlStr);
	
	@Override
	public abstract boolean execute(String sqlStr, boolean tryAgain);
	
	@Override
	public abstract boolean flush();
	
	@Override
	public abstract boolean executePsmt(PreparedStatement psstmt);
	
	@Override
	public abstract PreparedStatement getPreparedStatement(String sqlStr);
	
	@Override
	public abstract ResultSet getQueryPsmtResult(PreparedStatement psstmt);
	
	@Override
	public abstract ResultSet getSelectResult(String queryStr);
	
	@Override
	public abstract DatabaseMetaData getMetaData() throws SQLException;
	
	@Override
	public abstract boolean backup(String dbBak,String bakPath);
	
	@Override
	public abstract boolean revert(String srcFilePath, String targetFilePath);
	
}
