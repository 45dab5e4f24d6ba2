/*
 * A named node in a tree of calls. Each node holds its own calls in children, its child groups in
 * childGroups, or both. addCall creates a child group on demand and appends the call to it.
 * getAllCalls flattens the tree, and toString shows the name with that count. Groups are matched
 * and looked up by display name, where an empty name becomes the localised "No group" label.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;

import java.io.Serializable;

public class CallsGroup implements Serializable {

	private static final long serialVersionUID = 1L;
	String groupName;
	boolean top=false;
	/**
	 * Transient, so it is null after deserialization. getCallsGroupList recreates it as an empty
	 * list.
	 */
	transient CallsGroupList childGroups= new CallsGroupList();
	CallsList children= new CallsList();
	static final String NOGROUP = "No group";

	public CallsGroup() throws Exception {
	}

	public boolean isTop(){
		return top;
	}

	public void setTop(boolean top){
		this.top = top;
	}

	public String getGroupName(){
		// An empty name shows the localised "No group" label. A null name throws.
		return(groupName.length()==0?LocalisedLabelsList.getTextForLabel(NOGROUP):groupName);
	}

	public void setGroupName(String groupName){
		this.groupName = groupName;
	}

	public CallsGroupList getCallsGroupList(){
		if(childGroups==null){
			childGroups = new CallsGroupList();
		}
		return (this.childGroups);
	}

	public void addCallsGroup(CallsGroup callGroup){
		getCallsGroupList().add(callGroup);
	}

	public CallsList getCallsList(){
		return (this.children);
	}

	public void addToCallsList(Calls callItem) throws Exception{
		this.children.add(callItem);
	} 

	/**
	 * Compares display names, so two unnamed groups are equal. Any obj that is not a CallsGroup
	 * throws ClassCastException.
	 */
	public boolean equals(Object obj){
		CallsGroup thisGroup = (CallsGroup) obj;
		if(this.getGroupName().equals(thisGroup.getGroupName())){
			return true;
		}else{
			return false;
		}
	}

	public boolean equals(String thisName){
		if(this.getGroupName().equals(thisName)){
			return true;
		}else{
			return false;
		}
	}

	public CallsGroup contains(String thisName){
		// Normalises an empty name the way getGroupName does. This keeps the key equal to the one
		// CallsGroupList.add stored under getGroupName.
		thisName = (thisName.length() == 0 ? LocalisedLabelsList.getTextForLabel(NOGROUP) : thisName);
		return getCallsGroupList().findGroup(thisName);
	}

	/**
	 * With thisName "", the new group keeps "" but is stored and found under the "No group" label.
	 * A second call with "" therefore reuses that group.
	 */
	public void addCall(Calls callItem, String thisName) throws Exception{
		if(this.contains(thisName)==null){
			CallsGroup newGroup = new CallsGroup();
			newGroup.setGroupName(thisName);
			this.addCallsGroup(newGroup);
		}
		// The second lookup is needed because the first may have returned null before the group
		// was created.
		this.contains(thisName).addToCallsList(callItem);
	}

	public Object getGroup(int groupPosition){
		return getCallsGroupList().get(groupPosition);
	}

	public String toString(){
		String groupName=null;
		try{
			groupName = getGroupName() + " (" + size() + ")";
		}catch(Exception e){
			e.toString();
			Logger.errorLog("Exception Caught", e);
			throw new RuntimeException(e);
			
		}
		return (groupName);

	}

	private int size() throws Exception{
		return getAllCalls().size();

	}

	/**
	 * If this group has its own calls, only those are returned, as the live list, and child groups
	 * are ignored. Otherwise it collects calls from each child recursively into a new list.
	 */
	public CallsList getAllCalls() throws Exception{
		CallsList allCalls = new CallsList();
		if(children.size()>0){
			return getCallsList();
		}
		for(int i=0; i<getCallsGroupList().size(); i++){
			allCalls.addAll(getCallsGroupList().get(i).getAllCalls());
		}
		return allCalls;
	}

	public void sort(){
		getCallsGroupList().sort();
	}
}
