/*
 * Switches mobile data by renaming carrier APN rows in the telephony provider, and saves and
 * restores those rows through a local table. closeAPN appends the suffix "_opda" to the type of
 * each row whose apn and type APNMatchTools.matchAPN returns unchanged. openAPN strips the suffix
 * from apn and type again. saveApnList copies the rows with mcc "460" into the DroidWallDao table,
 * and resumeApn deletes those rows from the provider and inserts the saved copies back.
 */
package com.melroria.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melroria.model.Apn;
import com.melroria.util.APNMatchTools;

import java.util.ArrayList;
import java.util.List;

public class ApnSetDao {
	
	
	private Uri uri;					//访问Apn表的URI
	private Context context; 
	/**
	 * Marker that closeAPN adds to the type column and that openAPN removes.
	 */
	private String SUFFIX = "_opda";  			//APN 的后缀
	private DroidWallDao droidWallDao;
	private static final String TAG = "ApnSet";
	
	/**
	 * This constructor leaves context, uri and droidWallDao null. Every method below needs the
	 * Context constructor.
	 */
	public ApnSetDao(){
		
	}
	/**
	 * Builds the DroidWallDao for the local copy and parses the provider URI that every query
	 * below uses.
	 */
	public ApnSetDao(Context context) {
		super();
		this.context = context;
		droidWallDao=new DroidWallDao(context);
		uri = Uri.parse("content://telephony/carriers");
	}
	
	/**
	 * 开启GPRS
	 */
	public void openAPN() {
		
		String[] projection = {"_id,apn,type,current"};   
		Cursor cr =context.getContentResolver().query(uri, projection, null, null ,null);
	    // A null cursor skips both the loop and the close below.
	    while(cr!=null&&cr.moveToNext()) {  
	
	   		String id = cr.getString(cr.getColumnIndex("_id"));  
	  		String apn = cr.getString(cr.getColumnIndex("apn"));  
	   		String type = cr.getString(cr.getColumnIndex("type")); 	   		
	   		// Only rows with a non-empty apn and type are considered, and only when either of them
	   		// holds the suffix.
	   		if(apn!=null&&!"".equals(apn)&&type!=null&&!"".equals(type)){  
		   		if(apn.indexOf(SUFFIX)!=-1||type.indexOf(SUFFIX)!=-1){
		   			
		   			if(APNMatchTools.matchAPN(apn).equals(apn)){  /*匹配APN*/

			   			ContentValues cv = new ContentValues();  
			  			// replace removes every occurrence. For example, type "default_opda,supl"
			  			// becomes "default,supl", which undoes closeAPN's special case.
			  			type = type.replace(SUFFIX, "");
				   		apn = apn.replace(SUFFIX, "");
				   		cv.put("apn", apn );			   		
				   		cv.put("type", type );
				   		context.getContentResolver().update(uri, cv, "_id=?", new String[]{id});    
		   			}
		   			
		   		}  
	   		}
	    }  			
		if(cr!=null){
			cr.close();
		}
	    
	    
	}  
	
	/**
	 * 关闭GPRS
	 */
	public void closeAPN() {
		
		String[] projection = {"_id,apn,type"};   
		Cursor cr =context.getContentResolver().query(uri, projection, null, null ,null);
		while(cr!=null&&cr.moveToNext()) {  
	
	   		String id = cr.getString(cr.getColumnIndex("_id"));  
	  		String apn = cr.getString(cr.getColumnIndex("apn"));  
	   		String type = cr.getString(cr.getColumnIndex("type"));  
	   		
	   		// Both apn and type must come back unchanged from matchAPN; any other row is left as
	   		// it is.
	   		if(APNMatchTools.matchAPN(type).equals(type)&&APNMatchTools.matchAPN(apn).equals(apn)){

		   		ContentValues cv = new ContentValues();  
		   		// For "default,supl" the suffix goes after "default" only, giving
		   		// "default_opda,supl". Any other type has already equalled matchAPN(type) in the
		   		// check above, so it becomes type plus the suffix; for example, "mms" becomes
		   		// "mms_opda".
		   		if("default,supl".equals(type)){
		   			cv.put("type", "default"+SUFFIX+","+"supl");
		   		}else{
		   			cv.put("type", APNMatchTools.matchAPN(type)+SUFFIX);
		   		}
		   		context.getContentResolver().update(uri, cv, "_id=?", new String[]{id});    
	   		}

		}  
		
		if(cr!=null){
			cr.close();
		}
	}  
	
	
	/**
	 * 读取APN设置
	 */
	public List<Apn> getApnList(){
		// Every provider row becomes an Apn; the current column is queried but not passed on.
		String[] projection = {"_id,name,apn,mcc,mnc,type,proxy,port,mmsc,mmsport,mmsproxy,current"};   
		Cursor cr =context.getContentResolver().query(uri, projection, null, null ,null);
		List<Apn> list =new ArrayList<Apn>();
		while(cr!=null&&cr.moveToNext()) { 
			Apn apn= new Apn(cr.getInt(cr.getColumnIndex("_id")),cr.getString(cr.getColumnIndex("name")),  
   					cr.getString(cr.getColumnIndex("apn")), cr.getString(cr.getColumnIndex("mcc")),
   					cr.getString(cr.getColumnIndex("mnc")), cr.getString(cr.getColumnIndex("type")),
   					cr.getString(cr.getColumnIndex("proxy")), cr.getString(cr.getColumnIndex("port")), 
   					cr.getString(cr.getColumnIndex("mmsc")), cr.getString(cr.getColumnIndex("mmsport")), 
   					cr.getString(cr.getColumnIndex("mmsproxy"))
   					);
			
			list.add(apn);

		}  
		if(cr!=null){
			cr.close();
		}
		// Empty when the query finds no rows or returns a null cursor.
		return list;
	}
	
	/**
	 * 恢复保存的APN设置
	 */
	public void resumeApn(){
		// Deletes the carrier rows that saveApnList copies (mcc "460") before reinserting the saved
		// copies; rows of other countries were not saved and stay. If the local table is empty, no
		// "460" rows are left.
		context.getContentResolver().delete(uri, "mcc=?", new String[] { "460" }); 
		// These are the rows that saveApnList last wrote to the local table.
		List<Apn> list=droidWallDao.findAll();
		for(Apn apn:list){
			ContentValues row=new ContentValues();
			row.put("name", apn.getName());
			row.put("apn", apn.getApn());
			// numeric is mcc and mnc joined as strings; for example, mcc "123" with mnc "45" gives
			// "12345".
			row.put("numeric", apn.getMcc()+apn.getMnc());
			row.put("mcc", apn.getMcc());
			row.put("mnc", apn.getMnc());
			row.put("type", apn.getType());
			row.put("proxy", apn.getProxy());
			row.put("port", apn.getPort());
			row.put("mmsc", apn.getMmsc());
			row.put("mmsport", apn.getMmsport());
			row.put("mmsproxy", apn.getMmsproxy());
			context.getContentResolver().insert(uri, row);
		
		}

	}
	
	
	/**
	 * 保存APN设置
	 */
	
	public List<Apn> saveApnList(){
		// Clears earlier saved rows first, so the local table holds only this snapshot.
		droidWallDao.deleteAll();
		String[] projection = {"_id,name,apn,mcc,mnc,type,proxy,port,mmsc,mmsport,mmsproxy,current"};   
		Cursor cr =context.getContentResolver().query(uri, projection, null, null ,null);
		List<Apn> list =new ArrayList<Apn>();
		while(cr!=null&&cr.moveToNext()) { 
			Apn apn= new Apn(cr.getInt(cr.getColumnIndex("_id")),cr.getString(cr.getColumnIndex("name")),  
   					cr.getString(cr.getColumnIndex("apn")), cr.getString(cr.getColumnIndex("mcc")),
   					cr.getString(cr.getColumnIndex("mnc")), cr.getString(cr.getColumnIndex("type")),
   					cr.getString(cr.getColumnIndex("proxy")), cr.getString(cr.getColumnIndex("port")), 
   					cr.getString(cr.getColumnIndex("mmsc")), cr.getString(cr.getColumnIndex("mmsport")), 
   					cr.getString(cr.getColumnIndex("mmsproxy"))
   					);
			// Only rows whose mcc is "460" are saved, and the Apn built for other rows is dropped.
			// The returned list is never filled, so callers always get an empty list.
			if("460".equals(cr.getString(cr.getColumnIndex("mcc")))){
				droidWallDao.save(apn);
			}

		}  
		if(cr!=null){
			cr.close();
		}
		return list;
	}

	/**
	 * 判断设备是否可用
	 */
	public boolean haveGprs() {		
		// True when at least one provider row has an apn and type that matchAPN returns unchanged.
		// The loop reads every row and does not stop at the first hit.
		boolean flag=false;
		String[] projection = {"_id,apn,type"};   
		Cursor cr =context.getContentResolver().query(uri, projection, null, null ,null);
 		
		while(cr!=null&&cr.moveToNext()) {  
	   		
	  		String apn = cr.getString(cr.getColumnIndex("apn"));  
	   		String type = cr.getString(cr.getColumnIndex("type"));  		
	   		
	   		if(APNMatchTools.matchAPN(type).equals(type)&&APNMatchTools.matchAPN(apn).equals(apn)){
	   			flag=true;
	   		}
	   	
		}  
		if(cr!=null){
			cr.close();
		}
		return flag;
	}
	

	/**
	 * 判断设备是否可用
	 */
	public boolean haveGprs2() {		
		// Same query, test and result as haveGprs.
		boolean flag=false;
		String[] projection = {"_id,apn,type"};   
		Cursor cr =context.getContentResolver().query(uri, projection, null, null ,null);
 		
		while(cr!=null&&cr.moveToNext()) {  
	   		
	  		String apn = cr.getString(cr.getColumnIndex("apn"));  
	   		String type = cr.getString(cr.getColumnIndex("type"));  		
	   		
	   		if(APNMatchTools.matchAPN(type).equals(type)&&APNMatchTools.matchAPN(apn).equals(apn)){
	   			

	   			flag=true;
	   		}
	   	
		}  
		if(cr!=null){
			cr.close();
		}
		return flag;
	}
	
	/**
	 * 判断设备是否可用
	 */
	public boolean haveGprs3() {		
		// Same query, test and result as haveGprs.
		boolean flag=false;
		String[] projection = {"_id,apn,type"};   
		Cursor cr =context.getContentResolver().query(uri, projection, null, null ,null);
 		
		while(cr!=null&&cr.moveToNext()) {  
	   		
	  		String apn = cr.getString(cr.getColumnIndex("apn"));  
	   		String type = cr.getString(cr.getColumnIndex("type"));  		
	   		
	   		if(APNMatchTools.matchAPN(type).equals(type)&&APNMatchTools.matchAPN(apn).equals(apn)){
	   			flag=true;
	   		}
	   	
		}  
		if(cr!=null){
			cr.close();
		}
		
		return flag;
	}
	
	/**
	 * Holder with package-private id, apn and type strings.
	 */
	public static class APN{
		String id;
		String apn;
		String type;
	}
	

}
