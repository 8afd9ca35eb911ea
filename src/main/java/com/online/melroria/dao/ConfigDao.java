/*
 * Reads and rewrites name/content pairs in the config table that DBOpenHelper seeds when the
 * database is created. Each method opens a database and closes it before returning.
 */
package com.online.melroria.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.online.melroria.model.Config;

import java.util.HashMap;
import java.util.Map;

public class ConfigDao {

	private DBOpenHelper dbOpenHelper;

	public ConfigDao(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * Reads id, name and content from the current row by column name; a null cursor gives null.
	 */
	protected Config getBeanByCursor(Cursor c) {
		Config bean = c == null ? null : new Config();
		if (bean != null) {
			bean.setId(c.getInt(c.getColumnIndex(DBOpenHelper._ID)));
			bean.setContent(c.getString(c.getColumnIndex(DBOpenHelper.FIELD_CONFIG_CONTENT)));
			bean.setName(c.getString(c.getColumnIndex(DBOpenHelper.FIELD_CONFIG_NAME)));
		}
		return bean;
	}

	public ContentValues getContentValues(Config bean) {
		ContentValues values = new ContentValues();
		values.put(DBOpenHelper.FIELD_CONFIG_NAME, bean.getName());
		values.put(DBOpenHelper.FIELD_CONFIG_CONTENT, bean.getContent());
		return values;
	}

	public String getTableName() {
		return DBOpenHelper.TABLE_CONFIG;
	}

	/**
	 * 获得配置表中所有记录
	 */
	public Map<String, String> getConfig() {
		// Names are not unique in the schema, so when two rows share a name the map keeps the
		// content of the later row.
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		Map<String, String> config = new HashMap<String, String>();

		Cursor c = database.rawQuery("select * from config", null);
		while (c.moveToNext()) {
			Config bean = getBeanByCursor(c);
			config.put(bean.getName(), bean.getContent());
		}
		c.close();
		database.close();
		return config;
	}

	/**
	 * 根据name获得配置表中的一条记录
	 */
	public Config getConfigByName(String name) {
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		Config config = null;

		Cursor c = database.rawQuery("select * from config where name=?", new String[] { name });
		// The loop keeps overwriting, so with duplicate names the last row wins; no match leaves
		// the result null.
		while (c.moveToNext()) {
			config = getBeanByCursor(c);
		}
		c.close();
		database.close();
		return config;
	}

	/**
	 * 根据name更新
	 */
	public void update(String name, String value) {
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		// An unknown name changes no row and adds none, since this class never inserts into
		// config.
		database.execSQL("update config set content=? where name=?", new Object[] { value, name });
		database.close();
	}

}
