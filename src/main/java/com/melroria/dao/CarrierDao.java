/*
 * Maps the SIM operator code to one of four carrier constants by looking at its two-digit MNC.
 */
package com.melroria.dao;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CarrierDao {
	
	//中国移动
		public static final int	CHINAMOBILE = 0;
	//中国联通
		public static final int CHINAUNICOM = 1;
	//中国电信
		public static final int CHINATELECOMMUNICATIONS = 2;
	//其他、不支持
		public static final int OTHERCARRIER = 3;
		
		
		
		
	public static int getNowCarrier(Context context){
		int carrier = OTHERCARRIER;
		
		TelephonyManager tm =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the MCC followed by the MNC; characters 3 and 4 are taken as the
        // MNC, so "12345" gives "45".
        String simOperator=  tm.getSimOperator();
        String mnc = "";
        // An empty operator string leaves mnc empty, which falls through to OTHERCARRIER. A
        // non-empty string shorter than five characters makes copyValueOf throw.
        if(!"".equals(simOperator)){
             mnc = String.copyValueOf(simOperator.toCharArray(), 3, 2);

        }
        // Any MNC not listed here yields OTHERCARRIER.
        if("00".equals(mnc)||"02".equals(mnc) || "07".equals(mnc)   ){
        	carrier  =  CHINAMOBILE;

        }else if("01".equals(mnc)){
        	carrier  =  CHINAUNICOM;
        }else if("03".equals(mnc) ||"12".equals(mnc) ||"05".equals(mnc)){
        	carrier =  CHINATELECOMMUNICATIONS;
        }else { 
        	carrier = OTHERCARRIER;
        }	
        return carrier;
	
	}
	
}
