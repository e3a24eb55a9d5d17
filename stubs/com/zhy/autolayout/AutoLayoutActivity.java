// Stand-in for com.zhy.autolayout (AutoLayoutActivity), not served: the library scales layouts to the
// design's screen size; here the layouts keep their own sizes.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
