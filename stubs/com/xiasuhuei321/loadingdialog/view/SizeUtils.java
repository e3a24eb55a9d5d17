// Stand-in for xiasuhuei321 LoadingDialog (SizeUtils), not served: dp to pixels.
package com.xiasuhuei321.loadingdialog.view;

import android.content.Context;

public class SizeUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
