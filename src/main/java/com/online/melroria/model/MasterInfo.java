/*
 * Holds a master's mid and name, with plain accessors and no checks.
 */
package com.online.melroria.model;

/**
 * 达士
 */
public class MasterInfo {

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private int mid;
	private String name;
}
