// Stand-in for the removed kotlin-android-extensions compiler plugin: the view of
// activity_school_bus_status that SchoolBusStatusActivity reaches by its id.
package kotlinx.android.synthetic.main.activity_school_bus_status

import android.app.Activity
import android.widget.TextView
import com.draroren.xqjyp.R

val Activity.tv_car_start_time: TextView get() = findViewById(R.id.tv_car_start_time)
