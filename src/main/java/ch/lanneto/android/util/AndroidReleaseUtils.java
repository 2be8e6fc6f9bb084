package ch.lanneto.android.util;

import android.os.Build;

/**
 * This class includes a few boolean checks about which version of the Android platform this is running on.
 */
public class AndroidReleaseUtils {
	/**
	 * Holds only static checks and is never instantiated.
	 */
	private AndroidReleaseUtils() {
	}
	/**
	 * Each check is true on the named release and on every later API level.
	 */
	public static boolean hasGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
	public static boolean hasHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	public static boolean hasHoneycombMR1OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}
	public static boolean hasICSOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
