/*
 * One row of the cache table: a type, the stored response text, a page type, and total, offset and
 * pagesize, which describe the slice of a list the response holds. id has a setter but no getter.
 */
package com.online.melroria.model;

/**
 * 缓存表的一行
 */
public class CacheModel {

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public int getPagetype() {
		return pagetype;
	}

	public void setPagetype(int pagetype) {
		this.pagetype = pagetype;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	private int id;
	private int type;
	private String response;
	private int pagetype;
	private int total;
	private int offset;
	private int pagesize;
}
