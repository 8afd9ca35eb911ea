/*
 * Stores Apn records in the apn table of DataBaseHelper's database, which ApnSetDao uses to keep a
 * copy of carrier rows. Each method opens the database, runs one statement and closes it again, so
 * no connection is held between calls.
 */
package com.melroria.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melroria.model.Apn;

import java.util.ArrayList;
import java.util.List;

public class DroidWallDao {
	private DataBaseHelper dbOpenHelper;	

	public DroidWallDao(Context context) {
		this.dbOpenHelper = new DataBaseHelper(context);
	}

	public void save(Apn apn) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			// The Apn id is not written; the autoincrement id column assigns a new one.
			db.execSQL("insert into apn (name, apn, mcc , mnc, type, proxy, port, mmsc, mmsport, mmsproxy) values (?,?,?,?,?,?,?,?,?,?)",
					new Object[]{apn.getName(),apn.getApn(),apn.getMcc(),apn.getMnc(),apn.getType(),apn.getProxy(),apn.getPort(),apn.getMmsc(),apn.getMmsport(),apn.getMmsproxy()});
		db.close();
	}
	
	public void delete(int id) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			db.execSQL("delete from apn where id = ?",new Object[] { id });
		db.close();
	}
	
	public void deleteAll(){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from apn");
		db.close();
	}

	public void update(Apn apn) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Finds the row by apn.getid(); if no row has that id, nothing changes.
		db.execSQL("update apn set name = ?, apn = ? ,mcc = ?, mnc=?, type=?, proxy=?, port=?, mmsc=?, mmsport=?, mmsproxy=?  where id = ?",
				new Object[]{apn.getName(),apn.getApn(),apn.getMcc(),apn.getMnc(),apn.getType(),apn.getProxy(),apn.getPort(),apn.getMmsc(),apn.getMmsport(),apn.getMmsproxy(),apn.getid()});
		db.close();
	}

	public Apn find(Integer id) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery("select * from apn where id = ?",
						new String[] { id.toString() });
		Apn apn =null;
		// Returns null when no row has the id.
		if (cursor.moveToFirst()) {
			 // select * returns columns in create order: 0 id, 1 name, 2 apn, 3 mcc, 4 mnc, 5
			 // type, 6 proxy, 7 port, 8 mmsc, 9 mmsport, 10 mmsproxy. This matches the Apn
			 // constructor order that ApnSetDao uses.
			 apn = new Apn(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),
					 cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10));
		}
		cursor.close();
		db.close();
		return apn;
	}
	
	public List<Apn> findAll(){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		List<Apn> apnList = new ArrayList<Apn>() ;
		Cursor cursor = db
				.rawQuery("select * from apn",null);
		while (cursor.moveToNext()){
			 // Uses the same positional mapping as find; an empty table gives an empty list.
			 Apn apn = new Apn(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),
					 cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10));
			 apnList.add(apn);
		}
		cursor.close();
		db.close();
		return apnList;
	}
}
