/*
 * Binds a school bus status layout to a SchoolBusStatusVM. The view model exposes a
 * MutableLiveData of SchoolBusStatus. executeBindings reads the Data inside its value and writes
 * status, license, people count, line, teacher list and child count into six TextViews, adding a
 * unit suffix to the two counts. Changes arrive as bits in dirtyFlags: setting the view model,
 * calling invalidateAll or a LiveData change each set a bit and request a rebind, and
 * executeBindings later takes and clears the bits. The LiveData is observed through statusObserver
 * only while a LifecycleOwner is set, and the registration moves whenever the view model supplies
 * a different LiveData instance.
 */
package com.draroren.xqjyp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.SchoolBusStatus;
import com.draroren.xqjyp.func.home.schoolbus.SchoolBusStatusVM;

public class SchoolBusStatusBinding extends ViewDataBinding {

	/**
	 * No included layouts, so null is passed to mapBindings.
	 */
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	/**
	 * Maps view ids to slots 7 to 16 of the bindings array; slots 0 to 6 hold the root and the six
	 * expression-bound TextViews.
	 */
	private static final android.util.SparseIntArray sViewsWithIds;
	private final android.widget.LinearLayout rootLayout;
	private final android.widget.TextView statusText;
	private final android.widget.TextView licenseText;
	private final android.widget.TextView peopleNumText;
	private final android.widget.TextView lineText;
	private final android.widget.TextView teacherListText;
	private final android.widget.TextView childNumText;
	/**
	 * Views exposed for direct use; executeBindings writes none of them.
	 */
	public final android.widget.TextView carLicensePlate;
	public final android.widget.TextView carMaxNum;
	public final android.widget.TextView carStartTime;
	public final android.widget.TextView carStatus;
	public final android.widget.TextView carTrace;
	public final android.widget.TextView childStatus;
	public final android.widget.TextView inCarNum;
	public final android.widget.TextView inTeacherList;
	public final android.widget.TextView seeLoc;
	public final View include;
	private SchoolBusStatusVM viewModel;
	private LifecycleOwner lifecycleOwner;
	/**
	 * The LiveData currently registered as local field 0, compared by identity in
	 * updateLiveDataRegistration.
	 */
	private LiveData<SchoolBusStatus> observedStatus;
	/**
	 * Routes LiveData changes into the binding path. onFieldChange marks bit 0x1, and a rebind is
	 * requested only when it reports a change.
	 */
	private final Observer<SchoolBusStatus> statusObserver = new Observer<SchoolBusStatus>() {
		@Override
		public void onChanged(SchoolBusStatus status) {
			if (onFieldChange(0, observedStatus, 0)) {
				requestRebind();
			}
		}
	};

	/**
	 * Bit meanings: 0x1 means the LiveData changed, 0x2 means the view model was set, and 0x4
	 * means invalidate all. 0x8 or 0x10 record whether the people count is null or not, and 0x20
	 * or 0x40 do the same for the child count; these four are set only in executeBindings' local
	 * copy. The initial -1 is replaced when the constructor calls invalidateAll.
	 */
	private long dirtyFlags = -1;

	static {
		sIncludes = null;
		sViewsWithIds = new android.util.SparseIntArray();
		sViewsWithIds.put(R.id.include, 7);
		sViewsWithIds.put(R.id.tv_car_status, 8);
		sViewsWithIds.put(R.id.tv_child_status, 9);
		sViewsWithIds.put(R.id.tv_car_license_plate, 10);
		sViewsWithIds.put(R.id.tv_car_start_time, 11);
		sViewsWithIds.put(R.id.tv_car_max_num, 12);
		sViewsWithIds.put(R.id.tv_car_trace, 13);
		sViewsWithIds.put(R.id.tv_in_teacher_list, 14);
		sViewsWithIds.put(R.id.tv_in_car_num, 15);
		sViewsWithIds.put(R.id.tv_see_loc, 16);
	}

	public SchoolBusStatusBinding(DataBindingComponent bindingComponent, View root) {
		// 1 is the number of locally observed fields: the status LiveData at id 0.
		super(bindingComponent, root, 1);
		// 17 slots, for ids 0 through 16.
		final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
		include = ((View) bindings[7]);
		rootLayout = ((android.widget.LinearLayout) bindings[0]);
		rootLayout.setTag(null);
		statusText = ((android.widget.TextView) bindings[1]);
		statusText.setTag(null);
		licenseText = ((android.widget.TextView) bindings[2]);
		licenseText.setTag(null);
		peopleNumText = ((android.widget.TextView) bindings[3]);
		peopleNumText.setTag(null);
		lineText = ((android.widget.TextView) bindings[4]);
		lineText.setTag(null);
		teacherListText = ((android.widget.TextView) bindings[5]);
		teacherListText.setTag(null);
		childNumText = ((android.widget.TextView) bindings[6]);
		childNumText.setTag(null);
		carLicensePlate = ((android.widget.TextView) bindings[10]);
		carMaxNum = ((android.widget.TextView) bindings[12]);
		carStartTime = ((android.widget.TextView) bindings[11]);
		carStatus = ((android.widget.TextView) bindings[8]);
		carTrace = ((android.widget.TextView) bindings[13]);
		childStatus = ((android.widget.TextView) bindings[9]);
		inCarNum = ((android.widget.TextView) bindings[15]);
		inTeacherList = ((android.widget.TextView) bindings[14]);
		seeLoc = ((android.widget.TextView) bindings[16]);
		setRootTag(root);
		// rebind dirty flags
		invalidateAll();
	}

	public void invalidateAll() {
		synchronized(this) {
				// Replaces any pending bits with 0x4 rather than adding to them. Because 0x4 falls
				// inside the 0x7 mask, every text is rebound.
				dirtyFlags = 0x4L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			// True from construction until the first executeBindings clears the flags.
			return dirtyFlags != 0;
		}
	}

	public SchoolBusStatusVM getViewModel() {
		return viewModel;
	}

	public void setViewModel(SchoolBusStatusVM viewModel) {
		this.viewModel = viewModel;
		synchronized(this) {
			dirtyFlags |= 0x2L;
		}
		// 1 is the same id that setVariable maps back to this setter.
		notifyPropertyChanged(1);
		super.requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// 1 is the id of the viewModel variable, as notified by setViewModel.
		if (variableId == 1) {
			setViewModel((SchoolBusStatusVM) variable);
			return true;
		}
		return false;
	}

	/**
	 * LiveData fields are observed while this owner is active.
	 */
	public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
		// If a LiveData is already held, it is moved to the new owner. Otherwise observation
		// begins at the next rebind, through updateLiveDataRegistration.
		this.lifecycleOwner = lifecycleOwner;
		if (observedStatus != null) {
			observedStatus.removeObserver(statusObserver);
			observedStatus.observe(lifecycleOwner, statusObserver);
		}
	}

	/**
	 * Returns false when the same LiveData instance is already held. Otherwise it drops the old
	 * observer and stores the new LiveData, which is observed only if an owner is set, so without
	 * an owner LiveData changes do not trigger rebinds.
	 */
	private boolean updateLiveDataRegistration(int localFieldId, LiveData<SchoolBusStatus> liveData) {
		if (liveData == observedStatus) {
			return false;
		}
		if (observedStatus != null) {
			observedStatus.removeObserver(statusObserver);
		}
		observedStatus = liveData;
		if (liveData != null && lifecycleOwner != null) {
			liveData.observe(lifecycleOwner, statusObserver);
		}
		return true;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0 :
				// Only field 0 exists; other ids report no change.
				return onChangeStatus((MutableLiveData<SchoolBusStatus>) object, fieldId);
		}
		return false;
	}
	private boolean onChangeStatus(MutableLiveData<SchoolBusStatus> statusData, int fieldId) {
		// statusObserver always passes fieldId 0.
		if (fieldId == 0) {
			synchronized(this) {
					dirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			// Flags are copied and cleared under the lock, so a change made during binding sets
			// fresh bits for the next pass instead of being lost.
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		MutableLiveData<SchoolBusStatus> statusData = null;
		SchoolBusStatus schoolBusStatus = null;
		SchoolBusStatus.Data statusDataData = null;
		String statusDataTeacher_list = null;
		String statusDataChild_numString = null;
		boolean statusDataChild_numJavaLangObjectNull = false;
		String statusDataLicense = null;
		String statusDataStatus = null;
		String statusDataPeople_num = null;
		boolean statusDataPeople_numJavaLangObjectNull = false;
		String statusDataLineString = null;

		String statusDataChild_numWithUnit = null;
		String statusDataPeople_numWithUnit = null;
		String statusDataChild_numJavaLangObjectAppCompatTextViewString = null;
		String statusDataPeople_numJavaLangObjectAppCompatTextViewString = null;

		SchoolBusStatusVM viewModel = this.viewModel;
		// Any of the three change bits means the whole chain from view model to Data is read
		// again. Each link is null-checked, so a null view model, LiveData, value or Data leaves
		// every field null.
		if ((dirtyFlags & 0x7L) != 0) {

				if (viewModel != null) {
					// read viewModel.statusData
					statusData = viewModel.getStatusData();
				}
				// Called even with null, so that a replaced or missing LiveData is no longer
				// observed.
				updateLiveDataRegistration(0, statusData);

				if (statusData != null) {
					// read statusData.getValue()
					schoolBusStatus = statusData.getValue();
				}

				if (schoolBusStatus != null) {
					// read statusData.getValue().getData()
					statusDataData = schoolBusStatus.getData();
				}

				if (statusDataData != null) {
					statusDataTeacher_list = statusDataData.getTeacher_list();
					statusDataLicense = statusDataData.getLicense();
					statusDataStatus = statusDataData.getStatus();
					statusDataChild_numString = statusDataData.getChild_num();
					statusDataLineString = statusDataData.getLine();
					statusDataPeople_num = statusDataData.getPeople_num();
				}

				// read statusData.getValue().getData().getChild_num() != null
				statusDataChild_numJavaLangObjectNull = (statusDataChild_numString) != (null);
				// read statusData.getValue().getData().getPeople_num() != null
				statusDataPeople_numJavaLangObjectNull = (statusDataPeople_num) != (null);
			// These branch bits go only into the local copy and select which suffixed strings get
			// built below.
			if ((dirtyFlags & 0x7L) != 0) {
				if (statusDataChild_numJavaLangObjectNull) {
						dirtyFlags |= 0x40L;
				} else {
						dirtyFlags |= 0x20L;
				}
			}
			if ((dirtyFlags & 0x7L) != 0) {
				if (statusDataPeople_numJavaLangObjectNull) {
						dirtyFlags |= 0x10L;
				} else {
						dirtyFlags |= 0x8L;
				}
			}
		}
		// Example: with a child count of "3" and a null people count, bits 0x40 and 0x8 are set,
		// so the child text becomes "3" plus the suffix and the people text is empty.
		if ((dirtyFlags & 0x40L) != 0) {
				statusDataChild_numWithUnit = statusDataChild_numString + "人";
		}
		if ((dirtyFlags & 0x10L) != 0) {
				statusDataPeople_numWithUnit = statusDataPeople_num + "人";
		}
		// The null check makes a missing count an empty string instead of the word null followed
		// by the suffix.
		if ((dirtyFlags & 0x7L) != 0) {
				// read ((statusData.getValue().getData().getPeople_num() != null) ? statusData.getValue().getData().getPeople_num() + "人" : "")
				statusDataPeople_numJavaLangObjectAppCompatTextViewString = ((statusDataPeople_numJavaLangObjectNull) ? (statusDataPeople_numWithUnit) : (""));
				// read ((statusData.getValue().getData().getChild_num() != null) ? statusData.getValue().getData().getChild_num() + "人" : "")
				statusDataChild_numJavaLangObjectAppCompatTextViewString = ((statusDataChild_numJavaLangObjectNull) ? (statusDataChild_numWithUnit) : (""));
		}
		// With a null Data, the other four texts are set to null, which clears them.
		if ((dirtyFlags & 0x7L) != 0) {
			android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, statusDataStatus);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.licenseText, statusDataLicense);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.peopleNumText, statusDataPeople_numJavaLangObjectAppCompatTextViewString);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.lineText, statusDataLineString);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.teacherListText, statusDataTeacher_list);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.childNumText, statusDataChild_numJavaLangObjectAppCompatTextViewString);
		}
	}
}
