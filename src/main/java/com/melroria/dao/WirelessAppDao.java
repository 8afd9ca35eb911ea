/*
 * Stores per-app network byte counts in one SQLite table and offers static helpers that each run a
 * single statement against a database the caller opens, for example through
 * WirelessDataBaseHelper. Each row holds a uid, app name, package name, running Receive and
 * Transmit totals, and separate Last_Receive and Last_Transmit values. Inserts fill only the
 * totals, updates and lookups key on uid, and removal can key on uid or package name. None of the
 * helpers opens, closes or wraps a transaction around the database, so that stays with the caller.
 */
package com.melroria.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

//列表程序的DAO
/**
 * WirelessDataBaseHelper:数据库HELPER类
 * insertWirelessAppInfo:插入上网APP信息
 * updateTempWirelessInfo:更新临时流量
 * updateWirelessInfo:更新流量
 * findWirelessInfoByUID：根据UID获取APP接收和发送的数据
 * findTempWirelessInfoByUID :根据UID获取临时数据
 * findAllWirelessInfo：获取所有APP的记录
 * deleteWirelessInfo：根据UID删除相关记录
 * deleteWirelessInfoByPackageName:根据包名删除记录
 * resetSoftValue：重置所有APP的所用流量
 */
public class WirelessAppDao {
	/**
	 * id:数据库自增ID uid:APP的uid name:应用程序名 packageName:APP包名 Receive:应用程序接受
	 * Transmit:应用程序发送 Last_Receive:临时接受 Last_Transmit:临时发送
	 */
	public static final String NAME = "name";

	public static final String UID = "uid";

	public static final String RECEIVE = "Receive";

	public static final String TRANSMIT = "Transmit";

	public static final String PACKAGENAME = "packageName";

	public static final String LAST_TRANSMIT = "Last_Transmit";

	public static final String LAST_RECEIVE = "Last_Receive";

	public static final String WIRELESSAPP_TABLE_NAME = "WirelessAppTable";

	/** 数据库文件名 */
	private static final String DATABASE_NAME = "WirelessApp.db";
	/** 数据库版本 */
	public static final int DATABASE_VERSION = 1;// 数据库版本

	/**
	 * 流量信息
	 */
	public static final class WirelessDataBaseHelper extends
			SQLiteOpenHelper {
		/**
		 * The version comes from the caller rather than DATABASE_VERSION, so the value passed
		 * decides whether onUpgrade runs.
		 */
		public WirelessDataBaseHelper(Context context, int databaseVersion) {
			super(context, DATABASE_NAME, null, databaseVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The uid column is not unique, so several rows may share a uid; SQLite gives the
			// declared type long numeric affinity, and none of these helpers reads the
			// autoincrement _id.
			String sql = "create table if not exists " + WIRELESSAPP_TABLE_NAME
					+ " (_id integer primary key autoincrement," + UID
					+ " integer not null," + NAME + " text," + PACKAGENAME
					+ " text," + RECEIVE + " long," + TRANSMIT + " long,"
					+ LAST_RECEIVE + " long," + LAST_TRANSMIT + " long);";
			// 创建数据库表
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// On an upgrade every stored row is dropped and the table is rebuilt empty, so raising
			// the version loses all counts.
			String sql = "drop table if exists " + WIRELESSAPP_TABLE_NAME;
			db.execSQL(sql);
			onCreate(db);
		}

	}

	/**
	 * 执行插入上网APP信息
	 * 
	 * @param db
	 * @param netItemInfo
	 */
	public static void insertWirelessAppInfo(SQLiteDatabase db,
			NetItemInfo netItemInfo) {
		// Last_Receive and Last_Transmit stay NULL until updateTempWirelessInfo writes them; a
		// second insert for the same uid adds another row.
		String sql = "insert into " + WIRELESSAPP_TABLE_NAME + " (" + UID
				+ "," + NAME + "," + PACKAGENAME + "," + RECEIVE + ","
				+ TRANSMIT + ")" + "  values (?,?,?,?,?)";
		db.execSQL(sql, new Object[] { netItemInfo.UID, netItemInfo.name,
				netItemInfo.packageName, netItemInfo.receiveData,
				netItemInfo.transmitData });
	}

	/**
	 * 更新指定uid的临时流量
	 * 
	 * @param db
	 * @param uid
	 * @param lastReceive
	 * @param lastTransmit
	 */
	public static void updateTempWirelessInfo(SQLiteDatabase db, int uid,
			long lastReceive, long lastTransmit) {
		// Changes every row with this uid and does nothing when there is none; it never inserts.
		String sql = "update " + WIRELESSAPP_TABLE_NAME + " set "
				+ LAST_RECEIVE + "=?," + LAST_TRANSMIT + "=? " + " where "
				+ UID + "=?";
		db.execSQL(sql, new Object[] { lastReceive, lastTransmit, uid });
	}

	/**
	 * 更新指定uid的接收和发送流量
	 * 
	 * @param db
	 * @param uid
	 * @param receive
	 * @param transmit
	 */
	public static void updateWirelessInfo(SQLiteDatabase db, int uid,
			long receive, long transmit) {
		// Overwrites the totals rather than adding to them, so callers pass the new cumulative
		// values.
		String sql = "update " + WIRELESSAPP_TABLE_NAME + " set " + RECEIVE
				+ "=?," + TRANSMIT + "=? " + " where " + UID + "=?";
		db.execSQL(sql, new Object[] { receive, transmit, uid });
	}

	/**
	 * 查询指定uid的上网APP信息
	 * 
	 * @param db
	 * @param uid
	 * @return
	 */
	public static NetItemInfo findWirelessInfoByUID(SQLiteDatabase db, int uid) {
		NetItemInfo netItemInfo = null;
		String selection = UID + "= ?";
		String[] selectionArgs = { String.valueOf(uid) };
		String[] columns = new String[] { NAME, PACKAGENAME, RECEIVE, TRANSMIT };
		Cursor cursor = db.query(WIRELESSAPP_TABLE_NAME, columns, selection,
				selectionArgs, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Only the first matching row is read; with no match the method returns null, so
				// callers must check before use.
				if (cursor.moveToNext()) {
					netItemInfo = new NetItemInfo();
					netItemInfo.UID = uid;
					netItemInfo.name = cursor.getString(0);
					netItemInfo.packageName = cursor.getString(1);
					netItemInfo.receiveData = cursor.getLong(2);
					netItemInfo.transmitData = cursor.getLong(3);
				}
			}

			cursor.close();

		}
		return netItemInfo;
	}

	/**
	 * 查询指定uid的临时流量信息
	 * 
	 * @param db
	 * @param uid
	 * @return
	 */
	public static NetItemInfo findTempWirelessInfoByUID(SQLiteDatabase db,
			int uid) {
		NetItemInfo netItemInfo = null;
		String selection = UID + "= ?";
		String[] selectionArgs = { String.valueOf(uid) };
		// The Last_ columns land in receiveData and transmitData, the same fields the normal
		// lookup fills, so the result alone does not show which pair it holds.
		String[] columns = new String[] { NAME, PACKAGENAME, LAST_RECEIVE,
				LAST_TRANSMIT };
		Cursor cursor = db.query(WIRELESSAPP_TABLE_NAME, columns, selection,
				selectionArgs, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					netItemInfo = new NetItemInfo();
					netItemInfo.UID = uid;
					netItemInfo.name = cursor.getString(0);
					netItemInfo.packageName = cursor.getString(1);
					netItemInfo.receiveData = cursor.getLong(2);
					netItemInfo.transmitData = cursor.getLong(3);
				}
			}

			cursor.close();

		}
		return netItemInfo;
	}

	/**
	 * 查询所有上网APP信息
	 * 
	 * @param db
	 * @return
	 */
	public static ArrayList<NetItemInfo> findAllWirelessInfo(SQLiteDatabase db) {
		ArrayList<NetItemInfo> list = new ArrayList<NetItemInfo>();
		String[] columns = new String[] { UID, NAME, PACKAGENAME, RECEIVE,
				TRANSMIT };

		// No ordering is requested, so rows come back in whatever order SQLite returns; an empty
		// table yields an empty list, never null.
		Cursor cursor = db.query(WIRELESSAPP_TABLE_NAME, columns, null, null,
				null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					NetItemInfo netItemInfo = new NetItemInfo();
					netItemInfo.UID = cursor.getInt(0);
					netItemInfo.name = cursor.getString(1);
					netItemInfo.packageName = cursor.getString(2);
					netItemInfo.receiveData = cursor.getLong(3);
					netItemInfo.transmitData = cursor.getLong(4);
					list.add(netItemInfo);
				}
			}
			cursor.close();
		}

		return list;
	}

	/**
	 * 删除指定uid的记录
	 * 
	 * @param db
	 * @param uid
	 */
	public static void deleteWirelessInfo(SQLiteDatabase db, int uid) {
		String whereClause = UID + "=?";
		String[] whereArgs = new String[] { String.valueOf(uid) };
		// Removes every row for the uid; deleting a uid that is absent changes nothing.
		db.delete(WIRELESSAPP_TABLE_NAME, whereClause, whereArgs);
	}
/**
 * 根据包名删除指定列表记录
 * @param db
 * @param packageName
 */
	public static void deleteWirelessInfoByPackageName(SQLiteDatabase db,
			String packageName) {
		String whereClause = PACKAGENAME + "=?";
		String[] whereArgs = new String[] { packageName };
		// Matches the package name exactly and removes all rows for it, whatever their uid.
		db.delete(WIRELESSAPP_TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * 清除所有监听APP的统计信息
	 * 
	 * @param db
	 */
	public static void resetSoftValue(SQLiteDatabase db) {
		// With no where clause every row is zeroed; Last_Receive and Last_Transmit keep their
		// values.
		String sql = "update " + WIRELESSAPP_TABLE_NAME + " set " + RECEIVE
				+ "=?," + TRANSMIT + "=? ";
		db.execSQL(sql, new Object[] { 0, 0 });
	}

}
