/*
 * Turns an int flag into a boolean, where any nonzero value is true, and formats a float with one
 * decimal in the default locale, so 12.345 becomes "12.3".
 */
package ch.lanneto.android.util;

import java.util.Formatter;

public final class ConversionUtil {

	public static boolean getBooleanValueFromInt(int value) {
		return (value == 0) ? false : true;
	}
	
	public static String getFormattedDistanceTextFromFloat(float distance) {
		Formatter formatter = new Formatter();
		formatter.format("%.1f", distance);
		String result = formatter.toString();
		formatter.close();
		return result;
	}
}
