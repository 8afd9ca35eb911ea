package cn.com.valrerix.opdatools.util;

public class DxCode {
	// 开关加密转换HEX数组
	private static final char K_G_A_jmArray2[] = { };
	// 关关加密转换HEX数组
	private static final char K_G_B_jmArray2[] = { 'k', 'e', 'y', '_', 'b' };
	// yyy加密转换HEX数组
	private static final char K_G_jyArray[] = { 'k' };
	/**
	 * 获得加密转换后的长度
	 * @param indexStr
	 * @return int
	 */
	public static int getDx_EndcodeLen(String indexStr) {
		return indexStr.length() * 2 + 2; // 此处应该根据算法和加密后的长度关系而定
	}
	/**
	 * 得到解密转换后的长度
	 * @param encodeStr
	 * @return int
	 */
	public static int getDx_DedcodeLen(String encodeStr) {
		return encodeStr.length() / 2 - 1; // 此处应该根据算法和解密后的长度关系而定
	}

	/**
	 * 加密转换
	 * @param tdstr
	 * @return String
	 */
	public static String dx_Encode(String tdstr) {
		String specialStr = "";
		char specialYyyCode = 0;
		for (int index = 0; index < tdstr.length(); index++) {
			char curChar = tdstr.charAt(index);
			// 2.得到异或校验屏蔽码
			specialYyyCode ^= curChar;
			// 3.根据规则C算法
			curChar ^= K_G_A_jmArray2[index % K_G_A_jmArray2.length]; // 开关
			// 4.根据规则A算法
			curChar ^= K_G_B_jmArray2[index % K_G_B_jmArray2.length]; // 关关
			specialStr += charToHexString(curChar);
		}
		// 6.根据规则G算法
		specialYyyCode ^= K_G_jyArray[0]; // yyy
		specialStr += charToHexString(specialYyyCode); // 得到加密串
		return specialStr;
	}

	/**
	 * 字符转换成十六进制
	 * @param a
	 * @return String
	 */
	public static String charToHexString(char a) {
		char[] HexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		StringBuffer sb = new StringBuffer();
		sb.append(HexChars[(a >> 4) & 0x0f]);
		sb.append(HexChars[a & 0x0f]);
		return sb.toString();
	}

	/**
	 * 字节数组转换成十六进制
	 * @param b
	 * @return String
	 */
	public static String bytesToHexString(byte[] b) {
		char[] HexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(HexChars[(b[i] >> 4) & 0x0f]);
			sb.append(HexChars[b[i] & 0x0f]);
		}
		return sb.toString();
	}
}
