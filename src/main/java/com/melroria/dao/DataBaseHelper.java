/*
 * Opens the local SQLite database "melroria" at version 1 and creates its single apn table, which
 * DroidWallDao reads and writes.
 */
package com.melroria.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "melroria";	// 数据库名
     
    private static final int VERSION = 1;	// 版本号

   
    public DataBaseHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }
    
    
    public void changeDate(){
    	
    }
    

   
    public void onCreate(SQLiteDatabase db) {
    	// SQLite does not enforce the varchar lengths, so longer values are stored as given.
    	// DroidWallDao reads columns by position, so this column order must stay as it is.
    	db.execSQL("CREATE TABLE IF NOT EXISTS apn (" +
    			"id integer primary key autoincrement, name varchar(14), apn varchar(6), mcc varchar(3), mnc varchar(2), type varchar(20), proxy varchar(20), port varchar(4), mmsc varchar(50), mmsport varchar(4), mmsproxy varchar(20))");
    }

    /**
     * An upgrade drops the apn table, along with any saved rows, and recreates it empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	db.execSQL("DROP TABLE IF EXISTS apn"); 
    	onCreate(db); 
    }
    
 
}
