/*
 * Represents a folder node in the device tree that holds sub-groups and devices in id-ordered
 * maps. getChildren flattens both maps into one list and on the way points every child's parent
 * back at this group, which is how parent links and group full names get set when the tree is
 * walked.
 */
package com.mivino.monitor.util;

import com.mivino.monitor.session.MonitorSession;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class Group implements CM_DeviceInterface, Comparable {
	private long groupId = -1;
	private Group parent;
	private String name = "";
	private String fullName;

	private boolean expanded = false;
	private Boolean selected = false;

	/**
	 * TreeMap keeps children in ascending id order, which getChildren preserves.
	 */
	private Map<Long, Group> subGroups = new TreeMap<Long, Group>();
	private Map<Long, Device> devices = new TreeMap<Long, Device>();

	private MonitorSession session = null;

	public boolean modified = false;

	public Group(long groupId, String name) {
		super();
		this.groupId = groupId;
		this.name = name;
		updateFullName();
	}

	/**
	 * Root constructor: id 1 and no parent, so the full name is just rootName.
	 */
	public Group(String rootName) {
		super();
		groupId = 1;
		this.name = rootName;
		updateFullName();
	}

	public Map<Long, Group> getSubGroups() {
		return subGroups;
	}

	public Map<Long, Device> getDevices() {
		return devices;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public DEVICE_NODE_TYPE getNodeType() {

		return DEVICE_NODE_TYPE.GROUP;
	}

	/**
	 * Returns a new list with all sub-groups first, then all devices; the child objects themselves
	 * are shared, and each is reparented to this group before being added.
	 */
	@Override
	public ArrayList<CM_DeviceInterface<?, ?>> getChildren() {
		ArrayList<CM_DeviceInterface<?, ?>> o = new ArrayList<CM_DeviceInterface<?, ?>>();
		for (Map.Entry<Long, Group> e : subGroups.entrySet()) {
			Group g = e.getValue();
			g.setParent(this);
			o.add(g);
		}
		for (Map.Entry<Long, Device> e : devices.entrySet()) {
			Device g = e.getValue();
			g.setParent(this);
			o.add(g);
		}
		return o;
	}

	@Override
	public Object getParentNode() {
		return getParent();
	}

	public Group getParent() {
		return parent;
	}

	public String getFullName() {
		return fullName;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setParent(Group parent) {
		// The parent must be set before updateFullName runs, since the full name is built from the
		// parent's current full name.
		this.parent = parent;
		updateFullName();
	}

	private void updateFullName() {
		if (getParent() == null) {
			this.fullName = name;
		} else {
			this.fullName = getParent().getFullName() + "/" + name;
		}
	}

	public String toString() {
		return name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void clearChildren() {
		if (subGroups != null) {
			subGroups.clear();
		}

		if (devices != null) {
			devices.clear();
		}

		expanded = false;
	}

	@Override
	public int compareTo(Object o) {

		return compareGroup((Group) o);
	}

	public int compareGroup(Group group) {
		return 0;
	}
}
