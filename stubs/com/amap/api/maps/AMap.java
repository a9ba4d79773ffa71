// Stand-in for the AMap SDK's map (a map renderer, not rebuilt here): keeps the circles added, draws nothing.
package com.amap.api.maps;

import com.amap.api.maps.model.CircleOptions;
import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final List<CircleOptions> circles = new ArrayList<>();

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public List<CircleOptions> getCircles() {
        return circles;
    }
}
