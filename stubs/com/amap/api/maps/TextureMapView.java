// Stand-in for the AMap SDK's map view (a map renderer, not rebuilt here): a plain view group holding its map.
package com.amap.api.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private final AMap map = new AMap();

    public TextureMapView(Context context) {
        super(context);
    }

    public AMap getMap() {
        return map;
    }
}
