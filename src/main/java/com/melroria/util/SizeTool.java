/*
 * Formats byte counts for display.
 */
package com.melroria.util;

import java.text.DecimalFormat;

public final class SizeTool {

	private SizeTool() {
	}

	/**
	 * A byte count in the largest unit that keeps it at 1 or more, two decimals: 1536 gives
	 * "1.50KB".
	 */
	public static String formatFileSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		// Math.abs lets negative counts use the same unit: -2048 gives "-2.00KB". Counts of 1024
		// GB and more stay in GB.
		if (Math.abs(size) < 1024) {
			return size + "B";
		} else if (Math.abs(size) < 1024L * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (Math.abs(size) < 1024L * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
