/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView), a not-served map service: no tiles; a
 * plain background with the map's markers drawn as dots where they lie from the map's centre.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
        MapStatus status = map.status;
        // pixels per degree at this zoom: a 256-pixel world at zoom 0
        double scale = 256 * Math.pow(2, status.zoom) / 360;
        paint.setColor(Color.RED);
        float radius = 12 * getResources().getDisplayMetrics().density;
        synchronized (map.markers) {
            for (Marker m : map.markers) {
                float x = (float) (getWidth() / 2 + (m.options.position.longitude - status.target.longitude) * scale);
                float y = (float) (getHeight() / 2 - (m.options.position.latitude - status.target.latitude) * scale);
                canvas.drawCircle(x, y, radius, paint);
            }
        }
    }
}
