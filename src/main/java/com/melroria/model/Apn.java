/*
 * Plain data holder for one access point. Every value is kept as the text it was given, with no
 * trimming, parsing or checks, and each method only reads or writes one field.
 */
package com.melroria.model;

/**
 * One row of the phone's access point table.
 */
public class Apn {
	private int id;
	private String name;
	private String apn;
	private String mcc;
	private String mnc;
	private String type;
	private String proxy;
	/**
	 * The port is kept as text, so an empty or non-numeric port is stored as it is.
	 */
	private String port;
	private String mmsc;
	private String mmsport;
	private String mmsproxy;

	/**
	 * Leaves id at 0 and every text null, for filling through the setters.
	 */
	public Apn() {
	}

	/**
	 * All values after id are strings, so arguments in the wrong order (mcc and mnc, say) still
	 * compile; they must follow the field order.
	 */
	public Apn(int id, String name, String apn, String mcc, String mnc, String type, String proxy,
			String port, String mmsc, String mmsport, String mmsproxy) {
		this.id = id;
		this.name = name;
		this.apn = apn;
		this.mcc = mcc;
		this.mnc = mnc;
		this.type = type;
		this.proxy = proxy;
		this.port = port;
		this.mmsc = mmsc;
		this.mmsport = mmsport;
		this.mmsproxy = mmsproxy;
	}

	public int getid() {
		return id;
	}

	public void setid(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProxy() {
		return proxy;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getMmsc() {
		return mmsc;
	}

	public void setMmsc(String mmsc) {
		this.mmsc = mmsc;
	}

	public String getMmsport() {
		return mmsport;
	}

	public void setMmsport(String mmsport) {
		this.mmsport = mmsport;
	}

	public String getMmsproxy() {
		return mmsproxy;
	}

	public void setMmsproxy(String mmsproxy) {
		this.mmsproxy = mmsproxy;
	}
}
