/*
 * Normalises text for display. nullSafeString turns null, "null" or blank text into "0".
 * nullSafeString2 turns only null or "null" into "" and leaves blank text as it is.
 */
package com.talrero.utils;

/**
 * 空值处理
 */
public class NullFomat {

	/** 数字显示用：空或"null"时返回"0" */
	public static String nullSafeString(String s) {
		if (s == null || "null".equals(s) || "".equals(s.trim())) {
			return "0";
		}
		return s;
	}

	/** 空或"null"时返回"" */
	public static String nullSafeString2(String s) {
		if (s == null || "null".equals(s)) {
			return "";
		}
		return s;
	}
}
