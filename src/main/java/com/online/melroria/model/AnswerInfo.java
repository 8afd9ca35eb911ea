/*
 * Holds one answer: its ids, text, time stamp, the two vote counts and an agreed flag. Values are
 * set and read only through its accessors, with no checks, so each field keeps whatever is set and
 * is 0, false or null until then.
 */
package com.online.melroria.model;

/**
 * 回答
 */
public class AnswerInfo {

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public long getDid() {
		return did;
	}

	public void setDid(long did) {
		this.did = did;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getAgreeCount() {
		return agreeCount;
	}

	public void setAgreeCount(long agreeCount) {
		this.agreeCount = agreeCount;
	}

	public long getDisAgreeCount() {
		return disAgreeCount;
	}

	public void setDisAgreeCount(long disAgreeCount) {
		this.disAgreeCount = disAgreeCount;
	}

	public boolean isAgreed() {
		return agreed;
	}

	public void setAgreed(boolean agreed) {
		this.agreed = agreed;
	}

	private int mid;
	private long did;
	private long aid;
	private long qid;
	private String content;
	private long time;
	/**
	 * Both counts are long and unbounded; nothing here keeps them non-negative.
	 */
	private long agreeCount;
	private long disAgreeCount;
	private boolean agreed;
}
