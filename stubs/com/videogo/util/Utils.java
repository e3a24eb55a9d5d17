/*
 * Stand-in for the EZ (Ezviz) Open SDK (com.videogo.util.Utils), the not-served camera cloud SDK: the
 * size of the play view, the widest picture of the given height/width ratio that fits the area.
 */
package com.videogo.util;

import android.widget.RelativeLayout;

public class Utils {
    public static RelativeLayout.LayoutParams getPlayViewLp(double ratio, int orientation, int screenWidth,
                                                            int screenHeight, int maxWidth, int maxHeight) {
        int width = maxWidth;
        int height = (int) (width * ratio);
        if (height > maxHeight) {
            height = maxHeight;
            width = (int) (height / ratio);
        }
        return new RelativeLayout.LayoutParams(width, height);
    }
}
