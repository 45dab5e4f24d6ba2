/*
 * Loads audit call rows from the Calls table into lists, keeps one process-wide cached list of
 * every call, and builds filtered lists for the call screens: viewable, planned, unplanned,
 * paused, sent and ready-to-send. The per-query helpers each run their SQL and return a fresh
 * list, while the viewable filters work over the cached list. The current call and the current
 * call list are held in static fields and are also saved to device storage. The current call is
 * saved as its ID through WelvaTiaProperties and the list as a serialized file, so both can be
 * restored after the process restarts.
 */
package com.welvatia.chepaudits.pojos;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class CallsList extends BaseDatasetList implements Serializable{
	public static final String SENT_TITLE = "Sent Audits";
	public static final String PAUSED_TITLE = "Paused Audits";
	public static final String COMPLETED_TITLE = "Completed Audits";
	private static final long serialVersionUID = 1L;
	/**
	 * Process-wide cache filled by getAllInstance; the key and identifier lookups and
	 * getViewableCalls all read from it.
	 */
	public static  CallsList allInstance = null;
	private static String callsActivityTitle;
	/**
	 * In-memory copy of the list last passed to setCurrentCallList; when null, getCurrentCallList
	 * reloads it from the serialized file.
	 */
	private static CallsList currentCallsList;
	/**
	 * When true, removeCompleted leaves the list unchanged.
	 */
	private boolean containsCompleted = false;
	
	public boolean isContainsCompleted() {
		return containsCompleted;
	}

	public void setContainsCompleted(boolean containsCompleted) {
		this.containsCompleted = containsCompleted;
	}
	
	public CallsList() throws Exception
	{
		super();
		exampleElement = new Calls();
	}

	public void populateList() throws Exception
	{
		selectAll();
	}

	public void selectAll() throws Exception
	{
		// Loads the target, project and user caches before any call row is built from the cursor.
		TargetsList.getAllInstance();
		ProjectsList.getAllInstance();
		UsersList.getAllInstance();
		String query = "select * from calls order by callID";
		Cursor rs = DBInterface.executeQuery(query);
		while (rs.moveToNext())
		{
			Calls next = new Calls();
			next.populateFromResultSet(rs);
			this.list.add(next);
		}
		DBInterface.closeResultSet(rs);
	}

	/**
	 * Runs any select on Calls and wraps each row in a new Calls inside a fresh list; the cached
	 * list is not touched.
	 */
	private static CallsList getCallsList(String stmt) throws Exception
	{
		CallsList callsList = new CallsList();
		Cursor rs = DBInterface.executeQuery(stmt);
		while (rs.moveToNext())
		{
			Calls call = new Calls();
			call.populateFromResultSet(rs);
			callsList.add(call);
			Logger.timingLog("Adding Call");
		}
		DBInterface.closeResultSet(rs);
		return callsList;
	}
	
	/**
	 * Keeps only the last row the query returns; with no rows the caller gets a blank Calls
	 * instead of null.
	 */
	private static Calls getCalls(String stmt) throws Exception
	{
		Calls next = new Calls();
		Cursor rs = DBInterface.executeQuery(stmt);
		while (rs.moveToNext())
		{
			next = new Calls();
			next.populateFromResultSet(rs);
		}
		DBInterface.closeResultSet(rs);
		return next;
	}

	/**
	 * Built from the database once per process; later rows are seen only when inserted, updated
	 * or deleted through BaseDB (Calls.update writes its own SQL, so it is not). The log file is
	 * reset on every call, not only the first.
	 */
	public static synchronized BaseList getAllInstance() throws Exception
	{
		if (allInstance == null)
		{
			allInstance = new CallsList();
			allInstance.selectAll();			
		}
		Logger.setLogFile(BaseWelvatiaActivity.getInstance());
		return allInstance;
	}

	/**
	 * Both lookups search only the cached list, so a row missing from the cache is not found even
	 * if it is in the table.
	 */
	public static Calls getFromIdentifier(String pidentifier) throws Exception
	{
		return (Calls)getAllInstance().getRow(pidentifier);
	}			

	public static Calls getFromKey(int pprimaryKey) throws Exception
	{
		return (Calls)getAllInstance().getRowFromKey(pprimaryKey);
	}			

	public static CallsList getCallsForProjects(Projects pproject) throws Exception
	{
		// The ID is joined straight into the SQL text; the same pattern is used for targets, users
		// and questionnaires below.
		String query = " select * from Calls  where  ProjectID = "+pproject.getProjectID(); 
		return getCallsList(query);
	}	

	public static CallsList getCallsForTargets(Targets ptarget) throws Exception
	{
		String query = " select * from Calls  where  TargetID = "+ptarget.getTargetID(); 
		return getCallsList(query);
	}	

	public static CallsList getCallsForUsers(Users puser) throws Exception
	{
		String query = " select * from Calls  where  UserID = "+puser.getUserID(); 
		return getCallsList(query);
	}	

	public static CallsList getCallsForQuestionnaires(Questionnaires pquestionnaire) throws Exception
	{
		String query = " select * from Calls  where  QuestionnaireID = "+pquestionnaire.getQuestionnaireID(); 
		return getCallsList(query);
	}	

	/**
	 * Groups by getGroup, with each call filed inside its group under its mobile grouping
	 * attribute; historic calls are skipped, and the groups are sorted before return.
	 */
	public CallsGroupList createGroupByTimeList()throws Exception
	{
		CallsGroupList groups = new CallsGroupList();
		
		SimpleDateFormat thissdf = new SimpleDateFormat("HH:mm:ss:SSS");
		for (int i = 0; i < list.size(); i++)
		{
			Calls thisCall = (Calls)list.get(i);
			
			if (thisCall.isHistoricCall())
				continue;
			
			CallsGroup thisGroup = groups.findGroup(thisCall.getGroup());
			if (thisGroup == null)
			{
				thisGroup = new CallsGroup();
				thisGroup.setGroupName(thisCall.getGroup());
				groups.add(thisGroup);
			}
			thisGroup.addCall(thisCall, thisCall.getMobileGroupingAttribute());
		}
		groups.sort();
		return groups;
	}

	
	/**
	 * Saves the ID first so that getCurrentCall can reload the call by key if the static field is
	 * later lost.
	 */
	public static void setCurrentCall(Calls pcall, Context context)
	{
		WelvaTiaProperties.setCurrentCallID(pcall.getCallID(), context);
		currentCall = pcall;
	}
	
	private static Calls currentCall = null;
	/**
	 * On a cold start, the saved ID is narrowed to int and looked up in the cached list.
	 */
	public static Calls getCurrentCall(Activity parent) throws Exception
	{
		if (currentCall == null)
		{
			long thisCallID = WelvaTiaProperties.getCurrentCallID(parent);
			currentCall = getFromKey((int)thisCallID);
		}
		return currentCall;
	}
	
	/**
	 * Same as createGroupByTimeList with the two keys swapped, and the result is returned
	 * unsorted.
	 */
	public CallsGroupList createGroupByGroupList()throws Exception
	{
		CallsGroupList groups = new CallsGroupList();

		
		for (int i = 0; i < list.size(); i++)
		{
			Calls thisCall = (Calls)list.get(i);
			if (thisCall.isHistoricCall())
				continue;
			
			if (groups.findGroup(thisCall.getMobileGroupingAttribute()) == null)
			{
				CallsGroup thisgroup = new CallsGroup();
				thisgroup.setGroupName(thisCall.getMobileGroupingAttribute());
				groups.add(thisgroup);
			}
			groups.findGroup(thisCall.getMobileGroupingAttribute()).addCall(thisCall, thisCall.getGroup());
		}
		return groups;
	}
	
	public String getCurrentCallsCount()
	{
		return new Integer(size()).toString();
	}
		
	public int getCompleteCallsCountInt()
	{
		int thisCompleteCalls = 0;
		for (int i=0;i<list.size();i++)
		{
			Calls thisCall = (Calls)list.get(i);
			if (thisCall.isCompleted())
				thisCompleteCalls++;
		}
		return thisCompleteCalls;
	}
	public String getCompleteCallsCount()
	{
		int thisCompleteCalls = getCompleteCallsCountInt();
		return new Integer(thisCompleteCalls).toString();
	}
		
	/**
	 * Completed calls as a whole percentage of all calls, rounded down, e.g. 2 of 3 gives 66.666…
	 * and returns "66"; on an empty list 0/0 is NaN and intValue gives "0".
	 */
	public String getPercentageComplete()
	{
		double thisCompleteCalls = getCompleteCallsCountInt();
		double thisTotalCalls = size();
		Double thisPercentage =  (thisCompleteCalls / thisTotalCalls) * 100;	
		int thisPercInt = thisPercentage.intValue();
		return new Integer(thisPercInt).toString();
	}
	
	/**
	 * Counts by the same isCompleted test as getCompleteCallsCountInt.
	 */
	public String getCompleteToUploadCount()
	{
		int thisCompleteToUpload = 0;
		for (int i=0;i<list.size();i++)
		{
			Calls thisCall = (Calls)list.get(i);
			if (thisCall.isCompleted())
				thisCompleteToUpload++;
		}
		return new Integer(thisCompleteToUpload).toString();
	}
	
	public CharSequence getChangedToUploadCount()
	{
		int thisChangedToUpload = 0;
		for (int i=0;i<list.size();i++)
		{
			Calls thisCall = (Calls)list.get(i);
			if (thisCall.isChangedOffline())
				thisChangedToUpload++;
		}
		return new Integer(thisChangedToUpload).toString();
	}
	
	/**
	 * Compares each call only with the one before it, so any change of project ID, e.g. 4, 4, 7,
	 * returns true at the first change; empty or one-call lists give false.
	 */
	public boolean hasMultipleProjects() throws Exception
	{
		Calls last = null;
		for (int i=0;i<size();i++)
		{
			Calls call = (Calls)getRow(i);
			if (last != null)
			{
				if (last.getProjectID() != call.getProjectID())
					return true;
			}
			last = call;
		}
		return false;
	}

	public static CallsList viewableCallsList;
	private static BaseDate viewableCreated;
	
	/**
	 * Rebuilds the static viewableCallsList on every call, replacing the previous one.
	 */
	public static CallsList getViewableCalls() throws Exception
	{
		viewableCallsList = new CallsList();
		Iterator iter = getAllInstance().iterator();
		while (iter.hasNext())
		{
			Calls call = (Calls)iter.next();
			BaseDate thisEarly = call.getEarliestDate().cloneIt();
			BaseDate thisLate = call.getLatestDate().cloneIt();
			// The window opens the project's coming-up margin in days before the earliest date and
			// closes one day after the latest date.
			thisEarly.add(Calendar.DAY_OF_YEAR, (int)(-1 * call.getProject().getComingUpMargin()));
			thisLate.add(Calendar.DAY_OF_YEAR, 1);
			BaseDate thisNow = new BaseDate();
			// Example: earliest 10th, latest 12th, margin 2 gives bounds 8th and 13th, so the call
			// shows from the 8th to the 12th inclusive, times ignored, provided it is not
			// completed, paused, sent or historic.
			if ((!call.isCompleted()) && (!call.isPaused()) && (!call.isSent()) && (!call.isHistoricCall()) && (thisEarly.isLessThanOrEqualsIgnoreTime(thisNow)) && (thisLate.isGreaterThanIgnoreTime(thisNow)))
			{
				viewableCallsList.add(call);
			}
		}
		return viewableCallsList;
	}
	
	/**
	 * Errors are logged, not thrown; if getCallsList fails, the empty list made just before it is
	 * returned.
	 */
	public static BaseList getNotCompletedCallsAlteredOffLine()
	{
		CallsList thisCalls = null;
		try
		{
			thisCalls = new CallsList();
			// The join with Answers keeps only calls that have answer rows, and each matching
			// answer row yields its own Calls entry.
			String query = "select * from Calls c,Answers a where status <> 3 and ChangedOffline = 0 and isHistoricCall = 0 and a.CallID = c.CallID";
			thisCalls = getCallsList(query);
		}
		catch (Exception e)
		{
			Logger.errorLog("Error checking uncompleted calls", e);
		}			

		return thisCalls;
	}
	
	public static CallsList getReadyToSendCalls() throws Exception
	{
		String query = "select * from Calls where status = 3 and ChangedOffline = 1 and IsHistoricCall = 0";
		return getCallsList(query);
	}
	
	public static CallsList getMappingCalls() throws Exception
	{
		return (CallsList)getAllInstance();
	}

	/**
	 * Keeps the list in memory and writes it to a file named CallsList in the app's files
	 * directory; write failures are only logged.
	 */
	public static void setCurrentCallList(CallsList pcallsList, Activity parent)
	{
		currentCallsList = pcallsList;
		try
		{
			File f = new File (parent.getFilesDir()+"/CallsList");			
			FileOutputStream fos = new FileOutputStream(f);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(pcallsList);
			os.close();
		}
		catch (Exception e)
		{
			Logger.errorLog("Exception Caught", e);
		}
	}

	/**
	 * Reads the file only when the static copy is null; if reading fails it returns null and tries
	 * again on the next call.
	 */
	public static CallsList getCurrentCallList(Activity parent)
	{
		if (currentCallsList == null)
		{
			try
			{
				File f = new File (parent.getFilesDir()+"/CallsList");
				FileInputStream fis = new FileInputStream(f);
				ObjectInputStream is = new ObjectInputStream(fis);
				currentCallsList = (CallsList)is.readObject();
				is.close();
			}
			catch (Exception e)
			{
				Logger.errorLog("Exception Caught", e);
			}
		}
		return currentCallsList;
	}
	
	/**
	 * Filters getViewableCalls, so it also rebuilds viewableCallsList; on failure it returns what
	 * it has gathered so far.
	 */
	public static CallsList getUnplannedCalls()
	{
		CallsList thisCalls = null;
		try
		{
			thisCalls = new CallsList();
			CallsList allCalls = getViewableCalls();
			for (int i=0;i<allCalls.size();i++)
			{
				Calls thisCall = (Calls)allCalls.getRow(i);
				if (!thisCall.isPlanned())
				{
					thisCalls.add(thisCall);
				}
			}
		}
		catch (Exception e)
		{
			Logger.errorLog("Error checking uncompleted calls", e);
		}			

		return thisCalls;
	}

	public void sort(Comparator comp)
	{
		Collections.sort(this.list, comp);
	}

	@Override
	public String getDeleteCriteria() {
		return " where status != 9 and status != 8";
	}

	private static final String CALLS_LIST_FILENAME = "CallsList";

	/**
	 * Planned counterpart of getUnplannedCalls, built from a fresh getViewableCalls pass.
	 */
	public static CallsList getViewablePlannedCalls() throws Exception {
		CallsList toReturn = new CallsList();
		Iterator iter = getViewableCalls().iterator();
		while (iter.hasNext())
		{
			Calls call = (Calls)iter.next();
			if (call.isPlanned())
				toReturn.add(call);
		}
		return toReturn;
	}
	
	/**
	 * Completed calls are gathered first and removed by ID afterwards, so that the list is not
	 * changed while its iterator is in use.
	 */
	public void removeCompleted() throws Exception 
	{
		ArrayList<Calls> toRemove = new ArrayList<Calls>();
		if (!containsCompleted )
		{
			Iterator iter = iterator();
			while (iter.hasNext())
			{
				Calls call = (Calls)iter.next();
				if (call.isCompleted())
					toRemove.add(call);
			} 
			Iterator iter2 = toRemove.iterator();
			while (iter2.hasNext())
			{
				Calls call = (Calls)iter2.next();
				removeFromList(call.getCallID());
			}
		}
	}

	/**
	 * Target identifiers of calls whose target has a good position, with no duplicates and kept in
	 * first-seen order.
	 */
	public ArrayList getGoodLocationTargetNames() throws Exception 
	{
		ArrayList toReturn = new ArrayList();
		Iterator iter = this.iterator();
		while (iter.hasNext())
		{
			Calls call = (Calls)iter.next();
			if (!( call.getTarget().goodPosition()))
				continue;
			if (toReturn.contains(call.getTargetIdent()))
				continue;
			toReturn.add(call.getTargetIdent());
		}
		return toReturn;
	}

	/**
	 * Stops at the first call whose project is in check-in mode.
	 */
	public boolean containsCheckinProject() throws Exception 
	{
		Iterator iter = this.iterator();
		while (iter.hasNext())
		{
			Calls call = (Calls)iter.next();
			if (call.getProject().isCheckInMode())
				return true;
		}
		return false;
	}
	
	public static CallsList getPausedAuditList(Activity activity) throws Exception {
		CallsList calls = null;
		try
		{
			calls = new CallsList();
			String query = "select * from Calls c where status == 8";
			calls = getCallsList(query);
		}
		catch (Exception e)
		{
			Logger.errorLog("Error checking uncompleted calls", e);
		}			
		//remove any paused calls over  3 months old
		Iterator iter = calls.iterator();
		// Cut-off is today minus three months; a call whose latest date falls before it is deleted
		// but still stays in the returned list.
		BaseDate limit = new BaseDate();
		limit.add(Calendar.MONTH, -3);
		while (iter.hasNext())
		{
			Calls thisCall = (Calls)iter.next();
			if (thisCall.getLatestDate().isLessThanIgnoreTime(limit))
			{
				thisCall.delete();
			}
		}
		return calls;
	}

	public static void setCallsActivityTitle(String ptitle)
	{
		callsActivityTitle = ptitle;
	}
	
	public static String getCallsActivityTitle()
	{
		return callsActivityTitle;
	}

	public static CallsList getSentCalls() throws Exception {
		CallsList calls = null;
		try
		{
			calls = new CallsList();
			String query = "select * from Calls c where status == 9";
			calls = getCallsList(query);
		}
		catch (Exception e)
		{
			Logger.errorLog("Error checking uncompleted calls", e);
		}			
		//remove any sent calls started over 7 days ago
		Iterator iter = calls.iterator();
		BaseDate limit = new BaseDate();
		// Cut-off is today minus seven days, tested against the actual start date; deleted calls
		// still stay in the returned list.
		limit.add(Calendar.DAY_OF_YEAR, -7);
		while (iter.hasNext())
		{
			Calls thisCall = (Calls)iter.next();
			if (thisCall.getActualStart().isLessThanIgnoreTime(limit))
			{
				thisCall.delete();
			}
		}
		return calls;
	}
}
