/*
 * Stand-in for the Google map view (Google Play services and its map renderer are not on these
 * machines): a plain view that holds the stand-in GoogleMap, takes the lifecycle calls, and once
 * laid out tells the map that it has rendered, a moment later, as a map does when its tiles are in.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows a flat colour where Google's MapView draws map tiles, and its lifecycle methods do
 * nothing, though Google's view needs them forwarded.
 */
public class MapView extends FrameLayout {

    private static final long RENDER_DELAY_MILLIS = 500;

    private final GoogleMap map = new GoogleMap(this);
    private boolean rendered;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xCC, 0xDD, 0xBB));
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xCC, 0xDD, 0xBB));
    }

    public GoogleMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (!rendered && width > 0 && height > 0) {
            rendered = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    map.rendered();
                }
            }, RENDER_DELAY_MILLIS);
        }
    }
}
