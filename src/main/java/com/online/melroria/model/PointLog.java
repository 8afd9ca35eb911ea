/*
 * One logged question or answer submitted from this device: aid, qid, a type with its text, the
 * content and a time. id and time have setters but no getters.
 */
package com.online.melroria.model;

/**
 * 积分日志（本机提交过的问题和回答）
 */
public class PointLog {

	public void setId(int id) {
		this.id = id;
	}

	public long getAid() {
		return aid;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	public long getQid() {
		return qid;
	}

	public void setQid(long qid) {
		this.qid = qid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypecontent() {
		return typecontent;
	}

	public void setTypecontent(String typecontent) {
		this.typecontent = typecontent;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(long time) {
		this.time = time;
	}

	private int id;
	private long aid;
	private long qid;
	private int type;
	private String typecontent;
	private String content;
	private long time;
}
