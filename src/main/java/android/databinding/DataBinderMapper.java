package android.databinding;

import android.view.View;

import com.draroren.xqjyp.databinding.SchoolBusStatusBinding;

/**
 * Maps the app's binding layouts to their binding classes for DataBindingUtil (the data binding
 * compiler writes this class; the 1.3.1 runtime loads it by this name).
 */
class DataBinderMapper {

	static final int TARGET_MIN_SDK = 19;

	private static final String[] BR_NAMES = {"_all", "viewModel"};

	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
		if (layoutId == com.draroren.xqjyp.R.layout.activity_school_bus_status) {
			return new SchoolBusStatusBinding(bindingComponent, view);
		}
		return null;
	}

	ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
		return null;
	}

	int getLayoutId(String tag) {
		if ("layout/activity_school_bus_status_0".equals(tag)) {
			return com.draroren.xqjyp.R.layout.activity_school_bus_status;
		}
		return 0;
	}

	String convertBrIdToString(int id) {
		return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
	}
}
