/*
 * Stores per-day network traffic counts in SQLite. Each calendar month has its own table, named
 * with the NetData_ prefix and a year_month suffix, and one extra temp table holds rows keyed only
 * by type. The constructor loads settings from SharedPreferences and raises the database version
 * when the month changes or on first use, which makes the helper's onUpgrade drop month tables
 * beyond the retention count and recreate the current ones. Most queries resolve a table from a
 * Date or timestamp through getTableNameByDate, then insert, update, list or sum rows by day and
 * type, and some span two month tables for a billing period that starts at a balance day. The
 * static helpers at the end add, subtract and total RecordItem counters, writing into their first
 * argument.
 */
package com.melroria.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.melroria.model.RecordItem;
import com.melroria.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * All instance methods except buildTable are synchronized on the instance, while the date formats,
 * the preferences and the retention count are static and shared by every instance.
 */
public final class TrafficDataDao {

	/**
	 * Starting version, used as the default when none is stored; the stored version only grows
	 * from here, one step per month change or first run.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Prefix of every per-month table; getAllTable and onUpgrade recognise month tables by
	 * searching names for it, and the temp table's name does not contain it.
	 */
	public static final String TRAFFICDATA_TABLE_NAME = "NetData_";

	public static final String TRAFFICDATA_TEMP_TABLE_NAME = "NetTempData";

	private static final String DATABASE_NAME = "NetManager.db";

	public static final String PREF_VERSION = "database_version";

	public static final String PREF_MONTH = "month";
	
	/**
	 * Preference key for how many month tables onUpgrade keeps; when absent the constructor uses
	 * 12.
	 */
	public static final String PREF_SAVETABLENUM = "saveTableNum";

	/**
	 * Formats and parses the year_month suffix of month table names; parsing gives midnight on the
	 * 1st of that month in the default time zone.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM");

	/**
	 * Day-level pattern, used only by getDateByMyPattern.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");

	public static final String TYPE = "type";

	public static final String DAY = "day";

	public static final String UID = "uid";

	public static final String RECEIVE = "Receive";

	public static final String TRANSMIT = "Transmit";

	public static final String LAST_RECEIVE = "Last_Receive";

	public static final String LAST_TRANSMIT = "Last_Transmit";

	/**
	 * Column order here fixes the cursor indexes the list readers use: 0 id, 1 type, 2 day, 3
	 * receive, 4 transmit.
	 */
	private static final String[] PROJECTION = new String[] {
			BaseColumns._ID, TYPE, DAY, RECEIVE, TRANSMIT };

	private static TrafficDataDao mTrafficDataDao;
	
	/**
	 * Static so that onUpgrade, in the static nested helper class, can read the value the
	 * constructor loaded.
	 */
	private static int saveTableNum;

	private SQLiteDatabase database;

	private SQLiteDataBaseHelper dataBaseHelper;

	/**
	 * Set by the constructor and used by onUpgrade to remove the preference entry of each dropped
	 * table.
	 */
	private static SharedPreferences sharedPreferences;

	public static TrafficDataDao getDefaultDao(Context context) {
		// Each call builds a new instance, so preferences are reread and the helper is opened
		// again; the result is released with closeDataBase.
		return new TrafficDataDao(context);
	}
	

	private TrafficDataDao(Context context) {
		sharedPreferences = context.getSharedPreferences(SQLiteDataBaseHelper.class.getName(), Context.MODE_PRIVATE);
		// Date.getMonth is zero-based, so adding 1 gives 1 to 12, the form stored under
		// PREF_MONTH.
		int month = new Date().getMonth() + 1;
		// When nothing is stored, both defaults match the present, so a fresh install is caught
		// only by the first-use flag read below.
		int tempMonth = sharedPreferences.getInt(PREF_MONTH, month);
		int version = sharedPreferences.getInt(PREF_VERSION, DATABASE_VERSION);
		saveTableNum = sharedPreferences.getInt(PREF_SAVETABLENUM, 12);
		boolean isFirstUsed = sharedPreferences.getBoolean("NetManager2.4.8", true);
		// Raising the version is what makes getWritableDatabase run onUpgrade. For example, a
		// stored month of 3 with version 4 and a current month of 4 give version 5 and an upgrade
		// from 4 to 5. The flag is cleared in the same commit, so it causes the bump only once.
		if (month != tempMonth || isFirstUsed) {
			version++;
			sharedPreferences.edit()
					.putInt(PREF_MONTH, month)
					.putInt(PREF_VERSION, version)
					.putBoolean("NetManager2.4.8", false).commit();
		} else {
			// Reaching this branch means the month already matched, so the write happens only
			// while the version is still 1, storing both defaults.
			if (month == tempMonth && version == 1) {
				sharedPreferences.edit().putInt(PREF_MONTH, month)
						.putInt(PREF_VERSION, version).commit();
			}
		}
		// The helper's callbacks read the static saveTableNum and sharedPreferences, so both must
		// be set above before the database is opened.
		dataBaseHelper = new SQLiteDataBaseHelper(context, version);
		database = dataBaseHelper.getWritableDatabase();
	}

	/**
	 * Reports whether any row of the given month table has the record's day and type; the table
	 * must already exist, because buildTable is not called here.
	 */
	public synchronized boolean isExistInTable(String tableTime,
			RecordItem recordItem) {
		String tableName = TRAFFICDATA_TABLE_NAME + tableTime;
		String sql = "select * from " + tableName + " where " + DAY + "=? and "
				+ TYPE + "=?";
		Cursor cursor = database.rawQuery(sql, new String[] {
				String.valueOf(recordItem.getDay()),
				String.valueOf(recordItem.getType()), });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}

	/**
	 * Adds a day row without checking for an existing one, so callers pair it with isExistInTable
	 * or getIdByDateAndType to avoid duplicate day and type rows; the id column is filled by
	 * autoincrement.
	 */
	public synchronized void insertValue(String tableTime, RecordItem recordItem) {
		String tableName = TRAFFICDATA_TABLE_NAME + tableTime;
		String sql = "insert into " + tableName + " ("
				+ TYPE + "," 
				+ DAY + "," 
				+ RECEIVE
				+ ","
				+ TRANSMIT + ")" + "  values (?,?,?,?)";
		// 注意这是替换符号，不要修改。
		database.execSQL(sql, new Object[] {
				recordItem.getType(),
				recordItem.getDay(), recordItem.getReceiveData(),
				recordItem.getTransmitData(), });
	}

	/**
	 * The timestamp chooses only the month table; the day written still comes from the record, so
	 * the two must agree.
	 */
	public synchronized void insertValue(long dateTime, RecordItem recordItem) {
		Date date = new Date(dateTime);
		String tableTime = getTableNameByDate(date);
		String tableName = TRAFFICDATA_TABLE_NAME + tableTime;
		String sql = "insert into " + tableName + " ("
				+ TYPE + "," 
				+ DAY + "," 
				+ RECEIVE
				+ ","
				+ TRANSMIT + ")" + "  values (?,?,?,?)";
		// 注意这是替换符号，不要修改。
		database.execSQL(sql, new Object[] {
				recordItem.getType(),
				recordItem.getDay(), recordItem.getReceiveData(),
				recordItem.getTransmitData(), });
	}
	
	/**
	 * Nothing stops a second row for the same type: findTempValue reads only the first match,
	 * while updateTempValue and deleteTempValueByType act on every match.
	 */
	public synchronized void insertTempValue(RecordItem recordItem) {
		String tableName = TRAFFICDATA_TEMP_TABLE_NAME;
		String sql = "insert into " + tableName + " ("
				+ TYPE + "," 
				+ RECEIVE
				+ ","
				+ TRANSMIT + ")" + "  values (?,?,?)";
		// 注意这是替换符号，不要修改。
		database.execSQL(sql, new Object[] {
				recordItem.getType(),
				recordItem.getReceiveData(),
				recordItem.getTransmitData() });
	}
	

	/**
	 * Changes every temp row of the record's type; when none exists, no row is touched and no
	 * error is raised.
	 */
	public synchronized void updateTempValue(RecordItem recordItem) {
		String sql = "update "
				+ TRAFFICDATA_TEMP_TABLE_NAME + " set " 
				+ RECEIVE + " = ?,"
				+ TRANSMIT + " = ? where "
				+ TYPE + " = ? ";
		database.execSQL(sql, new Object[] { 
				recordItem.getReceiveData(),
				recordItem.getTransmitData(),
				recordItem.getType() });
	}
	
	/**
	 * Returns null when no temp row has this type; the cursor indexes follow the three-column list
	 * passed to query, not PROJECTION.
	 */
	public synchronized RecordItem findTempValue(int type) {
        String selection = TYPE + " = ?";
        String[] selectionArgs={ String.valueOf(type) };
        Cursor cursor = database.query(TRAFFICDATA_TEMP_TABLE_NAME, new String[] {
        		BaseColumns._ID, 
        		RECEIVE, 
        		TRANSMIT},
                selection, selectionArgs, null, null, null);
		RecordItem recordItem = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					recordItem = new RecordItem(type);
					recordItem.setId(cursor.getInt(0));
					recordItem.setReceiveData(cursor.getLong(1));
			    	recordItem.setTransmitData(cursor.getLong(2));
				}
			}
			cursor.close();
		}
		return recordItem;
	}
	
	public synchronized void deleteTempValueByType(int type) {
		String sql = "delete from " + TRAFFICDATA_TEMP_TABLE_NAME +" where "+TYPE+" = ?";
		database.execSQL(sql,new String[] { String.valueOf(type) });
	}
	

	public synchronized void getAllTempDatas() {
		String sql = "select * from " + TRAFFICDATA_TEMP_TABLE_NAME;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			int columns = cursor.getColumnCount();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				for (int j = 0; j < columns; j++) {
				}
			}
		}
		cursor.close();
	}

	/**
	 * Same schema as onCreate's month table; if not exists makes repeated calls harmless, which is
	 * why readers call it before querying a month that may never have been written.
	 */
	public void buildTable(String tableTime) {
		String tableName = TRAFFICDATA_TABLE_NAME + tableTime;
		String sql = "create table if not exists " + tableName + " ("
                + BaseColumns._ID + " integer primary key autoincrement,"
                + TYPE + " integer not null,"
                + DAY + " integer,"
                + RECEIVE + " long,"
                + TRANSMIT + " long"
                + ")";
		database.execSQL(sql);
	}

	/**
	 * Matches by row id, so the record must carry the id read from getIdByDateAndType or from a
	 * reader.
	 */
	public synchronized void updateValue(String tableTime, RecordItem recordItem) {
		String tableName = TRAFFICDATA_TABLE_NAME + tableTime;
		String sql = "update "
				+ tableName + " set " 
				+ RECEIVE + " = ?,"
				+ TRANSMIT + " = ? where "
				+ BaseColumns._ID + " = ? ";
		database.execSQL(sql, new Object[] {
				recordItem.getReceiveData(),
				recordItem.getTransmitData(),
				recordItem.getId() });
	}
	
	/**
	 * Matches by day alone, so rows of every type on that day receive the same values.
	 */
	public synchronized void updateValue(String tableTime, RecordItem recordItem,int day) {
		String tableName = TRAFFICDATA_TABLE_NAME + tableTime;
		String sql = "update "
				+ tableName + " set " 
				+ RECEIVE + " = ?,"
				+ TRANSMIT + " = ? where "
				+ DAY + " = ? ";
		database.execSQL(sql, new Object[] {
				recordItem.getReceiveData(),
				recordItem.getTransmitData(),
				day });

	}
	/**
	 * Like the id-based update above, but the month table comes from the timestamp.
	 */
	public synchronized void updateValueById(long dateTime, RecordItem recordItem) {
		Date date = new Date(dateTime);
		String tableTime = getTableNameByDate(date);
		String tableName = TRAFFICDATA_TABLE_NAME + tableTime;
		String sql = "update "
				+ tableName + " set " 
				+ RECEIVE + " = ?,"
				+ TRANSMIT + " = ? where "
				+ BaseColumns._ID + " = ? ";
		database.execSQL(sql, new Object[] {
				recordItem.getReceiveData(),
				recordItem.getTransmitData(),
				recordItem.getId() });

	}
	/**
	 * Matches day and type, with the day taken from the timestamp by Date.getDate rather than from
	 * the record.
	 */
	public synchronized void updateValue(long dateTime, RecordItem recordItem) {
		Date date = new Date(dateTime);
		String tableTime = getTableNameByDate(date);
		String tableName = TRAFFICDATA_TABLE_NAME + tableTime;
		String sql = "update "
				+ tableName + " set " 
				+ RECEIVE + " = ?,"
				+ TRANSMIT + " = ? where "
				+ DAY + " = ? "
				+ "and" + " "
				+ TYPE + " = ?";
		database.execSQL(sql, new Object[] {
				recordItem.getReceiveData(),
				recordItem.getTransmitData(),
				date.getDate(),
				recordItem.getType() });

	}
	
	/**
	 * Returns the id of the first row for the date's day and type, or -1 when there is none.
	 */
	public synchronized int getIdByDateAndType(Date date,int type) {
		int id = -1;
		String tableTime = getTableNameByDate(date);
 		String tableName = TRAFFICDATA_TABLE_NAME + tableTime;
		String sql = "select " + BaseColumns._ID + " from "
				+ tableName + " where " + DAY + " = ? " 
				+ "and"+ " "
				+ TYPE + " = ? ";
		Cursor cursor = database.rawQuery(sql, new String[] {
				String.valueOf(date.getDate()),
				String.valueOf(type) });
        if (cursor.moveToFirst()) {
        	id = cursor.getInt(0);
        }
		cursor.close();
		return id;
	}
	
	/**
	 * Same lookup as the Date overload, after turning the timestamp into a Date.
	 */
	public synchronized int getIdByDateAndType(long dateTime,int type) {
		int id = -1;
		Date date = new Date(dateTime);
		String tableTime = getTableNameByDate(date);
 		String tableName = TRAFFICDATA_TABLE_NAME + tableTime;
		String sql = "select " + BaseColumns._ID + " from "
				+ tableName + " where " + DAY + " = ? " 
				+ "and"+ " "
				+ TYPE + " = ? ";
		Cursor cursor = database.rawQuery(sql, new String[] {
				String.valueOf(date.getDate()),
				String.valueOf(type) });
        if (cursor.moveToFirst()) {
        	id = cursor.getInt(0);
        }
		cursor.close();
		return id;
	}

	public synchronized void getAllTable(int day) {
		String sql = "select distinct name from sqlite_master where type='table' order by name";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			int rows = cursor.getCount();
			int columns = cursor.getColumnCount();
			for (int i = 0; i < rows; i++) {
				cursor.moveToPosition(i);
				for (int j = 0; j < columns; j++) {
				}
			}
		}
		cursor.close();
	}
	
	/**
	 * Lists the year_month suffixes of month tables from the current and previous year, in name
	 * order, which is also chronological for this zero-padded format.
	 */
	public synchronized List<String> getAllTable() {
		List<String> tableList = new ArrayList<String>();
		String sql = "select distinct name from sqlite_master where type='table' order by name";
		Cursor cursor = database.rawQuery(sql, null);
		int thisYear = Integer.parseInt(DateUtil.getRealYearToString(new Date()));
		if (cursor.moveToFirst()) {
			int rows = cursor.getCount();
			for (int i = 0; i < rows; i++) {
				cursor.moveToPosition(i);
				String tableName = cursor.getString(0);
				// The temp table's name does not contain the prefix, so only month tables pass.
				if (tableName.indexOf(TRAFFICDATA_TABLE_NAME) != -1) {
					String tableTime = tableName.replace(TRAFFICDATA_TABLE_NAME, "");
					int tableYear = Integer.parseInt(tableTime.substring(0, 4));
					// Characters 0 to 3 of the suffix are the year. For a current year Y, years Y
					// and Y-1 are kept, a table from Y-2 gives a difference of 2 and is skipped,
					// and the second test drops any later year.
					if (thisYear-tableYear < 2 && tableYear <= thisYear) {
						tableList.add(tableTime);
					}
				}
			}
		}
		cursor.close();
		return tableList;
	}

	public synchronized void getAllTrafficDatas(Date date) {
		String tableTime = getTableNameByDate(date);
		buildTable(tableTime);
		String tableName = TRAFFICDATA_TABLE_NAME + tableTime;
		String sql = "select * from " + tableName;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			int columns = cursor.getColumnCount();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				for (int j = 0; j < columns; j++) {
				}
			}
		}
		cursor.close();
	}

	/**
	 * Reads every day row of one type for the month containing the date, creating an empty table
	 * first if the month has none.
	 */
	public synchronized List<RecordItem> getAllTrafficDatasByTime(Date date,
			int type) {
		List<RecordItem> recordItemList = new ArrayList<RecordItem>();
		String tableTime = getTableNameByDate(date);
		buildTable(tableTime);
		StringBuffer stringBuffer = new StringBuffer();
		// Joins PROJECTION with commas, giving the column list _id,type,day,Receive,Transmit.
		for (int i = 0, length = PROJECTION.length - 1; i < length; i++) {
			stringBuffer.append(PROJECTION[i] + ",");
		}
		stringBuffer.append(PROJECTION[PROJECTION.length - 1]);
		String sql = "select " + stringBuffer + " from "
				+ TRAFFICDATA_TABLE_NAME + tableTime + " where " + TYPE + " = ?";
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(type) });
		if (cursor.moveToFirst()) {
			Calendar calendar = Calendar.getInstance();
			// Starts from the 1st of the table's month at midnight; only the day of month changes
			// per row, so each dateTime is midnight on that row's day. Rows are added in the order
			// the query returns them, since no ORDER BY is given.
			Date nowDate = getDateByTableName(tableTime);
			calendar.setTime(nowDate);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				RecordItem recordItem = new RecordItem(type);
				recordItem.setId(cursor.getInt(0));
				calendar.set(Calendar.DAY_OF_MONTH, cursor.getInt(2));
				recordItem.setDateTime(calendar.getTimeInMillis());
				recordItem.setDay(cursor.getInt(2));
				recordItem.setReceiveData(cursor.getLong(3));
		    	recordItem.setTransmitData(cursor.getLong(4));
				recordItemList.add(recordItem);
			}
		}
		cursor.close();
		return recordItemList;
	}

	/**
	 * Same reader, but for the current month today's row is left out by the day-less-than-today
	 * filter, so a month in progress yields only finished days.
	 */
	public synchronized List<RecordItem> getAllTrafficDatasByTime(
			String tableTime, int type) {
		
		buildTable(tableTime);
		Date date = new Date();
		List<RecordItem> recordItemList = new ArrayList<RecordItem>();
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0, length = PROJECTION.length - 1; i < length; i++) {
			stringBuffer.append(PROJECTION[i] + ",");
		}
		stringBuffer.append(PROJECTION[PROJECTION.length - 1]);
		String todayTableTime = getTableNameByDate(date);
		String sql = "select " + stringBuffer + " from "
				+ TRAFFICDATA_TABLE_NAME + tableTime + " where " + TYPE + " = ?";
		Cursor cursor = null;
		// todayTableTime comes from the present date, so the extra filter applies only when the
		// caller asks for this month.
		if(todayTableTime.equals(tableTime)) {
			sql = "select " + stringBuffer + " from "
					+ TRAFFICDATA_TABLE_NAME + tableTime + " where " + TYPE + " = ? and " + DAY +" < ?";
			cursor = database.rawQuery(sql,
					new String[] { String.valueOf(type),String.valueOf(date.getDate()) });
		} else {
			cursor = database.rawQuery(sql,
					new String[] { String.valueOf(type) });
		}

		if (cursor.moveToFirst()) {
			// 实例化时间类
			Calendar calendar = Calendar.getInstance();
			Date nowDate = getDateByTableName(tableTime);
			calendar.setTime(nowDate);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				RecordItem recordItem = new RecordItem(type);
				recordItem.setId(cursor.getInt(0));
				calendar.set(Calendar.DAY_OF_MONTH, cursor.getInt(2));
				recordItem.setDateTime(calendar.getTimeInMillis());
				recordItem.setDay(cursor.getInt(2));
				recordItem.setReceiveData(cursor.getLong(3));
		    	recordItem.setTransmitData(cursor.getLong(4));
				recordItemList.add(recordItem);

			}
		}
		cursor.close();
		return recordItemList;
	}

	/**
	 * Collects one billing period across two month tables: days balanceDay+1 to 31 from the first
	 * table, then days 1 to balanceDay from the following month. With balanceDay 15 that is days
	 * 16 to 31, then days 1 to 15.
	 */
	public synchronized List<RecordItem> getAllGPRSDatasByTable(
			String fromTableName,int type, int balanceDay) {

		List<RecordItem> recordItemList = new ArrayList<RecordItem>();
		// 获取所有字段
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0, length = PROJECTION.length - 1; i < length; i++) {
			stringBuffer.append(PROJECTION[i] + ",");
		}
		stringBuffer.append(PROJECTION[PROJECTION.length - 1]);

		Date date = getDateByTableName(fromTableName);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date.getTime());
		Calendar cloCalendar = (Calendar) calendar.clone();
		// The parsed date is the 1st, so adding a month never overflows the day; past December,
		// the lenient Calendar moves into January of the next year.
		cloCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
		String toTableName = getTableNameByDate(cloCalendar.getTime());
		buildTable(fromTableName);
		buildTable(toTableName);
		String sql =  "select " + stringBuffer + " from "
				+ TRAFFICDATA_TABLE_NAME + fromTableName +" where "+TYPE +" = ? and "+DAY +" between ? and ?"+" UNION ALL "
				+ "select " + stringBuffer + " from "
				+ TRAFFICDATA_TABLE_NAME + toTableName +" where "+TYPE +" = ? and "+DAY+" between ? and ?";
		// getMaximum gives the largest day any month can have, 31 for the Gregorian calendar, so
		// the first range always reaches the end of the month whatever its length.
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(type),
					String.valueOf(balanceDay+1), 
					String.valueOf(calendar.getMaximum(Calendar.DAY_OF_MONTH)), 
					String.valueOf(type),
					String.valueOf(1), 
					String.valueOf(balanceDay)});
		// Only day and the two counters are filled; id and dateTime stay unset in these items.
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				RecordItem recordItem = new RecordItem(type);
				recordItem.setDay(cursor.getInt(2));
                recordItem.setReceiveData(cursor.getLong(3));
                recordItem.setTransmitData(cursor.getLong(4));
				recordItemList.add(recordItem);
			}
		}
		if (cursor.moveToFirst()) {
			int columns = cursor.getColumnCount();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				for (int j = 0; j < columns; j++) {
				}
			}
		}
		cursor.close();
		return recordItemList;
	}
	
	/**
	 * Sums receive and transmit of one type over the days before the date's day. An aggregate
	 * query always returns one row, so an item is built even when no day matches. The month table
	 * is not created here.
	 */
	public synchronized RecordItem getMonthLastData(Date date,int type) {
		String tableTime = getTableNameByDate(date);
		String tableName = TRAFFICDATA_TABLE_NAME + tableTime;
		String sql = "select sum(" + RECEIVE + "),sum(" + TRANSMIT + ") from "
				+ tableName + " where " + DAY + " < ? and " + TYPE+" = ?";
		Cursor cursor = database.rawQuery(sql, new String[] {
				String.valueOf(date.getDate()),String.valueOf(type) });
		RecordItem recordItem = null;
		if (cursor.moveToFirst()) {
			recordItem = new RecordItem(type);
			recordItem.setReceiveData(cursor.getLong(0));
	    	recordItem.setTransmitData(cursor.getLong(1));
		}
		cursor.close();
		return recordItem;
	}
	
	/**
	 * Sums one type's traffic from this week's Monday up to, but not including, today, and also
	 * reads last month's table when Monday falls in it.
	 */
	public synchronized RecordItem getWeekData(int type) {
		
		RecordItem recordItem = null;
		RecordItem recordItemLastMonth = null;
		
		Calendar calendar = Calendar.getInstance();
		Calendar cloCalendar = (Calendar) calendar.clone();
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		cloCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int firstDay;
		// Move back to the Monday of the current week
		if (dayOfWeek == Calendar.SUNDAY) {
			cloCalendar.add(Calendar.DATE, - 6);
		} else {
			// Calendar.MONDAY is 2, so Wednesday (4) gives -2. On a Monday the offset is 0, and
			// the range day >= today and day < today is empty.
			firstDay = Calendar.MONDAY - dayOfWeek;
			cloCalendar.add(Calendar.DATE, firstDay);
		}
		String tableTime = getTableNameByDate(calendar.getTime());
		int firstDay_Month = cloCalendar.get(Calendar.MONTH);
		int today_Month = calendar.get(Calendar.MONTH);
		String sql = "select sum(" + RECEIVE + "),sum(" + TRANSMIT + ") from "
				+ TRAFFICDATA_TABLE_NAME + tableTime + " where " + DAY + " >= ? and "+DAY+" < ? " + "and" + " "+TYPE+" = ? ";
		// When Monday falls in the current month, one query covers the week; for example, with
		// today on the 12th and Monday on the 10th it sums days 10 and 11.
		if (today_Month == firstDay_Month) {
			Cursor cursor = database.rawQuery(sql, new String[] {
					String.valueOf(cloCalendar.get(Calendar.DAY_OF_MONTH)),
					String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)),
					String.valueOf(type) });
			if (cursor.moveToFirst()) {
				recordItem = new RecordItem(type);
				recordItem.setReceiveData(cursor.getLong(0));
		    	recordItem.setTransmitData(cursor.getLong(1));
			}
			cursor.close();
		} else {
			// For example, on Thursday the 2nd of a month that follows a 30-day month, Monday is
			// the 29th: this month's query sums day 1, and last month's sums days 29 to 31, of
			// which only 29 and 30 exist.
			String tableTime_lastMonth = getTableNameByDate(cloCalendar.getTime());
			buildTable(tableTime_lastMonth);
			String sql_lastMonth = "select sum(" + RECEIVE + "),sum(" + TRANSMIT + ") from "+ TRAFFICDATA_TABLE_NAME + tableTime_lastMonth + " where " + DAY +  " >= ? and "+DAY + " <= ? " + "and" + " "+ TYPE + " = ? ";
			Cursor cursor = database.rawQuery(sql, new String[] {
					String.valueOf(1),
					String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)),
					String.valueOf(type) });
			Cursor cursor_lastMonth = database.rawQuery(sql_lastMonth, new String[] {
					String.valueOf(cloCalendar.get(Calendar.DAY_OF_MONTH)),
					String.valueOf(cloCalendar.getMaximum(Calendar.DAY_OF_MONTH)),
					String.valueOf(type) });
			if (cursor.moveToFirst()) {
				recordItem = new RecordItem(type);
				recordItem.setReceiveData(cursor.getLong(0));
		    	recordItem.setTransmitData(cursor.getLong(1));
			}
			if (cursor_lastMonth.moveToFirst()) {
				recordItemLastMonth = new RecordItem(type);
				recordItemLastMonth.setReceiveData(cursor_lastMonth.getLong(0));
		    	recordItemLastMonth.setTransmitData(cursor_lastMonth.getLong(1));
			}
			// The previous month's sums are added into this month's item, which is then returned.
			recordItem = getTotalData(recordItem,recordItemLastMonth);
			cursor.close();
			cursor_lastMonth.close();
		}
		return recordItem;
	}

	
	/**
	 * Sums one type from the billing day up to yesterday. With balanceDay 10 and today the 15th it
	 * reads days 10 to 14; with today the 5th it reads days 1 to 4 of this month and days 10 to 31
	 * of the previous one.
	 */
	public synchronized RecordItem getMonthRealLastData(Date date,int type, int balanceDay) {
		
		RecordItem recordItem = null;
		RecordItem recordItemLastMonth = null;
		
		int day = date.getDate();
		String tableTime = getTableNameByDate(date);
		String sql = "select sum(" + RECEIVE + "),sum(" + TRANSMIT + ") from "
				+ TRAFFICDATA_TABLE_NAME + tableTime + " where " + DAY + " > ? and "+DAY+" < ? " + "and" + " "+TYPE+" = ? ";
		// The bounds are exclusive, so balanceDay - 1 includes the billing day itself and day
		// excludes today.
		if (day >= balanceDay) {
			Cursor cursor = database.rawQuery(sql, new String[] {
					String.valueOf(balanceDay - 1), 
					String.valueOf(day), 
					String.valueOf(type) });
			if (cursor.moveToFirst()) {
				recordItem = new RecordItem(type);
				recordItem.setReceiveData(cursor.getLong(0));
		    	recordItem.setTransmitData(cursor.getLong(1));
			}
			cursor.close();
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date.getTime());
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
			String tableTime_lastMonth = getTableNameByDate(calendar.getTime());
			// buildTable creates the previous month's table if needed before it is queried; the
			// current month's table is not created here.
			buildTable(tableTime_lastMonth);
			String sql_lastMonth = "select sum(" + RECEIVE + "),sum(" + TRANSMIT + ") from "+ TRAFFICDATA_TABLE_NAME + tableTime_lastMonth + " where " + DAY +  " > ? and "+DAY + " < ? " + "and" + " "+ TYPE + " = ? ";
			Cursor cursor = database.rawQuery(sql, new String[] {
					String.valueOf(0),
					String.valueOf(day), 
					String.valueOf(type) });
			// getMaximum plus one gives an exclusive upper bound of 32, so every day of the
			// previous month up to 31 is included.
			Cursor cursor_lastMonth = database.rawQuery(sql_lastMonth, new String[] {
					String.valueOf(balanceDay-1),
					String.valueOf(calendar.getMaximum(Calendar.DAY_OF_MONTH)+1), 
					String.valueOf(type) });
			if (cursor.moveToFirst()) {
				recordItem = new RecordItem(type);
				recordItem.setReceiveData(cursor.getLong(0));
		    	recordItem.setTransmitData(cursor.getLong(1));
			}
			if (cursor_lastMonth.moveToFirst()) {
				recordItemLastMonth = new RecordItem(type);
				recordItemLastMonth.setReceiveData(cursor_lastMonth.getLong(0));
		    	recordItemLastMonth.setTransmitData(cursor_lastMonth.getLong(1));
			}
			recordItem = getTotalData(recordItem,recordItemLastMonth);
			cursor.close();
			cursor_lastMonth.close();
		}

		return recordItem;
	}
	
	/**
	 * Reads one day row for the date's day and type, or returns null; day and dateTime are taken
	 * from the argument, not from the row.
	 */
	public synchronized RecordItem getDataByDate(Date date,int type) {
		RecordItem recordItem = null;
		String tableTime = getTableNameByDate(date);
		String tableName = TRAFFICDATA_TABLE_NAME + tableTime;
		String sql = "select " + BaseColumns._ID + "," + RECEIVE + "," + TRANSMIT + " from "
				+ tableName + " where " + DAY + " = ? " + "and" + " "+ TYPE + " = ? ";
		Cursor cursor = database.rawQuery(sql, new String[] {
				String.valueOf(date.getDate()), 
				String.valueOf(type) });
		if (cursor.moveToFirst()) {
			recordItem = new RecordItem(type);
			recordItem.setId(cursor.getInt(0));
			recordItem.setReceiveData(cursor.getLong(1));
			recordItem.setTransmitData(cursor.getLong(2));
			recordItem.setDay(date.getDate());
			recordItem.setDateTime(date.getTime());
		}
		cursor.close();
		return recordItem;
	}

	/**
	 * Drops the whole month table for the date, removing every type and day in it.
	 */
	public synchronized void clearTrafficData(Date date) {
		String tableName = TRAFFICDATA_TABLE_NAME
				+ getTableNameByDate(date);
		String sql = "Drop table if exists " + tableName; // 删除table表
		database.execSQL(sql);
	}

	/**
	 * After this the instance holds no database and its query methods cannot be used; a new
	 * instance from getDefaultDao is needed.
	 */
	public synchronized void closeDataBase() {
		if (dataBaseHelper != null) {
			dataBaseHelper.close();
			dataBaseHelper = null;
		}
		if (database != null) {
			database.close();
			database = null;
		}
		mTrafficDataDao = null;
	}

	/**
	 * Gives the zero-padded year_month suffix; a March date, for example, gives the year, an
	 * underscore and 03.
	 */
	public static final String getTableNameByDate(Date date) {
		return simpleDateFormat.format(date);
	}

	public static final String getTableNameByDate(long dateTime) {
		Date date = new Date(dateTime);
		return simpleDateFormat.format(date);
	}

	/**
	 * Parses a year_month_day string; on a parse failure the stack trace is printed and null is
	 * returned.
	 */
	public static final Date getDateByMyPattern(String datePatten) {
		Date date = null;
		try {
			date = dateFormat.parse(datePatten);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Inverse of getTableNameByDate: returns midnight on the 1st of the named month, or null if
	 * the text does not parse.
	 */
	public static final Date getDateByTableName(String datePatten) {
		Date date = null;
		try {
			date = simpleDateFormat.parse(datePatten);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Total of both directions for one item.
	 */
	public static final long getTotalData(RecordItem recordItem) {
		return recordItem.getReceiveData()
				+ recordItem.getTransmitData();
	}

	/**
	 * Sum of receive plus transmit over all items; an empty list gives 0.
	 */
	public static final long getListTotalData(List<RecordItem> recordItems) {
		long total = 0;
		for (int i = 0, size = recordItems.size(); i < size; i++) {
			RecordItem recordItem = recordItems.get(i);
			total += getTotalData(recordItem);
		}
		return total;
	}

	/**
	 * Returns null for an empty list; otherwise a new item is built from the first element, and
	 * each later element is added into it with getTotalData.
	 */
	public static final RecordItem getListTotalRecordItem(List<RecordItem> recordItems) {
		RecordItem recordItem = null;
		for (int i = 0, size = recordItems.size(); i < size; i++) {
			RecordItem tempRecordItem = recordItems.get(i);
			if (i == 0) {
				recordItem = new RecordItem(tempRecordItem);
			} else {
				recordItem = getTotalData(recordItem,tempRecordItem);
			}
		}
		return recordItem;
	}
	
	/**
	 * Adds source into target and returns target itself; neither argument may be null.
	 */
	public static final RecordItem getTotalData(RecordItem target,RecordItem source) {
		target.setReceiveData(target.getReceiveData()+source.getReceiveData());
		target.setTransmitData(target.getTransmitData()+source.getTransmitData());
		return target;
	}
	
	/**
	 * Adds both items into target in one step and returns target.
	 */
	public static final RecordItem getTotalData(RecordItem target,RecordItem first,RecordItem second) {
		target.setReceiveData(target.getReceiveData()+first.getReceiveData()+second.getReceiveData());
		target.setTransmitData(target.getTransmitData()+first.getTransmitData()+second.getTransmitData());
		return target;
	}
	
	/**
	 * Subtracts each counter separately and clamps at zero, writing into target; for example,
	 * receive 100 minus 150 stores 0, while transmit 300 minus 120 stores 180.
	 */
	public static final RecordItem getMinusData(RecordItem target,RecordItem source) {
		long receive = target.getReceiveData()-source.getReceiveData()>=0?target.getReceiveData()-source.getReceiveData():0;
		long transmit = target.getTransmitData()-source.getTransmitData()>=0?target.getTransmitData()-source.getTransmitData():0;
		target.setReceiveData(receive);
		target.setTransmitData(transmit);
		return target;
	}
	
	/**
	 * Adds the growth from last to current onto target; when current is below last, the whole
	 * current value is added instead. With target 500 and last 80, a current of 120 gives 540 and
	 * a current of 30 gives 530.
	 */
	public static final RecordItem getRealData(RecordItem target,RecordItem current,RecordItem last) {
		long receive = current.getReceiveData()-last.getReceiveData()>=0?target.getReceiveData()+current.getReceiveData()-last.getReceiveData():target.getReceiveData()+current.getReceiveData();
		long transmit = current.getTransmitData()-last.getTransmitData()>=0?target.getTransmitData()+current.getTransmitData()-last.getTransmitData():target.getTransmitData()+current.getTransmitData();
		target.setReceiveData(receive);
		target.setTransmitData(transmit);
		return target;
	}

	/**
	 * Opens the database file with the version the constructor worked out from preferences, so a
	 * raised version triggers onUpgrade.
	 */
	private static final class SQLiteDataBaseHelper extends SQLiteOpenHelper {

		public SQLiteDataBaseHelper(Context context, int version) {
			super(context, DATABASE_NAME, null, version);
		}
		
		/**
		 * Runs when the file is first created: it makes the current month's table and the temp
		 * table, which has no day column, so its rows are keyed only by type.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			String tableTime = getTableNameByDate(new Date());
			String tableName = TRAFFICDATA_TABLE_NAME + tableTime;
			String sql = "create table if not exists " + tableName + " ("
	                + BaseColumns._ID + " integer primary key autoincrement,"
	                + TYPE + " integer not null,"
	                + DAY + " integer,"
	                + RECEIVE + " long,"
	                + TRANSMIT + " long"
	                + ")";
			db.execSQL(sql);
			String sql_temp = "create table if not exists " + TRAFFICDATA_TEMP_TABLE_NAME + " ("
	                + BaseColumns._ID + " integer primary key autoincrement,"
	                + TYPE + " integer not null,"
	                + RECEIVE + " long,"
	                + TRANSMIT + " long"
	                + ")";
			db.execSQL(sql_temp);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Keep only the tables of the last saveTableNum months, drop the rest
			Calendar calendar = Calendar.getInstance();
			List<String> tableSaveList = new ArrayList<String>();
			for (int monthsAgo = 0; monthsAgo < saveTableNum; monthsAgo++) {
				Calendar cloneCalendar = (Calendar) calendar.clone();
				// From the 1st, so that the 29th to 31st do not roll a shorter month over into the next
				cloneCalendar.set(Calendar.DAY_OF_MONTH, 1);
				// With monthsAgo running from 0 to saveTableNum - 1 and the default of 12, the
				// list covers this month and the eleven before it; the lenient Calendar carries a
				// negative month into the previous year.
				cloneCalendar.set(Calendar.MONTH, cloneCalendar.get(Calendar.MONTH) - monthsAgo);
				String tableTime = getTableNameByDate(cloneCalendar.getTime());
				tableSaveList.add(TRAFFICDATA_TABLE_NAME+tableTime);
			}
			int savelistSize = tableSaveList.size();
			for (int tempSize = 0; tempSize < savelistSize; tempSize++) {
			}
			String sql = "select distinct name from sqlite_master where type='table' order by name";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				int rows = cursor.getCount();
				for (int i = 0; i < rows; i++) {
					cursor.moveToPosition(i);
					String tableName = cursor.getString(0);
					// The temp table and any other table without the prefix are never dropped; the
					// preference entry keyed by a dropped table's name is removed along with it.
					if (!tableSaveList.contains(tableName)&&tableName.indexOf(TRAFFICDATA_TABLE_NAME) != -1 ) {
						String tempSql = "Drop table if exists " + tableName; // 删除table表
						db.execSQL(tempSql);
						sharedPreferences.edit().remove(tableName).commit();
					}
				}
			}
			cursor.close();
			// Recreates this month's table and the temp table if they are missing, since the new
			// month's table may not exist yet.
			onCreate(db);
		}

	}

}
