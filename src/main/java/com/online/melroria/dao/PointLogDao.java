/*
 * Records point log entries in the pointlog table and reads them back newest first in pages, with
 * total and filtered counts. saveBean stamps each entry with the current time and getAllPointLog
 * orders by that time, so insertion order sets display order. Every method opens its own database
 * and closes it before returning.
 */
package com.online.melroria.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.online.melroria.model.PointLog;

import java.util.ArrayList;
import java.util.List;

public class PointLogDao {
	private DBOpenHelper dbOpenHelper;

	public PointLogDao(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * aid, qid and time are read as long so millisecond values are not truncated.
	 */
	protected PointLog getBeanByCursor(Cursor c) {
		PointLog pointlog = c == null ? null : new PointLog();
		if (pointlog != null) {
			pointlog.setId(c.getInt(c.getColumnIndex(DBOpenHelper._ID)));
			pointlog.setAid(c.getLong(c.getColumnIndex(DBOpenHelper.FIELD_POINTLOG_AID)));
			pointlog.setQid(c.getLong(c.getColumnIndex(DBOpenHelper.FIELD_POINTLOG_QID)));
			pointlog.setType(c.getInt(c.getColumnIndex(DBOpenHelper.FIELD_POINTLOG_TYPE)));
			pointlog.setTypecontent(c.getString(c.getColumnIndex(DBOpenHelper.FIELD_POINTLOG_TYPECONTENT)));
			pointlog.setContent(c.getString(c.getColumnIndex(DBOpenHelper.FIELD_POINTLOG_CONTENT)));
			pointlog.setTime(c.getLong(c.getColumnIndex(DBOpenHelper.FIELD_POINTLOG_TIME)));
		}
		return pointlog;
	}

	public ContentValues getContentValues(PointLog bean) {
		ContentValues values = new ContentValues();
		values.put(DBOpenHelper.FIELD_POINTLOG_TYPE, bean.getType());
		values.put(DBOpenHelper.FIELD_POINTLOG_TYPECONTENT, bean.getTypecontent());
		values.put(DBOpenHelper.FIELD_POINTLOG_CONTENT, bean.getContent());
		// The bean's own time is ignored; the stored time is the moment of insertion.
		values.put(DBOpenHelper.FIELD_POINTLOG_TIME, System.currentTimeMillis());
		values.put(DBOpenHelper.FIELD_POINTLOG_AID, bean.getAid());
		values.put(DBOpenHelper.FIELD_POINTLOG_QID, bean.getQid());
		return values;
	}

	public String getTableName() {
		return DBOpenHelper.TABLE_POINTLOG;
	}

	public void saveBean(PointLog bean) {
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		database.insert(getTableName(), null, getContentValues(bean));
		database.close();
	}

	/**
	 * 根据页面大小和起始位置获得积分日志
	 */
	public List<PointLog> getAllPointLog(int pageStart, int pageSize) {
		List<PointLog> all = new ArrayList<PointLog>();
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		// pageStart is a row offset, not a page number: pageStart 20 and pageSize 10 build "limit
		// 20 , 10", giving the 21st to 30th newest entries.
		Cursor c = database.rawQuery("select * from " + getTableName() + " order by " + DBOpenHelper.FIELD_POINTLOG_TIME + " desc limit " + pageStart + " , " + pageSize, null);
		while (c.moveToNext()) {
			all.add(getBeanByCursor(c));
		}
		c.close();
		database.close();
		return all;
	}

	/**
	 * 获得日志总数
	 */
	public int getCount() {
		int i = 0;
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		Cursor c = database.rawQuery("select count(*) from " + getTableName(), null);
		// count(*) returns exactly one row, so moveToFirst succeeds and an empty table gives 0.
		c.moveToFirst();
		i = c.getInt(0);
		c.close();
		database.close();
		return i;
	}

	/**
	 * 根据type, typecontent, content统计数据库里面的记录数
	 */
	public int getPointLogByTypeAndTypeContentAndContent(int type, String typecontent, String content) {
		int i = 0;
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		// type goes into the SQL as an int literal while content and typecontent are bound; + ""
		// turns a null argument into the text "null".
		Cursor c = database.rawQuery("select count(*) from " + getTableName() + " where " + DBOpenHelper.FIELD_POINTLOG_TYPE + "=" + type + " and " + DBOpenHelper.FIELD_POINTLOG_CONTENT + "=? and " + DBOpenHelper.FIELD_POINTLOG_TYPECONTENT + "=?", new String[] { content
				+ "", typecontent + "" });
		c.moveToFirst();
		i = c.getInt(0);
		c.close();
		database.close();
		return i;
	}

	/**
	 * 删除所有积分日志
	 */
	public void deleteAll() {
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		// Because id is AUTOINCREMENT, later rows keep numbering past the highest id used before.
		database.execSQL("delete from " + getTableName());
		database.close();
	}
}
