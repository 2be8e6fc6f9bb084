/*
 * Stand-in for the Google map's UI settings (Google Play services is not on these machines): keeps
 * the zoom-controls flag where a run can read it.
 */
package com.google.android.gms.maps;

/**
 * Only the zoom-controls flag is kept.
 */
public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
