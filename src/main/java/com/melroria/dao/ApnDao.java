package com.melroria.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.melroria.model.Apn;

import java.util.ArrayList;
import java.util.List;

public class ApnDao {

	/**
	 * Every method reaches the content resolver and telephony service through this field. The
	 * no-argument constructor leaves it null, so only an instance built with a Context can run
	 * them.
	 */
	private Context context;

	public ApnDao() {

	}

	public ApnDao(Context context) {
		this.context = context;
	}

	/**
	 * Rows whose apn begins with 3gnet or uninet get the _opda suffix and type default_opda, and
	 * any row typed wap becomes default. Because "3gnet_opda" still begins with "3gnet", a second
	 * call writes the same values again, and changeToNet can later find these rows and restore
	 * them.
	 */
	public void changeToWap() {
		Uri uri = Uri.parse("content://telephony/carriers");
		List<Apn> apnList = this.getApnList();
		for (Apn apn : apnList) {
			if (apn.getApn().startsWith("3gnet")
					|| apn.getApn().startsWith("uninet")) {
				ContentValues value = new ContentValues();
				value.put("type", "default_opda");
				if(apn.getApn().startsWith("3gnet")){
					value.put("apn", "3gnet_opda");
				}else if(apn.getApn().startsWith("uninet")){
					value.put("apn", "uninet_opda");
				}
				// The where clause limits the update to the single row with this apn's _id.
				context.getContentResolver().update(uri, value,
						"_id = '" + apn.getid() + "'", null);
			}
			// This test is separate from the branch above, so a row that matches both gets both
			// updates.
			if ("wap".equals(apn.getType())) {
				ContentValues value = new ContentValues();
				value.put("type", "default");
				context.getContentResolver().update(uri, value,
						"_id = '" + apn.getid() + "'", null);
			}
		}
	}

	/**
	 * A row whose apn starts with 3gnet or uninet is reset to the bare name with type default, so
	 * "uninet_opda" becomes "uninet". Rows whose apn starts with uniwap or 3gwap are retyped as
	 * wap. Rows that changeToWap moved from wap to default are not touched unless they carry one
	 * of those two prefixes.
	 */
	public void changeToNet() {
		Uri uri = Uri.parse("content://telephony/carriers");
		List<Apn> apnList = this.getApnList();
		for (Apn apn : apnList) {
			if (apn.getApn().startsWith("3gnet")
					|| apn.getApn().startsWith("uninet")) {
				ContentValues value = new ContentValues();
				value.put("type", "default");
				// The prefix is tested again only to choose which bare name to write; the outer
				// test guarantees that one of the two matches.
				if(apn.getApn().startsWith("3gnet")){
					value.put("apn", "3gnet");
				}else if(apn.getApn().startsWith("uninet")){
					value.put("apn", "uninet");
				}
				context.getContentResolver().update(uri, value,
						"_id = '" + apn.getid() + "'", null);
			} else if (apn.getApn().startsWith("uniwap")
					|| apn.getApn().startsWith("3gwap")) {
				ContentValues value = new ContentValues();
                // MMS entries keep their type
				if (!("mms".equals(apn.getType()))){
                    value.put("type", "wap");
                    context.getContentResolver().update(uri, value,"_id = '" + apn.getid() + "'", null);
                }

			}
		}
	}

	/**
	 * Returns a new list of this SIM's rows. The list is empty when the operator code is shorter
	 * than five characters or when the mnc falls in neither branch below. Only the two digits
	 * after the mcc are used, so a code such as "310260" gives mnc "26".
	 */
	public List<Apn> getApnList() {
		List<Apn> apnList = new ArrayList<Apn>();

		Uri uri = Uri.parse("content://telephony/carriers");

		TelephonyManager telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String simOperator = telephonyManager.getSimOperator();

		// With no SIM the operator is empty: there are no rows of its own.
		if (simOperator.length() < 5) {
			return apnList;
		}
		// "46001" gives mcc "460" and mnc "01".
		String mcc = String.copyValueOf(simOperator.toCharArray(), 0, 3);
		String mnc = String.copyValueOf(simOperator.toCharArray(), 3, 2);

		// For these three mnc values, only rows whose apn begins with cmnet or cmwap are loaded,
		// each prefix by its own query, so the list holds all cmnet rows before all cmwap rows.
		if ("00".equals(mnc) || "02".equals(mnc) || "07".equals(mnc)) {
			Cursor c = context.getContentResolver().query(uri, null,
					"mcc='" + mcc + "' and mnc='" + mnc + "' and apn like 'cmnet%'", null, null);

			while (c.moveToNext()) {

				Apn apn = new Apn();

				apn.setid(c.getInt(c.getColumnIndex("_id")));
				apn.setApn(c.getString(c.getColumnIndex("apn")));
				apn.setMcc(c.getString(c.getColumnIndex("mcc")));
				apn.setMnc(c.getString(c.getColumnIndex("mnc")));
				apn.setName(c.getString(c.getColumnIndex("name")));
				apn.setType(c.getString(c.getColumnIndex("type")));

				apn.setProxy(c.getString(c.getColumnIndex("proxy")));
				apn.setPort(c.getString(c.getColumnIndex("port")));

				// Appending an empty string turns a null column into the text "null"; the other
				// loops store null as it is.
				apn.setMmsc(c.getString(c.getColumnIndex("mmsc")) + "");
				apn.setMmsproxy(c.getString(c.getColumnIndex("mmsproxy")) + "");
				apn.setMmsport(c.getString(c.getColumnIndex("mmsport")) + "");

				apnList.add(apn);
			}

			Cursor c2 = context.getContentResolver().query(uri, null,
					"mcc='" + mcc + "' and mnc='" + mnc + "' and apn like 'cmwap%'", null, null);

			while (c2.moveToNext()) {

				Apn apn = new Apn();

				apn.setid(c2.getInt(c.getColumnIndex("_id")));
				apn.setApn(c2.getString(c.getColumnIndex("apn")));
				apn.setMcc(c2.getString(c.getColumnIndex("mcc")));
				apn.setMnc(c2.getString(c.getColumnIndex("mnc")));
				apn.setName(c2.getString(c.getColumnIndex("name")));
				apn.setType(c2.getString(c.getColumnIndex("type")));

				apn.setProxy(c2.getString(c.getColumnIndex("proxy")));
				apn.setPort(c2.getString(c.getColumnIndex("port")));

				apn.setMmsc(c2.getString(c.getColumnIndex("mmsc")));
				apn.setMmsproxy(c2.getString(c.getColumnIndex("mmsproxy")));
				apn.setMmsport(c2.getString(c.getColumnIndex("mmsport")));

				apnList.add(apn);
			}
			// The first cursor stays open until here because the second loop looks up its column
			// indexes through it.
			c.close();
			c2.close();

			return apnList;

		} else if ("01".equals(mnc)) {
			Cursor c = context.getContentResolver().query(uri, null,
					"mcc='" + mcc + "' and mnc='" + mnc + "' ", null, null);

			while (c.moveToNext()) {

				Apn apn = new Apn();

				apn.setid(c.getInt(c.getColumnIndex("_id")));
				apn.setApn(c.getString(c.getColumnIndex("apn")));
				apn.setMcc(c.getString(c.getColumnIndex("mcc")));
				apn.setMnc(c.getString(c.getColumnIndex("mnc")));
				apn.setName(c.getString(c.getColumnIndex("name")));
				apn.setType(c.getString(c.getColumnIndex("type")));

				apn.setProxy(c.getString(c.getColumnIndex("proxy")));
				apn.setPort(c.getString(c.getColumnIndex("port")));

				apn.setMmsc(c.getString(c.getColumnIndex("mmsc")));
				apn.setMmsproxy(c.getString(c.getColumnIndex("mmsproxy")));
				apn.setMmsport(c.getString(c.getColumnIndex("mmsport")));

				apnList.add(apn);
			}
			c.close();

			return apnList;
		}
		return apnList;
	}

	/**
	 * Returns 1 if a row with apn exactly cmnet exists for this SIM, else 2 if one with apn
	 * exactly cmwap exists, else 0. It also returns 0 when the operator code is too short. Because
	 * the match is exact, add_yidong(0) leads to 1, while add_yidong(1), which writes cmnet_opda
	 * and cmwap, leads to 2.
	 */
	public int getYiDongType() {
		Uri uri = Uri.parse("content://telephony/carriers");

		TelephonyManager telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String simOperator = telephonyManager.getSimOperator();

		if (simOperator.length() < 5) {
			return 0;
		}
		String mcc = String.copyValueOf(simOperator.toCharArray(), 0, 3);
		String mnc = String.copyValueOf(simOperator.toCharArray(), 3, 2);

		int type = 0;

		// Unlike getApnList, this check does not depend on which mnc the SIM reports.
		Cursor c = context.getContentResolver().query(uri, null,
				"mcc='" + mcc + "' and mnc='" + mnc + "' and apn = 'cmnet'", null, null);
		Cursor c2 = context.getContentResolver().query(uri, null,
				"mcc='" + mcc + "' and mnc='" + mnc + "' and apn = 'cmwap'", null, null);

		//0 is initial
		if (c.getCount() > 0) {
            //net is 1
			type = 1;
		} else if (c2.getCount() > 0) {
            //wap is 2
			type = 2;
		}
		c.close();
		c2.close();

		return type;

	}

	/**
	 * Starts at 3 and lets the last matching row in list order decide: a 3gnet or uninet prefix
	 * sets 2, otherwise a wap type sets 1. A 3gnet row followed by a wap-typed row returns 1, the
	 * reverse order returns 2, and an empty list returns 3.
	 */
	public int getLianTongType() {
		List<Apn> apnList = this.getApnList();
		int type = 3;
		for (Apn apn : apnList) {
			if (apn.getApn().startsWith("3gnet")
					|| apn.getApn().startsWith("uninet")) {
				type = 2;
			} else if ("wap".equals(apn.getType())) {
				type = 1;
			}
		}

		return type;
	}

	/**
	 * Clears the whole provider, then inserts a data row, a wap row and an mms row for the SIM's
	 * mcc and mnc. Type 0 keeps the data row as cmnet/default and renames the wap row to
	 * cmwap_opda. Type 1 renames the data row to cmnet_opda/default_opda and makes the cmwap row
	 * the default. Any other value renames both rows and keeps the wap row typed wap.
	 */
	public void add_yidong(int type){
		Uri uri = Uri.parse("content://telephony/carriers");

		// The delete runs before the operator check, so with a code shorter than five characters
		// the table is left empty.
		context.getContentResolver().delete(uri, null, null);

		TelephonyManager telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String simOperator = telephonyManager.getSimOperator();

		if (simOperator.length() < 5) {
			return;
		}
		String mcc = String.copyValueOf(simOperator.toCharArray(), 0, 3);
		String mnc = String.copyValueOf(simOperator.toCharArray(), 3, 2);

		ContentValues net = new ContentValues();
		ContentValues wap = new ContentValues();
		ContentValues mms = new ContentValues();

		net.put("name","中国移动 CMNET");
		net.put("apn",type==0?"cmnet":"cmnet_opda");
		// numeric is the mcc and mnc joined, so mcc "460" with mnc "00" gives "46000".
		net.put("numeric",mcc+mnc);
		net.put("mcc",mcc);
		net.put("mnc",mnc);
		net.put("type",type==0?"default":"default_opda");

		context.getContentResolver().insert(uri, net);

		wap.put("name", "中国移动 CMWAP");
		wap.put("apn", type==1?"cmwap":"cmwap_opda");
		wap.put("proxy", "10.0.0.172");
		wap.put("port", "80");
		wap.put("mcc", mcc);
		wap.put("mnc", mnc);
		wap.put("numeric", mcc + mnc);
		wap.put("type", type==1?"default":"wap");

		context.getContentResolver().insert(uri, wap);

		// The mms row keeps the plain cmwap apn for every type, so getYiDongType can still find a
		// cmwap row after this method runs.
		mms.put("name", "中国移动 彩信");
		mms.put("apn","cmwap");
		mms.put("proxy","10.0.0.172");
		mms.put("port","80");
		mms.put("mmsc", "http://mmsc.monternet.com");
		mms.put("mmsproxy", "10.0.0.172");
		mms.put("mmsport", "80");
		mms.put("mcc", mcc);
		mms.put("mnc", mnc);
		mms.put("numeric", mcc + mnc);
		mms.put("type", "mms");

		context.getContentResolver().insert(uri, mms);
	}

	/**
	 * Ignores the SIM and writes rows for the fixed mcc 460 with mnc 03, 12 and 13, one row each.
	 * The three rows share the same settings apart from mnc and numeric, and type 1 and type 2
	 * choose between two sets of those settings. Any other type only clears the table.
	 */
	public void add_dianxin(int type){
		Uri uri = Uri.parse("content://telephony/carriers");

		context.getContentResolver().delete(uri, null, null);

		ContentValues net_0 = new ContentValues();
		ContentValues wap_0 = new ContentValues();
		ContentValues mms_0 = new ContentValues();

		ContentValues net_1 = new ContentValues();
		ContentValues wap_1 = new ContentValues();
		ContentValues mms_1 = new ContentValues();

		if(type==1){
			net_1.put("name","中国电信互联星空设置");
			net_1.put("apn","#777");
			net_1.put("mcc","460");
			net_1.put("mnc","03");
			net_1.put("numeric","46003");
			net_1.put("user","ctwap@mycdma.cn");
			net_1.put("password","vnet.mobi");
			net_1.put("proxy","10.0.0.200");
			net_1.put("port","80");
			net_1.put("mmsproxy","10.0.0.200");
			net_1.put("mmsport","80");
			net_1.put("mmsc","http://mmsc.vnet.mobi");
			net_1.put("type","default,mms");

			wap_1.put("name","中国电信互联星空设置");
			wap_1.put("apn","#777");
			wap_1.put("mcc","460");
			wap_1.put("mnc","12");
			wap_1.put("numeric","46012");
			wap_1.put("user","ctwap@mycdma.cn");
			wap_1.put("password","vnet.mobi");
			wap_1.put("proxy","10.0.0.200");
			wap_1.put("port","80");
			wap_1.put("mmsproxy","10.0.0.200");
			wap_1.put("mmsport","80");
			wap_1.put("mmsc","http://mmsc.vnet.mobi");
			wap_1.put("type","default,mms");

			mms_1.put("name","中国电信互联星空设置");
			mms_1.put("apn","#777");
			mms_1.put("mcc","460");
			mms_1.put("mnc","13");
			mms_1.put("numeric","46013");
			mms_1.put("user","ctwap@mycdma.cn");
			mms_1.put("password","vnet.mobi");
			mms_1.put("proxy","10.0.0.200");
			mms_1.put("port","80");
			mms_1.put("mmsproxy","10.0.0.200");
			mms_1.put("mmsport","80");
			mms_1.put("mmsc","http://mmsc.vnet.mobi");
			mms_1.put("type","default,mms");

			context.getContentResolver().insert(uri, net_1);
			context.getContentResolver().insert(uri, wap_1);
			context.getContentResolver().insert(uri, mms_1);
		}else if(type==2){
			net_0.put("name", "中国电信互联网设置");
			net_0.put("apn", "3gnet");
			net_0.put("mcc", "460");
			net_0.put("mnc", "03");
			net_0.put("numeric", "46003");
			// This second put of "apn" replaces the "3gnet" set just above, so the row is stored
			// with the later value; the same holds for the two rows below.
			net_0.put("apn", "#777");
			net_0.put("user", "ctnet@mycdma.cn");
			net_0.put("password", "vnet.mobi");
			net_0.put("type", "default,dun");

			wap_0.put("name", "中国电信互联网设置");
			wap_0.put("apn", "3gnet");
			wap_0.put("mcc", "460");
			wap_0.put("mnc", "12");
			wap_0.put("numeric", "46012");
			wap_0.put("apn", "#777");
			wap_0.put("user", "ctnet@mycdma.cn");
			wap_0.put("password", "vnet.mobi");
			wap_0.put("type", "default,dun");

			mms_0.put("name", "中国电信互联网设置");
			mms_0.put("apn", "3gnet");
			mms_0.put("mcc", "460");
			mms_0.put("mnc", "13");
			mms_0.put("numeric", "46013");
			mms_0.put("apn", "#777");
			mms_0.put("user", "ctnet@mycdma.cn");
			mms_0.put("password", "vnet.mobi");
			mms_0.put("type", "default,dun");

			context.getContentResolver().insert(uri, net_0);
			context.getContentResolver().insert(uri, wap_0);
			context.getContentResolver().insert(uri, mms_0);
		}
	}

	/**
	 * Clears the table, then inserts rows for the SIM's mcc and mnc: uninet, uniwap and mms rows
	 * for type 1, or 3gnet, 3gwap and mms rows for type 2. Any other type leaves the table empty.
	 * These apn prefixes are the ones changeToWap, changeToNet and getLianTongType look for.
	 */
	public void add_liantong(int type){
		Uri uri = Uri.parse("content://telephony/carriers");

		context.getContentResolver().delete(uri, null, null);

		TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);

		String simOperator = telephonyManager.getSimOperator();

		// The delete has already run, so returning here leaves no rows at all.
		if (simOperator.length() < 5) {
			return;
		}
		String mcc = String.copyValueOf(simOperator.toCharArray(), 0, 3);
		String mnc = String.copyValueOf(simOperator.toCharArray(), 3, 2);

		ContentValues net_0 = new ContentValues();
		ContentValues wap_0 = new ContentValues();
		ContentValues mms_0 = new ContentValues();

		ContentValues net_1 = new ContentValues();
		ContentValues wap_1 = new ContentValues();
		ContentValues mms_1 = new ContentValues();
		if(type==1){
			net_1.put("name","中国联通 uninet");
			net_1.put("apn","uninet");
			net_1.put("mcc", mcc);
			net_1.put("mnc", mnc);
			net_1.put("numeric", mcc + mnc);
			net_1.put("type", "default");

			wap_1.put("name", "中国联通 uniwap");
			wap_1.put("apn", "uniwap");
			wap_1.put("proxy", "10.0.0.172");
			wap_1.put("port", "9201");
			wap_1.put("mcc", mcc);
			wap_1.put("mnc", mnc);
			wap_1.put("numeric", mcc + mnc);
			wap_1.put("type", "wap");

			mms_1.put("name", "中国联通 彩信");
			mms_1.put("apn", "uniwap");
			mms_1.put("proxy", "10.0.0.172");
			mms_1.put("port", "80");
			mms_1.put("mmsc", "http://mmsc.myuni.com.cn");
			mms_1.put("mmsproxy", "10.0.0.172");
			mms_1.put("mmsport", "80");
			mms_1.put("mcc", mcc);
			mms_1.put("mnc", mnc);
			mms_1.put("numeric", mcc + mnc);
			mms_1.put("type", "mms");

			context.getContentResolver().insert(uri, net_1);
			context.getContentResolver().insert(uri, wap_1);
			context.getContentResolver().insert(uri, mms_1);

		}else if(type==2){
			net_0.put("name", "中国联通 3G");
			net_0.put("apn", "3gnet");
			net_0.put("mcc", mcc);
			net_0.put("mnc", mnc);
			net_0.put("numeric", mcc + mnc);
			net_0.put("type", "default");

			wap_0.put("name", "中国联通 3Gwap");
			wap_0.put("apn", "3gwap");
			wap_0.put("proxy", "10.0.0.172");
			wap_0.put("port", "9201");
			wap_0.put("mcc", mcc);
			wap_0.put("mnc", mnc);
			wap_0.put("numeric", mcc + mnc);
			wap_0.put("type", "wap");

			mms_0.put("name", "中国联通 3G彩信");
			mms_0.put("apn", "3gwap");
			mms_0.put("proxy", "10.0.0.172");
			mms_0.put("port", "80");
			mms_0.put("mmsc", "http://mmsc.myuni.com.cn");
			mms_0.put("mmsproxy", "10.0.0.172");
			mms_0.put("mmsport", "80");
			mms_0.put("mcc", mcc);
			mms_0.put("mnc", mnc);
			mms_0.put("numeric", mcc + mnc);
			mms_0.put("type", "mms");

			context.getContentResolver().insert(uri, net_0);
			context.getContentResolver().insert(uri, wap_0);
			context.getContentResolver().insert(uri, mms_0);
		}
	}

	/**
	 * Chooses rows by the SIM's mnc instead of a type argument. Mnc 00, 02 and 07 get the rows
	 * add_yidong(0) writes, except that the wap row keeps the name cmwap and the type wap; mnc 01
	 * gets both sets that add_liantong writes. Unlike the other add methods, it checks the
	 * operator code before deleting anything.
	 */
	public void add() {
		Uri uri = Uri.parse("content://telephony/carriers");

		TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);

		String simOperator = telephonyManager.getSimOperator();

		if (simOperator.length() < 5) {
			return;
		}
		String mcc = String.copyValueOf(simOperator.toCharArray(), 0, 3);
		String mnc = String.copyValueOf(simOperator.toCharArray(), 3, 2);

		if ("00".equals(mnc) || "02".equals(mnc) || "07".equals(mnc)) {

			// Deleting inside each branch keeps the existing rows when the mnc matches neither
			// branch.
			context.getContentResolver().delete(uri, null, null);

			ContentValues net = new ContentValues();
			ContentValues wap = new ContentValues();
			ContentValues mms = new ContentValues();

			net.put("name", "中国移动 CMNET");
			net.put("apn", "cmnet");
			net.put("numeric", mcc + mnc);
			net.put("mcc", mcc);
			net.put("mnc", mnc);
			net.put("type", "default");

			context.getContentResolver().insert(uri, net);

			wap.put("name", "中国移动 CMWAP");
			wap.put("apn", "cmwap");
			wap.put("proxy", "10.0.0.172");
			wap.put("port", "80");
			wap.put("mcc", mcc);
			wap.put("mnc", mnc);
			wap.put("numeric", mcc + mnc);
			wap.put("type", "wap");

			context.getContentResolver().insert(uri, wap);

			mms.put("name", "中国移动 彩信");
			mms.put("apn", "cmwap");
			mms.put("proxy", "10.0.0.172");
			mms.put("port", "80");
			mms.put("mmsc", "http://mmsc.monternet.com");
			mms.put("mmsproxy", "10.0.0.172");
			mms.put("mmsport", "80");
			mms.put("mcc", mcc);
			mms.put("mnc", mnc);
			mms.put("numeric", mcc + mnc);
			mms.put("type", "mms");

			context.getContentResolver().insert(uri, mms);
		} else if ("01".equals(mnc)) {

			context.getContentResolver().delete(uri, null, null);

			ContentValues net = new ContentValues();
			ContentValues wap = new ContentValues();
			ContentValues mms = new ContentValues();
			ContentValues net_1 = new ContentValues();
			ContentValues wap_1 = new ContentValues();
			ContentValues mms_1 = new ContentValues();

			net_1.put("name", "中国联通 uninet");
			net_1.put("apn", "uninet");
			net_1.put("mcc", mcc);
			net_1.put("mnc", mnc);
			net_1.put("numeric", mcc + mnc);
			net_1.put("type", "default");

			wap_1.put("name", "中国联通 uniwap");
			wap_1.put("apn", "uniwap");
			wap_1.put("proxy", "10.0.0.172");
			wap_1.put("port", "9201");
			wap_1.put("mcc", mcc);
			wap_1.put("mnc", mnc);
			wap_1.put("numeric", mcc + mnc);
			wap_1.put("type", "wap");

			mms_1.put("name", "中国联通 彩信");
			mms_1.put("apn", "uniwap");
			mms_1.put("proxy", "10.0.0.172");
			mms_1.put("port", "80");
			mms_1.put("mmsc", "http://mmsc.myuni.com.cn");
			mms_1.put("mmsproxy", "10.0.0.172");
			mms_1.put("mmsport", "80");
			mms_1.put("mcc", mcc);
			mms_1.put("mnc", mnc);
			mms_1.put("numeric", mcc + mnc);
			mms_1.put("type", "mms");

			net.put("name", "中国联通 3G");
			net.put("apn", "3gnet");
			net.put("mcc", mcc);
			net.put("mnc", mnc);
			net.put("numeric", mcc + mnc);
			net.put("type", "default");

			wap.put("name", "中国联通 3Gwap");
			wap.put("apn", "3gwap");
			wap.put("proxy", "10.0.0.172");
			wap.put("port", "9201");
			wap.put("mcc", mcc);
			wap.put("mnc", mnc);
			wap.put("numeric", mcc + mnc);
			wap.put("type", "wap");

			mms.put("name", "中国联通 3G彩信");
			mms.put("apn", "3gwap");
			mms.put("proxy", "10.0.0.172");
			mms.put("port", "80");
			mms.put("mmsc", "http://mmsc.myuni.com.cn");
			mms.put("mmsproxy", "10.0.0.172");
			mms.put("mmsport", "80");
			mms.put("mcc", mcc);
			mms.put("mnc", mnc);
			mms.put("numeric", mcc + mnc);
			mms.put("type", "mms");

			// The 3G rows are inserted before the uninet rows.
			context.getContentResolver().insert(uri, net);
			context.getContentResolver().insert(uri, wap);
			context.getContentResolver().insert(uri, mms);
			context.getContentResolver().insert(uri, net_1);
			context.getContentResolver().insert(uri, wap_1);
			context.getContentResolver().insert(uri, mms_1);
		}
	}

}
