/*
 * Stores and reads server response strings in the cache table, keyed by a page type and optionally
 * by an offset and page size. Each method opens its own database through the helper built in the
 * constructor and closes it before returning, so no connection is kept between calls. saveBean
 * always inserts a new row, while the updateResponse overloads and clearCache act on every row
 * matching their keys, and the getResponse overloads return the first match or null.
 */
package com.online.melroria.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.online.melroria.model.CacheModel;

public class CacheDao {
	private DBOpenHelper dbOpenHelper;

	public CacheDao(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * Maps the cursor's current row by column name, so the cursor must already sit on a row whose
	 * query returned all seven columns; a null cursor gives null.
	 */
	protected CacheModel getBeanByCursor(Cursor c) {
		CacheModel cache = c == null ? null : new CacheModel();
		if (cache != null) {
			cache.setId(c.getInt(c.getColumnIndex(DBOpenHelper._ID)));
			cache.setType(c.getInt(c.getColumnIndex(DBOpenHelper.FIELD_CACHE_TYPE)));
			cache.setResponse(c.getString(c.getColumnIndex(DBOpenHelper.FIELD_CACHE_RESPONSE)));
			cache.setPagetype(c.getInt(c.getColumnIndex(DBOpenHelper.FIELD_CACHE_PAGETYPE)));
			cache.setTotal(c.getInt(c.getColumnIndex(DBOpenHelper.FIELD_CACHE_TOTAL)));
			cache.setOffset(c.getInt(c.getColumnIndex(DBOpenHelper.FIELD_CACHE_OFFSET)));
			cache.setPagesize(c.getInt(c.getColumnIndex(DBOpenHelper.FIELD_CACHE_PAGESIZE)));
		}
		return cache;
	}

	/**
	 * The id is left out so SQLite assigns it through AUTOINCREMENT.
	 */
	public ContentValues getContentValues(CacheModel bean) {
		ContentValues values = new ContentValues();
		values.put(DBOpenHelper.FIELD_CACHE_TYPE, bean.getType());
		values.put(DBOpenHelper.FIELD_CACHE_RESPONSE, bean.getResponse());
		values.put(DBOpenHelper.FIELD_CACHE_PAGETYPE, bean.getPagetype());
		values.put(DBOpenHelper.FIELD_CACHE_TOTAL, bean.getTotal());
		values.put(DBOpenHelper.FIELD_CACHE_OFFSET, bean.getOffset());
		values.put(DBOpenHelper.FIELD_CACHE_PAGESIZE, bean.getPagesize());
		return values;
	}

	public String getTableName() {
		return DBOpenHelper.TABLE_CACHE;
	}

	/**
	 * No check for an existing row with the same pagetype, offset and pagesize, so repeated saves
	 * leave duplicates that getResponse cannot tell apart.
	 */
	public void saveBean(CacheModel bean) {
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		database.insert(getTableName(), null, getContentValues(bean));
		database.close();
	}

	/**
	 * 根据页面类型、offset和pagesize获取缓存数据
	 */
	public String getResponse(int pagetype, int offset, int pagesize) {
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		// Keys are bound as strings; pagetype 2, offset 20, pagesize 10 binds "2", "20", "10",
		// which SQLite compares numerically against the INTEGER columns.
		Cursor c = database.rawQuery("select " + DBOpenHelper.FIELD_CACHE_RESPONSE + " from " + getTableName() + " where " + DBOpenHelper.FIELD_CACHE_PAGETYPE + "=? and " + DBOpenHelper.FIELD_CACHE_OFFSET + "=? and " + DBOpenHelper.FIELD_CACHE_PAGESIZE + "=? ", new String[] { pagetype + "",
				offset + "", pagesize + "" });
		String content = null;
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			content = c.getString(0);
		}

		c.close();
		database.close();
		return content;
	}

	/**
	 * 根据页面类型获取缓存数据
	 */
	public String getResponse(int pagetype) {
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		// Matches on pagetype alone, so with several offsets cached for one type the row returned
		// is whichever the cursor lists first.
		Cursor c = database.rawQuery("select " + DBOpenHelper.FIELD_CACHE_RESPONSE + " from " + getTableName() + " where " + DBOpenHelper.FIELD_CACHE_PAGETYPE + "=?", new String[] { pagetype + "" });
		String content = null;
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			content = c.getString(0);
		}

		c.close();
		database.close();
		return content;
	}

	/**
	 * 根据页面类型更新缓存数据
	 */
	public void updateResponse(int pagetype, String response) {
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		// Rewrites every row of this pagetype whatever its offset and pagesize; with no matching
		// row nothing is written.
		database.execSQL("update " + getTableName() + " set " + DBOpenHelper.FIELD_CACHE_RESPONSE + "=? " + " where " + DBOpenHelper.FIELD_CACHE_PAGETYPE + "=?", new Object[] { response, pagetype });
		database.close();
	}

	/**
	 * 根据页面类型、offset和pagesize更新缓存数据
	 */
	public void updateResponse(int pagetype, int offset, int pagesize, String response) {
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		// An unknown key combination updates no row, so the first write for it has to go through
		// saveBean.
		database.execSQL("update " + getTableName() + " set " + DBOpenHelper.FIELD_CACHE_RESPONSE + "=? " + " where " + DBOpenHelper.FIELD_CACHE_PAGETYPE + "=? and " + DBOpenHelper.FIELD_CACHE_OFFSET + "=? and " + DBOpenHelper.FIELD_CACHE_PAGESIZE + "=? ", new Object[] {
				response, pagetype, offset, pagesize });
		database.close();
	}

	public void clearCache(int pagetype) {
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		// Deletes every row of the page type across all offsets and page sizes.
		database.execSQL("delete from " + getTableName() + " where " + DBOpenHelper.FIELD_CACHE_PAGETYPE + "=?", new Object[] { pagetype + "" });
		database.close();
	}
}
