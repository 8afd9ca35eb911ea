/*
 * Reads and rewrites the device's access-point table through the telephony carriers content
 * provider, and reports mobile and Wi-Fi state from ConnectivityManager. The constructor caches a
 * five-character SIM operator code in numeric, which many of the queries use to limit rows to the
 * current SIM. Enabling and disabling rewrite each row's apn and type columns with APNMatchTools
 * results, and switching writes a row id into the preferred-APN URI. When a wanted row is missing,
 * the switch methods insert built-in rows for the current carrier and try once more, guarded by
 * the retried field. getGprsState combines these reads into a GPRSState with a formatted status
 * text.
 */
package com.melroria.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.melroria.R;
import com.melroria.model.GPRSState;
import com.melroria.util.APNMatchTools;

/**
 * Each instance reads its system services and operator code once, in the constructor, so a SIM
 * change is only seen by a newly built instance.
 */
public class ConnectDao {

	private TelephonyManager telephonyManager;
	private ConnectivityManager connectivityManager;
	private ContentResolver contentResolver;
	/**
	 * Operator code cut to its first five characters, or null when the SIM reports none or fewer
	 * than five; for example "1234567" becomes "12345" and "1234" becomes null.
	 */
	private String numeric;
	private Context context;
	// Set while the one retry after adding the built-in rows runs, so a second miss stops there.
	private boolean retried;

	/**
	 * Used both as an exact type value (type!=?) and inside a like pattern (%mms%), so a combined
	 * type such as "default,mms,supl" is excluded only by the like-form queries.
	 */
	private final static String MMS = "mms";
	/**
	 * Column written to CURRENT_APN_URI with a row _id; this single update is how every method
	 * here selects the preferred access point.
	 */
	public final static String COLUMN_APN_ID = "apn_id";
	private final static Uri RESTORE_CARRIERS_URI = Uri
			.parse("content://telephony/carriers/restore");

	public final static Uri CURRENT_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	public final static Uri APN_LIST_URI = Uri
			.parse("content://telephony/carriers");

	/**
	 * Appended to the apn column by the three disable methods, for example an apn of "abc" becomes
	 * "abc_opda".
	 */
	private String SUFFIX = "_opda";
	private final static String COLUMN_ID = "_id";
	private final static String COLUMN_APN = "apn";
	private final static String COLUMN_TYPE = "type";
	private final static String COLUMN_NUMERIC = "numeric";

	/**
	 * Column order is relied on by position elsewhere: index 0 is _id, 1 is apn, 2 is type, so
	 * reordering this array breaks the getString(0), (1) and (2) reads.
	 */
	private final static String[] PROJECTION = new String[] { "_id", "apn",
			"type", "numeric" };

	public ConnectDao(Context context) {
		this.context = context;
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		contentResolver = context.getContentResolver();
		numeric = telephonyManager.getSimOperator();
		// getSimOperator may give null when no SIM is present; null is kept and later makes the
		// switch methods show the no-card toast.
		if (numeric != null) {
			if (numeric.length() >= 5) {
				numeric = numeric.substring(0, 5);
			} else {
				numeric = null;
			}
		}
	}

	/**
	 * Writes APNMatchTools' apn and type values back into every row that has a non-empty apn and
	 * type; if the provider returns no cursor or no rows, the table is wiped and the built-in rows
	 * for the current carrier are inserted instead.
	 */
	public void openAPN() {

		Cursor cursor = contentResolver.query(APN_LIST_URI,
				PROJECTION,
				"type is not null and type !='' and apn != '' and apn is not null",
				null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				int size = cursor.getCount();
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					String id = cursor.getString(0);
					String apn = cursor.getString(1);
					String type = cursor.getString(2);

					if (apn != null && type != null) {
						String tempApn = APNMatchTools.getAPNName(apn);
						String tempType = APNMatchTools.getAPNType(type);

						// A row is rewritten only when both results are non-empty, so an empty
						// result from APNMatchTools leaves that row untouched.
						if (!"".equals(tempApn) && !"".equals(tempType)) {
							ContentValues cv = new ContentValues();
							cv.put("apn", tempApn);
							cv.put("type", tempType);
							contentResolver.update(APN_LIST_URI, cv, "_id=?",
									new String[] { id });
						}
					}
				}

			} else {
				deleteAPNList();
				addMyAPN();
			}
			cursor.close();

		} else {
			deleteAPNList();
			addMyAPN();
		}
	}

	/**
	 * Clears the entire table before inserting, so rows for every operator are lost; a carrier
	 * value matched by no case leaves the table empty.
	 */
	public void addMyAPN() {
		int carrierType = CarrierDao.getNowCarrier(context);
		deleteAPNList();
		switch (carrierType) {
		case CarrierDao.CHINAMOBILE:
			addChinaMobile_Access();
			break;
		case CarrierDao.CHINAUNICOM:
			addChinaUnion_Access();
			break;
		case CarrierDao.CHINATELECOMMUNICATIONS:
			addChinaTele_Access();
			break;
		default:
			break;
		}
	}

	public void deleteAPNList() {
		contentResolver.delete(APN_LIST_URI, null, null);
	}

	/**
	 * Disables every row, MMS rows included, by replacing type with getDisableAPNType's result and
	 * appending SUFFIX to apn.
	 */
	public void disableAllAPN() {

		Cursor cursorAll;
		cursorAll = contentResolver.query(APN_LIST_URI, PROJECTION, null, null,
				null);
		// The null test sits in the loop condition so a missing cursor simply skips the loop, and
		// the close below is guarded the same way.
		while (cursorAll != null && cursorAll.moveToNext()) {
			// id
			String id = cursorAll.getString(cursorAll.getColumnIndex(COLUMN_ID));
			String apn = cursorAll.getString(cursorAll
					.getColumnIndex(COLUMN_APN));
			String type = cursorAll.getString(cursorAll
					.getColumnIndex(COLUMN_TYPE));
			type = APNMatchTools.getDisableAPNType(type);

			ContentValues cv = new ContentValues();
			cv.put(COLUMN_TYPE, type);
			cv.put(COLUMN_APN, apn + SUFFIX);
			contentResolver.update(APN_LIST_URI, cv, COLUMN_ID + "=?",
					new String[] { id });

		}
		if (cursorAll != null) {
			cursorAll.close();
		}

	}

	/**
	 * Same rewrite as disableAllAPN, but the query skips rows whose type contains "mms" anywhere;
	 * rows with a null type are also skipped, since in SQL a null compared with not like is never
	 * true.
	 */
	public void disableAllAPNNotChinaTeleCom() {

		Cursor cursorAll;

		cursorAll = contentResolver.query(APN_LIST_URI, PROJECTION, "type "
				+ "not like ?", new String[] { "%" + MMS + "%" }, null);
		while (cursorAll != null && cursorAll.moveToNext()) {
			// id
			String id = cursorAll.getString(cursorAll.getColumnIndex(COLUMN_ID));
			String apn = cursorAll.getString(cursorAll
					.getColumnIndex(COLUMN_APN));
			String type = cursorAll.getString(cursorAll
					.getColumnIndex(COLUMN_TYPE));
			type = APNMatchTools.getDisableAPNType(type);

			ContentValues cv = new ContentValues();
			cv.put(COLUMN_TYPE, type);
			cv.put(COLUMN_APN, apn + SUFFIX);
			contentResolver.update(APN_LIST_URI, cv, COLUMN_ID + "=?",
					new String[] { id });

		}
		if (cursorAll != null) {
			cursorAll.close();
		}

	}

	/**
	 * Disables only the current operator's rows whose type is not exactly "mms", so a combined
	 * type like "default,mms,supl" is disabled too; if the provider returns no cursor it falls
	 * back to disabling every row.
	 */
	public void closeAPN() {

		Cursor valueAPN;
		valueAPN = contentResolver.query(APN_LIST_URI, PROJECTION,
				"numeric=? and type!=?", new String[] { numeric, MMS }, null);
		if (valueAPN != null) {

			if (valueAPN.getCount() > 0) {

				while (valueAPN.moveToNext()) {
					String id = valueAPN.getString(valueAPN
							.getColumnIndex(COLUMN_ID));
					String apn = valueAPN.getString(valueAPN
							.getColumnIndex(COLUMN_APN));
					String type = valueAPN.getString(valueAPN
							.getColumnIndex(COLUMN_TYPE));
					type = APNMatchTools.getDisableAPNType(type);

					ContentValues cv = new ContentValues();
					cv.put(COLUMN_TYPE, type);
					cv.put(COLUMN_APN, apn + SUFFIX);
					contentResolver.update(APN_LIST_URI, cv, COLUMN_ID + "=?",
							new String[] { id });

				}

			}

			valueAPN.close();

		} else {
			disableAllAPN();
		}

	}

	public void openMMS() {
	}

	/**
	 * Makes the first matching net-style row of the current operator preferred; on one carrier
	 * branch rows are matched by the user column, because the built-in rows for that carrier share
	 * the same apn value and differ only in user.
	 */
	public void changeToMyNet() {
		if (numeric != null && !numeric.equals("")) {
			Cursor cursor;
			if (CarrierDao.CHINATELECOMMUNICATIONS == CarrierDao.getNowCarrier(context)) {
				cursor = contentResolver.query(APN_LIST_URI, PROJECTION,
						"numeric=? and user=?", new String[] { numeric,
								"ctnet@mycdma.cn" }, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						String id = cursor.getString(0);
						ContentValues contentValues = new ContentValues();
						contentValues.put(COLUMN_APN_ID, id);
						contentResolver.update(CURRENT_APN_URI,
								contentValues, null, null);
					} else if (!retried) {
						retried = true;
						addChinaTele_Access();
						changeToMyNet();
						retried = false;
					}
					cursor.close();
				} else if (!retried) {
					retried = true;
					addChinaTele_Access();
					changeToMyNet();
					retried = false;
				}
			} else {
				// lower() makes the match case-insensitive, so an apn of "ABCNET" matches "%net%";
				// when several rows match, the provider's default order decides which is first.
				cursor = contentResolver.query(APN_LIST_URI, PROJECTION,
						"numeric=? and lower(apn) like ?", new String[] {
								numeric, "%net%" }, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						String id = cursor.getString(0);
						ContentValues contentValues = new ContentValues();
						contentValues.put(COLUMN_APN_ID, id);
						contentResolver.update(CURRENT_APN_URI,
								contentValues, null, null);
					} else if (!retried) {
						retried = true;
						// Unlike the other branch, addMyAPN clears the whole table before
						// inserting, so every existing row is replaced on this retry.
						addMyAPN();
						changeToMyNet();
						retried = false;
					}
					cursor.close();
				} else if (!retried) {
					retried = true;
					addMyAPN();
					changeToMyNet();
					retried = false;
				}
			}

		} else {
			// Reached when the constructor found no usable operator code; nothing is queried or
			// changed.
			Toast.makeText(context, R.string.MAINTABACTIVITY_SYSTEM_no_mobile_card,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Mirror of changeToMyNet for wap rows: the user value for the first carrier branch and
	 * "%wap%" for the rest, with the same single retry.
	 */
	public void changeToMyWap() {
		if (numeric != null && !numeric.equals("")) {
			Cursor cursor;
			if (CarrierDao.CHINATELECOMMUNICATIONS == CarrierDao.getNowCarrier(context)) {
				cursor = contentResolver.query(APN_LIST_URI, PROJECTION,
						"numeric=? and user=?", new String[] { numeric,
								"ctwap@mycdma.cn" }, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						String id = cursor.getString(0);
						ContentValues contentValues = new ContentValues();
						contentValues.put(COLUMN_APN_ID, id);
						contentResolver.update(CURRENT_APN_URI,
								contentValues, null, null);
					} else if (!retried) {
						retried = true;
						addChinaTele_Access();
						changeToMyWap();
						retried = false;
					}
					cursor.close();
				} else if (!retried) {
					retried = true;
					addChinaTele_Access();
					changeToMyWap();
					retried = false;
				}
			} else {
				cursor = contentResolver.query(APN_LIST_URI, PROJECTION,
						"numeric=? and lower(apn) like ?", new String[] {
								numeric, "%wap%" }, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						String id = cursor.getString(0);
						ContentValues contentValues = new ContentValues();
						contentValues.put(COLUMN_APN_ID, id);
						contentResolver.update(CURRENT_APN_URI,
								contentValues, null, null);
					} else if (!retried) {
						retried = true;
						addMyAPN();
						changeToMyWap();
						retried = false;
					}
					cursor.close();
				} else if (!retried) {
					retried = true;
					addMyAPN();
					changeToMyWap();
					retried = false;
				}
			}

		} else {
			Toast.makeText(context, R.string.MAINTABACTIVITY_SYSTEM_no_mobile_card,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The type argument, not the current carrier, chooses the branch; apn_Name is an exact user
	 * value in the first branch and a substring of the lowercased apn in the second.
	 */
	public void changeToTheAccess(int type, String apn_Name) {
		if (numeric != null && !numeric.equals("")) {
			Cursor cursor;
			if (CarrierDao.CHINATELECOMMUNICATIONS == type) {
				cursor = contentResolver.query(APN_LIST_URI, PROJECTION,
						"numeric=? and user=?", new String[] { numeric,
								apn_Name }, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						String id = cursor.getString(0);
						ContentValues contentValues = new ContentValues();
						contentValues.put(COLUMN_APN_ID, id);
						contentResolver.update(CURRENT_APN_URI,
								contentValues, null, null);
					} else if (!retried) {
						retried = true;
						addChinaTele_Access();
						changeToTheAccess(type, apn_Name);
						retried = false;
					}
					cursor.close();
				} else if (!retried) {
					retried = true;
					addChinaTele_Access();
					changeToTheAccess(type, apn_Name);
					retried = false;
				}
			} else {
				// apn_Name is wrapped into a like pattern, so "net" matches "abcnet", and any % or
				// _ inside it act as wildcards; rows with a type containing mms, or a null or
				// empty type, are left out.
				cursor = contentResolver.query(APN_LIST_URI, PROJECTION,
						"numeric=? and lower(apn) like ? and type not like ? and type not null and type !=''", new String[] {
								numeric, "%" + apn_Name + "%", "%" + MMS + "%" }, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						String id = cursor.getString(0);
						ContentValues contentValues = new ContentValues();
						contentValues.put(COLUMN_APN_ID, id);
						contentResolver.update(CURRENT_APN_URI,
								contentValues, null, null);
					} else if (!retried) {
						retried = true;
						addMyAPN();
						changeToTheAccess(type, apn_Name);
						retried = false;
					}
					cursor.close();
				} else if (!retried) {
					retried = true;
					addMyAPN();
					changeToTheAccess(type, apn_Name);
					retried = false;
				}
			}

		} else {
			Toast.makeText(context, R.string.MAINTABACTIVITY_SYSTEM_no_mobile_card,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 增加中国移动贴入点
	 */
	public void addChinaMobile_Access() {
		// Requires numeric to be non-null; the constructor ensures a non-null value has exactly
		// five characters, so "12345" gives mcc "123", mnc "45" and a numeric column of "12345".
		String mcc = String.copyValueOf(numeric.toCharArray(), 0, 3);
		String mnc = String.copyValueOf(numeric.toCharArray(), 3, 2);
		ContentValues row, rowWap, rowMes;
		row = new ContentValues();
		rowWap = new ContentValues();
		rowMes = new ContentValues();
		// net
		row.put("name", "中国移动 CMNET");
		row.put("apn", "cmnet");
		row.put("numeric", mcc + mnc);
		row.put("mcc", mcc);
		row.put("mnc", mnc);
		row.put("type", "default");
		// insert returns the new row's URI; its last path segment is the id written to the
		// preferred URI at the end of this method.
		Uri net = contentResolver.insert(APN_LIST_URI, row);
		// wap
		rowWap.put("name", "中国移动 CMWAP");
		rowWap.put("apn", "cmwap");
		rowWap.put("proxy", "10.0.0.172");
		rowWap.put("port", "80");
		rowWap.put("mcc", mcc);
		rowWap.put("mnc", mnc);
		rowWap.put("numeric", mcc + mnc);
		rowWap.put("type", "default");
		contentResolver.insert(APN_LIST_URI, rowWap);
		// mms
		rowMes.put("name", "中国移动 彩信");
		rowMes.put("apn", "cmwap");
		rowMes.put("proxy", "10.0.0.172");
		rowMes.put("port", "80");
		rowMes.put("mmsc", "http://mmsc.monternet.com");
		rowMes.put("mmsproxy", "10.0.0.172");
		rowMes.put("mmsport", "80");
		rowMes.put("mcc", mcc);
		rowMes.put("mnc", mnc);
		rowMes.put("numeric", mcc + mnc);
		// The exact type "mms" keeps this row out of the queries that filter with type!=? and out
		// of the like-based ones.
		rowMes.put("type", MMS);
		contentResolver.insert(APN_LIST_URI, rowMes);
		// The net row is made the preferred access point, by its id, after all three rows have been
		// inserted.
		ContentValues prefer = new ContentValues();
		prefer.put(COLUMN_APN_ID, net.getLastPathSegment());
		contentResolver.update(CURRENT_APN_URI, prefer, null, null);
	}

	/**
	 * 增加中国联通贴入点
	 */
	public void addChinaUnion_Access() {
		// Builds six rows, in two groups of net, wap and MMS, that share the same mcc, mnc and
		// numeric taken from the SIM code.
		String mcc = String.copyValueOf(numeric.toCharArray(), 0, 3);
		String mnc = String.copyValueOf(numeric.toCharArray(), 3, 2);
		ContentValues row, rowWap, rowMes;
		row = new ContentValues();
		rowWap = new ContentValues();
		rowMes = new ContentValues();
		// 2G
		ContentValues row2, rowWap2, rowMes2;
		row2 = new ContentValues();
		rowWap2 = new ContentValues();
		rowMes2 = new ContentValues();
		// 2G net
		row2.put("name", "中国联通 UNINET");
		row2.put("apn", "uninet");
		row2.put("mcc", mcc);
		row2.put("mnc", mnc);
		row2.put("numeric", mcc + mnc);
		row2.put("type", "default");
		// 2G wap
		rowWap2.put("name", "中国联通 UNIWAP");
		rowWap2.put("apn", "uniwap");
		rowWap2.put("proxy", "10.0.0.172");
		rowWap2.put("port", "9201");
		rowWap2.put("mcc", mcc);
		rowWap2.put("mnc", mnc);
		rowWap2.put("numeric", mcc + mnc);
		rowWap2.put("type", "default");
		// 2G mms
		rowMes2.put("name", "中国联通 彩信");
		rowMes2.put("apn", "uniwap");
		rowMes2.put("proxy", "10.0.0.172");
		rowMes2.put("port", "80");
		rowMes2.put("mmsc", "http://mmsc.myuni.com.cn");
		rowMes2.put("mmsproxy", "10.0.0.172");
		rowMes2.put("mmsport", "80");
		rowMes2.put("mcc", mcc);
		rowMes2.put("mnc", mnc);
		rowMes2.put("numeric", mcc + mnc);
		rowMes2.put("type", MMS);
		// 3G net
		row.put("name", "中国联通 3GNET");
		row.put("apn", "3gnet");
		row.put("mcc", mcc);
		row.put("mnc", mnc);
		row.put("numeric", mcc + mnc);
		row.put("type", "default");
		// 3G wap
		rowWap.put("name", "中国联通 3GWAP");
		rowWap.put("apn", "3gwap");
		rowWap.put("proxy", "10.0.0.172");
		rowWap.put("port", "9201");
		rowWap.put("mcc", mcc);
		rowWap.put("mnc", mnc);
		rowWap.put("numeric", mcc + mnc);
		rowWap.put("type", "default");
		// 3G mms
		rowMes.put("name", "中国联通 3G彩信");
		rowMes.put("apn", "3gwap");
		rowMes.put("proxy", "10.0.0.172");
		rowMes.put("port", "80");
		rowMes.put("mmsc", "http://mmsc.myuni.com.cn");
		rowMes.put("mmsproxy", "10.0.0.172");
		rowMes.put("mmsport", "80");
		rowMes.put("mcc", mcc);
		rowMes.put("mnc", mnc);
		rowMes.put("numeric", mcc + mnc);
		rowMes.put("type", MMS);

		// Insertion order matters only for the preference: the first inserted row is the one whose
		// id is made preferred below.
		Uri net = contentResolver.insert(APN_LIST_URI, row);
		contentResolver.insert(APN_LIST_URI, rowWap);
		contentResolver.insert(APN_LIST_URI, rowMes);
		contentResolver.insert(APN_LIST_URI, row2);
		contentResolver.insert(APN_LIST_URI, rowWap2);
		contentResolver.insert(APN_LIST_URI, rowMes2);
		ContentValues prefer = new ContentValues();
		prefer.put(COLUMN_APN_ID, net.getLastPathSegment());
		contentResolver.update(CURRENT_APN_URI, prefer, null, null);
	}

	/**
	 * 增加中国电信贴入点
	 */
	public void addChinaTele_Access() {
		// Uses fixed numeric, mcc and mnc values rather than the SIM code, so it never reads
		// numeric; only the first inserted row becomes preferred.
		ContentValues row, rowWap, row2, rowWap2, row3, rowWap3;
		row = new ContentValues();
		rowWap = new ContentValues();
		row2 = new ContentValues();
		rowWap2 = new ContentValues();

		row3 = new ContentValues();
		rowWap3 = new ContentValues();

		row.put("name", "中国电信互联网设置CTNET");
		row.put("numeric", "46003");
		row.put("mcc", "460");
		row.put("mnc", "03");
		row.put("apn", "#777");
		// The user column is what changeToMyNet and changeToMyWap query on this carrier branch, so
		// it must stay distinct between the net and wap rows.
		row.put("user", "ctnet@mycdma.cn");
		row.put("password", "vnet.mobi");
		row.put("type", "default,dun");

		rowWap.put("name", "中国电信WAP设置CTWAP");
		rowWap.put("numeric", "46003");
		rowWap.put("apn", "#777");
		rowWap.put("mcc", "460");
		rowWap.put("mnc", "03");

		rowWap.put("user", "ctwap@mycdma.cn");
		rowWap.put("password", "vnet.mobi");
		rowWap.put("proxy", "10.0.0.200");
		rowWap.put("port", "80");
		rowWap.put("mmsproxy", "10.0.0.200");
		rowWap.put("mmsport", "80");
		rowWap.put("mmsc", "http://mmsc.vnet.mobi");
		rowWap.put("type", "default,mms,supl");

		// add numeric 46012 2 times
		row2.put("name", "中国电信WAP设置CTWAP");
		row2.put("numeric", "46012");
		row2.put("mcc", "460");
		row2.put("mnc", "12");
		row2.put("apn", "#777");
		row2.put("user", "ctwap@mycdma.cn");
		row2.put("password", "vnet.mobi");
		row2.put("proxy", "10.0.0.200");
		row2.put("port", "80");
		row2.put("mmsproxy", "10.0.0.200");
		row2.put("mmsport", "80");
		row2.put("mmsc", "http://mmsc.vnet.mobi");
		row2.put("type", "default,mms,supl");

		rowWap2.put("name", "中国电信互联网设置CTNET");
		rowWap2.put("numeric", "46012");
		rowWap2.put("mcc", "460");
		rowWap2.put("mnc", "12");
		rowWap2.put("apn", "#777");
		rowWap2.put("user", "ctnet@mycdma.cn");
		rowWap2.put("password", "vnet.mobi");
		rowWap2.put("type", "default,dun");

		// 台湾
		row3.put("name", "APTNET");
		row3.put("numeric", "46605");
		row3.put("mcc", "466");
		row3.put("mnc", "05");
		row3.put("apn", "APTNET");
		row3.put("user", "aptwap@nsip.qma.com.tw");
		row3.put("password", "aptwap");
		row3.put("type", "default");

		rowWap3.put("name", "APTWAP");
		rowWap3.put("numeric", "46605");
		rowWap3.put("mcc", "466");
		rowWap3.put("mnc", "05");
		rowWap3.put("apn", "APTWAP");
		rowWap3.put("user", "aptwap@nsip.qma.com.tw");
		rowWap3.put("password", "aptwap");
		rowWap3.put("proxy", "210.200.66.196");
		rowWap3.put("port", "80");
		rowWap3.put("mmsc", "http://mmsc.vnet.mobi");
		rowWap3.put("type", "default");

		// All six rows are inserted after the values are built; net holds the first insert's URI
		// for the preference update.
		Uri net = contentResolver.insert(APN_LIST_URI, row);
		contentResolver.insert(APN_LIST_URI, rowWap);
		contentResolver.insert(APN_LIST_URI, row2);
		contentResolver.insert(APN_LIST_URI, rowWap2);

		contentResolver.insert(APN_LIST_URI, row3);
		contentResolver.insert(APN_LIST_URI, rowWap3);
		ContentValues prefer = new ContentValues();
		prefer.put(COLUMN_APN_ID, net.getLastPathSegment());
		contentResolver.update(CURRENT_APN_URI, prefer, null, null);
	}

	/**
	 * Tests availability, not an active connection, so it can be true while another network is
	 * carrying traffic.
	 */
	public boolean isGPRSConnectable() {
		boolean flag = false;
		NetworkInfo gprsInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without mobile data has no mobile NetworkInfo: then it is not connectable.
		flag = gprsInfo != null && gprsInfo.isAvailable();
		return flag;
	}

	/**
	 * True only for the CONNECTED state; CONNECTING, DISCONNECTED and the other states all give
	 * false.
	 */
	public boolean isWIFIConnected() {
		boolean flag = false;
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		flag = (wifiInfo.getState() == NetworkInfo.State.CONNECTED) ? true : false;
		return flag;
	}

	/**
	 * Returns the raw mobile state with no fallback.
	 */
	public NetworkInfo.State getGPRSState() {
		return connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
				.getState();
	}

	public NetworkInfo.State getWIFIState() {
		return connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
	}

	/**
	 * True only when a Wi-Fi NetworkInfo exists and is not connected; the mobile network itself is
	 * not consulted, and a device with no Wi-Fi info gives false.
	 */
	public boolean isNowMobileType() {
		boolean flag = false;
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && !wifiInfo.isConnected()) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 检查当前设定的贴入点是否是可用的 可用则是可用的接入点 并且是可用的类型 未设定时采用所有接入点校验
	 */
	public boolean haveValueableAccess() {
		// A row counts as usable when APNMatchTools returns its apn and type unchanged; if a
		// preferred row exists but fails this test, the result is false without checking the other
		// rows.
		boolean flag = false;

		Cursor cr = contentResolver.query(CURRENT_APN_URI,
				PROJECTION,
				null, null, null);
		if (cr != null) {
			if (cr.getCount() > 0) {
				while (cr.moveToNext()) {
					String apn = cr.getString(1);
					String type = cr.getString(2);

					if (apn != null && type != null) {
						String tempApn = APNMatchTools.getAPNName(apn);
						String tempType = APNMatchTools.getAPNType(type);

						if (tempApn.equals(apn) && tempType.equals(type)) {
							flag = true;
							// The cursor is closed before the early return, since the close after
							// the loop is skipped on this path.
							cr.close();
							return flag;
						}
					}
				}

			} else {
				// An unset preference gives an empty cursor, so every access point is checked
				// instead.
				flag = checkAllAccessPoint();
			}
			cr.close();

		} else {
			flag = checkAllAccessPoint();
		}

		return flag;
	}

	/**
	 * 所有接入点可用检查
	 */
	public boolean checkAllAccessPoint() {
		// Scans the current operator's rows when numeric is known, otherwise all rows, excluding
		// only the exact type "mms", and returns true on the first row that passes the
		// unchanged-by-APNMatchTools test.
		boolean flag = false;
		Cursor cursor;
		if (numeric != null) {
			cursor = contentResolver.query(APN_LIST_URI, PROJECTION,
					"numeric=? and type!=?",
					new String[] { numeric, MMS }, null);
		} else {
			cursor = contentResolver.query(APN_LIST_URI, PROJECTION,
					"type!=?", new String[] { MMS }, null);
		}

		if (cursor != null) {

			while (cursor.moveToNext()) {
				String apn = cursor.getString(cursor.getColumnIndex("apn"));
				String type = cursor.getString(cursor.getColumnIndex("type"));

				if (apn != null && type != null) {
					String tempApn = APNMatchTools.getAPNName(apn);
					String tempType = APNMatchTools.getAPNType(type);

					if (tempApn.equals(apn) && tempType.equals(type)) {
						flag = true;
						cursor.close();
						return flag;
					}
				}
			}

			cursor.close();
		}

		return flag;
	}

	public void restoreAPN() {

		// A delete with no selection against the restore path instead of the list path; the effect
		// is decided by the provider behind that path.
		contentResolver.delete(RESTORE_CARRIERS_URI, null, null);
	}

	// 删除所有非匹配当前手机号类型的贴入点
	// 不用在意贴入点是否开启
	public void deleteUnusedApn() {
		// Removes rows whose numeric differs from the SIM's; rows with a null numeric stay, since
		// in SQL null != value is never true.
		if (numeric != null && !numeric.equals("")) {
			contentResolver.delete(APN_LIST_URI, "numeric!=?",
					new String[] { numeric });
		}

	}

	/**
	 * gprsOn becomes true if any non-MMS row of the operator passes the APNMatchTools test, and
	 * mmsOn if any row's type passes isMms, whatever its apn.
	 */
	public GPRSState getGprsState() {
		boolean isGprsOpen = isGPRSConnectable();
		GPRSState gprsState = new GPRSState();

		int mobileType = CarrierDao.getNowCarrier(context);

		Cursor cursor;

		if (numeric != null) {
			cursor = contentResolver.query(APN_LIST_URI, PROJECTION,
					"numeric=?", new String[] { numeric }, null);
		} else {
			cursor = contentResolver.query(APN_LIST_URI, PROJECTION, null,
					null, null);
		}
		if (cursor != null) {

			while (cursor.moveToNext()) {
				String apn = cursor.getString(1);
				String type = cursor.getString(2);

				if (isMms(type)) {
					gprsState.mmsOn = true;
				} else {

					if (apn != null && type != null) {
						String tempApn = APNMatchTools.getAPNName(apn);
						String tempType = APNMatchTools.getAPNType(type);
						if (tempApn.equals(apn) && tempType.equals(type)) {
							gprsState.gprsOn = true;
						}
					}
				}

			}
			cursor.close();
		}
		//check gprs
		if (isGprsOpen == false) {
			gprsState.gprsOn = false;
		}
		// check current apn
		gprsState.apnName = this.getCurrentAPNName(mobileType);
		String text_On = context.getString(R.string.GLOBAL_STRING_SWITCH_OPENED);
		String text_Off = context.getString(R.string.GLOBAL_STRING_SWITCH_CLOSED);
		// The format resource receives the current APN name and the opened or closed text as its
		// two arguments.
		gprsState.state = context.getString(
				R.string.ButtonList_Activitity_GPRS_state_info, gprsState.apnName,
				gprsState.gprsOn ? text_On : text_Off);
		return gprsState;
	}

	/**
	 * Lowercases, then allows at most one type before mms: "mms", "MMS,supl" and
	 * "default,mms,supl" match, while "default,dun,mms" does not.
	 */
	private static boolean isMms(String type) {
		return type == null ? false : type.toLowerCase().matches(
				"(\\w+,)?mms(,\\w+)*");
	}

	/**
	 * Falls back to the unknown-status text when no preferred row exists or the provider returns
	 * no cursor.
	 */
	public String getCurrentAPNName(int mobileType) {
		String apnName = context
				.getString(R.string.ButtonList_Activitity_status_unknown);

		Cursor cursor = contentResolver.query(CURRENT_APN_URI, PROJECTION,
				null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					if (mobileType == CarrierDao.CHINATELECOMMUNICATIONS) {
						String apn = cursor.getString(1);
						String type = cursor.getString(2);
						// The built-in rows for this carrier share the apn "#777", so the type
						// picks the label: "default,mms,supl" gives "ctwap" and "default,dun"
						// gives "ctnet".
						if (apn.contains("#777")) {
							if (type.contains(MMS)) {
								apn = "ctwap";
							} else {
								apn = "ctnet";
							}
						}
						apnName = apn;
					} else {
						// For the other carriers the shown name is APNMatchTools.getAPNName of the
						// stored apn.
						apnName = APNMatchTools.getAPNName(cursor.getString(1));
					}
				}
			}
			cursor.close();
		}
		return apnName;
	}

}
