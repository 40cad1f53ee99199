/*
 * Holds String.format templates with %s slots, plus helpers that quote text literals and build
 * equality conditions. The templates insert their arguments as given, so only toDBString quotes a
 * value.
 */
package com.huawei.anykit.db;

public class SQLTmplate {
	public final static String CREATTABLE_SQL = "create table %s (%s)";

	public final static String CREATE_CACHED_TABLE_SQL = "create cached table %s (%s)";
	
	public final static String INSERT_SQL = "INSERT INTO %s VALUES(%s)";
	
	public final static String QUERY_SQL = "SELECT %s from %s";	
	
	public final static String DELETE_SQL = "delete from %s where %s";
	
	public final static String DELETEALL_SQL = "delete from %s";
	
	public final static String UPDATA_SQL = "UPDATE %s SET %s WHERE %s";
	
	public final static String CONDITIONQUERY_SQL = "SELECT %s from %s where %s";
	
	public final static String GROUPBY_SQL = "SELECT %s from %s group by %s";
	
	public final static String CONDITION_EQU = "%s = %s";
	
	public final static String INTERROGATION = "?";
	
	public final static String CONDITION_EQU_IGNORE = "upper(%s)=upper(%s)";
	
	public final static String CONDITION_NEQU = "%s != %s";
	
	public final static String WHEREKEY = " where ";
	
	public final static String AND = " and ";
	
	public final static String OR = " or ";
	
	/**
	 * The third slot follows FOREIGN KEY directly, so the caller must pass the column list with
	 * its parentheses.
	 */
	public final static String TABLERELATION="ALTER TABLE %s ADD CONSTRAINT %s FOREIGN KEY %s REFERENCES %s (%s) ON DELETE CASCADE ON UPDATE CASCADE";
	
	public static String toDBString(String str)
	{
		if(str == null)
			str = "";
		// Null becomes the empty literal ''. Quotes are doubled, so O'Brien gives 'O''Brien'.
		return "'"+tranlateString(str)+"'";
	}
	
	public static String tranlateString(String str){
		return str.replaceAll("'", "''");
	}
	
	public static String toEQUCondition(String key,String value)
	{
		// The value is inserted as given, so text must first pass through toDBString:
		// toEQUCondition("name", toDBString("a")) gives name = 'a'.
		return String.format(CONDITION_EQU, key,value);
	}
	
	public static String toNEQUCondition(String key,String value)
	{
		return String.format(CONDITION_NEQU, key,value);
	}
	
	public static String toEQUCondition(String key,int value)
	{
		// The int prints as a decimal number, so ("id", 5) gives id = 5.
		return String.format(CONDITION_EQU, key,value);
	}
	
	public static String toNEQUCondition(String key,int value)
	{
		return String.format(CONDITION_NEQU, key,value);
	}
}
