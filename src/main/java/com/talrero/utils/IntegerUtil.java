/*
 * Builds a string of length random digits. With zeroStart false the first digit is drawn from 1 to
 * 9, so length 4 gives 1000 to 9999. A length of zero or less gives an empty string.
 */
package com.talrero.utils;

import java.util.Random;

/**
 * 随机数字
 */
public class IntegerUtil {

	/**
	 * 返回length位随机数字串
	 * @param zeroStart 首位是否可以为0
	 */
	public static String getRandomInteger(boolean zeroStart, int length) {
		Random r = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(i == 0 && !zeroStart ? 1 + r.nextInt(9) : r.nextInt(10));
		}
		return sb.toString();
	}
}
