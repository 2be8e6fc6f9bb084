/*
 * Holds the app's custom MAPS_RECEIVE permission name as a string constant.
 */
package ch.lanneto.android.free;

public final class Manifest {
	public final static class permission {
		public final static String MAPS_RECEIVE = "ch.lanneto.android.free.permission.MAPS_RECEIVE";
	}
}
