package com.obtalin.efengshou.common;

public class StringUtil {

	/**
	 * A mainland mobile number: 11 digits starting with 1 and a second digit from 3 to 9.
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}
}
