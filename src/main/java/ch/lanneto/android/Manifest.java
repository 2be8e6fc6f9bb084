package ch.lanneto.android;

/** Contains Manifest constants which are missing in the standard manifest class. */
public final class Manifest {

    public static final class permission {

        /**
         * Fully qualified with the app package, like platform permission names.
         */
        public static final String MAPS_RECEIVE = "ch.lanneto.android.permission.MAPS_RECEIVE";
    }
}
