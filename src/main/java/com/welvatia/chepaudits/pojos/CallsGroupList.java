package com.welvatia.chepaudits.pojos;

import android.app.Activity;

import com.welvatia.chepaudits.language.LocalisedLabelsList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps CallsGroup entries in display order alongside a map from display name to group. A static
 * current group is also saved to a file in the activity's files directory by Java serialization.
 * add fills both structures and sorts the new group's children. sort applies NAME_ORDER, and
 * getGroupsAndSubGroups flattens groups with their direct children.
 */
public class CallsGroupList implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String GROUP_FILENAME = "currentGroup";
	private static CallsGroup currentGroup;
	Vector<CallsGroup> list = new Vector<CallsGroup>();
	/**
	 * Keyed by display name at add time. A second group with the same name replaces the map entry,
	 * but both stay in list.
	 */
	HashMap<String, CallsGroup> quickLookupMap = new HashMap<String, CallsGroup>();

	static final Comparator<CallsGroup> NAME_ORDER = new Comparator<CallsGroup>() {
		protected ArrayList<String> order = new ArrayList<String>();

		@Override
		public int compare(CallsGroup e1, CallsGroup e2) {
			// The order list is rebuilt on every compare, so the labels follow the current
			// language.
			order.clear();
			order.add(LocalisedLabelsList.getTextForLabel("Today"));
			order.add(LocalisedLabelsList.getTextForLabel("Tomorrow"));
			order.add(LocalisedLabelsList.getTextForLabel("Future"));
			order.add(LocalisedLabelsList.getTextForLabel("Late"));

			// If both names are in the list, they sort by position. For example, "Late" (3) comes
			// after "Today" (0). If either name is missing, plain string order is used, so "Late"
			// versus "Archive" puts "Archive" first.
			if (order.contains(e1.getGroupName()) && order.contains(e2.getGroupName())) {
				return Integer.valueOf(order.indexOf(e1.getGroupName())).compareTo(Integer.valueOf(order.indexOf(e2.getGroupName())));
			} else {
				return e1.getGroupName().compareTo(e2.getGroupName());
			}
		}
	};

	public void add(CallsGroup e) {
		this.list.add(e);
		// Sorts the new group's child groups before storing it.
		e.sort();
		this.quickLookupMap.put(e.getGroupName(), e);
	}

	public CallsGroup findGroup(String key) {
		return this.quickLookupMap.get(key);
	}

	public CallsGroup get(int groupPosition) {
		return this.list.get(groupPosition);
	}

	public int size() {
		return this.list.size();
	}

	/**
	 * Overwrites the file each time. childGroups is transient, so only the name, flag and direct
	 * calls are written.
	 */
	public static void setCurrentGroup(CallsGroup group, Activity activity) throws IOException {
		currentGroup = group;
		File file = new File(activity.getFilesDir() + "/" + GROUP_FILENAME);

		FileOutputStream fos = new FileOutputStream(file);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(group);
		oos.close();
	}

	public static CallsGroup getCurrentGroup(Activity activity) throws Exception {
		// Reads the file only while the static copy is null. After that, the in-memory group is
		// returned, and a missing file throws.
		if (currentGroup == null) {
			File file = new File(activity.getFilesDir() + "/" + GROUP_FILENAME);

			FileInputStream fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis);

			currentGroup = (CallsGroup) ois.readObject();
			fis.close();
		}
		return currentGroup;
	}

	/**
	 * Empties both the ordered list and quickLookupMap.
	 */
	public void clear() {
		this.list.clear();
		this.quickLookupMap.clear();
	}

	public void sort() {
		Collections.sort(this.list, NAME_ORDER);
	}

	public ArrayList getGroups() {
		ArrayList output = new ArrayList();

		for (CallsGroup item : this.list) {
			// Skips repeated display names, so each name appears once, in list order.
			if (!output.contains(item.getGroupName())) {
				output.add(item.getGroupName());
			}
		}

		return output;
	}

	/**
	 * Goes one level deep and sets top on the original groups, not copies. par.add sorts each
	 * group's children again and keys it by name.
	 */
	public CallsGroupList getGroupsAndSubGroups() {
		CallsGroupList par = new CallsGroupList();

		for (CallsGroup item : this.list) {
			item.setTop(true);
			par.add(item);
			if (item.getCallsGroupList().size() > 0) {
				for (CallsGroup child : item.getCallsGroupList().list) {
					child.setTop(false);
					par.add(child);
				}
			}
		}
		return par;
	}

	public Iterator iterator() {
		return this.list.iterator();
	}

}
