// Stand-in for the ad SDK's resource lookup (com.solsalio): names to com.melroria.R ids, -1 when absent.
package com.solsalio.Public;

public class R {
	public static int layout(String name) {
		return find("layout", name);
	}

	public static int id(String name) {
		return find("id", name);
	}

	public static int drawable(String name) {
		return find("drawable", name);
	}

	private static int find(String type, String name) {
		try {
			return Class.forName("com.melroria.R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}
}
