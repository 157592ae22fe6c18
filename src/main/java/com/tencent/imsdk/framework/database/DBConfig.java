/*
 * Holds the database name and schema version as shared constants.
 */
package com.tencent.imsdk.framework.database;

public class DBConfig {

	public static final String DB_NAME = "MSDK";
	public static final int DB_VERSION = 1;
	
	
}
