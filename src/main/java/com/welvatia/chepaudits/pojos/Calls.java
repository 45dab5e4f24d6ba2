/*
 * Models one audit call stored in the Calls table. It loads itself from a database cursor, writes
 * changes back with a hand-built SQL update, emits an XML fragment for sending, and supplies the
 * statements that create and index the table. Project, target, user and questionnaire are each
 * held as an ID plus a looked-up object, resolved through the shared all-instance lists when an ID
 * setter runs. The status code drives the display group, the read-only state and the status text
 * that is sent. checkComplete writes the start and duration answers, then marks the call completed
 * and saves it.
 */
package com.welvatia.chepaudits.pojos;

import android.app.Activity;
import android.database.Cursor;
import android.location.Location;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.BaseDateUKLocale;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.database.ValidationList;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.QuestionFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class Calls extends BaseDataset{

	private static final long serialVersionUID = 1L;

	/**
	 * Primary key. update uses it in its where clause and getXML emits it as CallID.
	 */
	long callID = 0;   //Primary
	/**
	 * Holds one of the STATUS_ codes. isCompleted, isPaused and isSent compare against them, and
	 * getGroup, getSendStrStatus and isReadonly are all driven through those tests.
	 */
	long status = 0;
	long deleted = 0;   //Boolean
	
	/**
	 * Codes stored in pausedScreen. update writes them to the PausedScreen column, but nothing in
	 * this class branches on them.
	 */
	public static final long PAUSED_SCREEN_SETUP = 1;
	public static final long PAUSED_SCREEN_MATGRAPHICS = 2;
	public static final long PAUSED_SCREEN_SUMMARY = 3;
	public static final long PAUSED_SCREEN_BATCHQUAL = 4;
	public static final long PAUSED_SCREEN_SIGNATURE = 5;

	/**
	 * Package-private, unlike the other status codes. setPaused writes it and isPaused tests it.
	 */
	static final long STATUS_PAUSED = 8;
	
	public static final long STATUS_COMPLETED = 3;
	public static final long STATUS_SENT = 9;
	public static final long STATUS_NOT_COMPLETED = 2;


	long pausedScreen = 0;
	/**
	 * projectID and project are kept together. getProjectID prefers the ID on the project object
	 * whenever one is present.
	 */
	long projectID = 0;
	Projects project;
	
	long targetID = 0;
	Targets target;
	
	long userID = 0;
	Users user;
	
	long questionnaireID = 0; 
	/**
	 * Marked transient, so Java serialization skips this field. If a serialized instance comes
	 * back with it null, getQuestionnaire reloads it from questionnaireID.
	 */
	transient Questionnaires questionnaire;
	
	long scheduleID = 0;
	double lat;
	double lng;
	/**
	 * These five strings are the only values isPositionSource recognises. getSendPositionSource
	 * renames three of them for sending, for example "Good" becomes "GPS".
	 */
	public static final String GPS = "Good";
	public static final String GPS_Failed = "Failed";
	public static final String GPS_Bad = "Bad";
	public static final String GPS_Off = "GPS_Off";
	public static final String GPS_Unavailable = "GPS_Unavailable";
	
	/**
	 * Starts empty, so isPositionSource is false and getXML leaves out the Position element until
	 * a source is set.
	 */
	String positionSource = "";
	long scheduleRecurrence = 0;
	/**
	 * Both bounds start as the null date. That makes the ordering check in setEarliestDate and
	 * setLatestDate pass for whichever of the two is assigned first.
	 */
	private BaseDate earliestDate = BaseDate.getNullDate();
	private BaseDate latestDate = BaseDate.getNullDate();
	BaseDate plannedStart = BaseDate.getNullDate();
	BaseDate actualStart = BaseDate.getNullDate();
	long plannedDuration = 0;
	long actualDuration = 0;
	BaseDate dateAcknowledged = BaseDate.getNullDate();
	BaseDatasetDate dateFirstSaved = BaseDatasetDate.getNullDate();
	BaseDatasetDate dateLastUpdated = BaseDatasetDate.getNullDate();
	BaseDatasetDate dateCreated = BaseDatasetDate.getNullDate();
	BaseDatasetDate dateLastModified = BaseDatasetDate.getNullDate();

	/**
	 * A null date here means "not yet". isCheckedIn and isCheckedOut test exactly that.
	 */
	BaseDatasetDate checkInTime = BaseDatasetDate.getNullDate();
	BaseDatasetDate checkOutTime = BaseDatasetDate.getNullDate();

	boolean checkInSent = false;
	boolean checkOutSent = false;

	/**
	 * These start at -1 rather than 0. checkOutLocationOk rejects only the exact pair 0.0, 0.0.
	 */
	double checkOutLng = -1;
	double checkOutLat = -1;

	long revision = 0;//NOT NULL
	String mobileGroupingAttribute = ""; //NOT NULL
	long changedOffline = 0; //NOT NULL 
	long isHistoricCall = 0; //NOT NULL (Boolean)
	
	/**
	 * Written by isValidForUploading and read through getValidationMessage. It is null when the
	 * last check passed or before any check has run.
	 */
	private String validationMessage;
	
	/**
	 * Start time of the current working session, kept apart from actualStart. setDuration measures
	 * a completed call's duration from it.
	 */
	private BaseDate thisTimeActualStart;

	/**
	 * answers is replaced on every getAnswers call. historicAnswersList is loaded once and then
	 * reused.
	 */
	private AnswersList answers;
	private AnswersList historicAnswersList;

	/**
	 * Filled on the first getProjectTarget call. It is not cleared when the project or target
	 * changes later.
	 */
	private ProjectTargets projectTarget;
	
	/**
	 * Sets the inherited tableName and primaryKey. It also creates empty related objects, so
	 * getters such as getTarget can call methods on them before any ID has been set.
	 */
	public Calls() throws Exception{
		super();
		tableName="Calls";
		primaryKey = "callID";
		project = new Projects();
		target = new Targets();
		user = new Users();
		questionnaire = new Questionnaires();
	}

	@Override
	public String getDatasetCallColumns() throws Exception {
		String[] column = new String[2];
		ArrayList<String[]> columns = new ArrayList<String[]>();
		column[0] = "revision";
		column[1] = "int";
		columns.add(column);		
		return createDatasetCallColumns( columns);
	}
	
/**
 * Branch order matters. Completed is tested first, so a completed call never lands in a date
 * group, whatever its planned start. After that come four date windows built from midnight
 * boundaries: Today is [today, tomorrow), Tomorrow is [tomorrow, dayAfterNext), Late is before
 * today, and Future is dayAfterNext or later. For example, if today is day D, a planned start at
 * D+1 09:00 is Tomorrow and one at D-1 23:00 is Late. Labels pass through LocalisedLabelsList, so
 * callers must compare against localised text.
 */
public String getGroup() throws Exception {
	if(isCompleted() && isChangedOffline()){
		return LocalisedLabelsList.getTextForLabel("Completed and ready to send");
	} else if (isCompleted()) {
	return LocalisedLabelsList.getTextForLabel("Completed");
	} else if (getPlannedStart().isNull()){
		return LocalisedLabelsList.getTextForLabel("Unplanned");
	} else if (getPlannedStart().isGreaterThanOrEquals(getToday()) && getPlannedStart().isLessThan(getTomorrow())){
		return LocalisedLabelsList.getTextForLabel("Today");
	} else if (getPlannedStart().isGreaterThanOrEquals(getTomorrow()) && getPlannedStart().isLessThan(getDayAfterNext())){
		return LocalisedLabelsList.getTextForLabel("Tomorrow");
	} else if (getPlannedStart().isLessThan(getToday()) ){
		return LocalisedLabelsList.getTextForLabel("Late");
	} else if (getPlannedStart().isGreaterThanOrEquals(getDayAfterNext()) ){
		return LocalisedLabelsList.getTextForLabel("Future");
	} 		
	return "xx";
}

	
	public static final String TOMORROW = "Tomorrow";
	/**
	 * today, tomorrow and dayAfterNext are static and computed on first use. They are then shared
	 * by every call, and getToday computes all three again once the day has passed midnight.
	 */
	private static BaseDate tomorrow;
	public static final String LATE = "Late";
	public static final String TODAY = "Today";
	private static BaseDate today;
	public static final String FUTURE = "Future";
	static final String UNPLANNED = "Unplanned";
	private static BaseDate dayAfterNext;
	
	/**
	 * Builds the boundary once from a fresh BaseDate moved forward one day and set to 00:00:00. It
	 * never checks for rollover itself; only getToday resets it.
	 */
	private BaseDate getTomorrow() throws Exception {
		if(tomorrow == null){
			tomorrow = new BaseDate();
			tomorrow.add(Calendar.DAY_OF_YEAR, 1);
			tomorrow.setTime("00:00:00");
		}
		return tomorrow;
	}
	
	/**
	 * Same construction as getTomorrow but two days ahead. It is static, whereas getTomorrow and
	 * getToday are instance methods over the same static fields.
	 */
	private static BaseDate getDayAfterNext() throws Exception {
		if(dayAfterNext == null){
			dayAfterNext = new BaseDate();
			dayAfterNext.add(Calendar.DAY_OF_YEAR, 2);
			dayAfterNext.setTime("00:00:00");
		}
		return dayAfterNext;
	}

	/**
	 * Rebuilds today when nothing is cached or when the current time has reached the cached
	 * tomorrow. It then nulls tomorrow and dayAfterNext so they are rebuilt from the new day. For
	 * example, with tomorrow cached as D+1 00:00 and the clock at D+1 00:05, today becomes D+1
	 * 00:00. The condition itself calls getTomorrow, which creates tomorrow first if it is
	 * missing.
	 */
	private BaseDate getToday() throws Exception {
		if(today == null || new BaseDate().isGreaterThanOrEquals(getTomorrow())){
			today = new BaseDate();
			today.setTime("00:00:00");
			tomorrow = null;
			dayAfterNext = null;
		}
		return today;
	}

	public boolean isChangedOffline() {
		// Only the value 1 counts as changed offline; 0 or any other number reads as false.
		return getChangedOffline()==1;
	}

	public boolean isCompleted() {
		return this.status == STATUS_COMPLETED;
	}

	public boolean isPaused() {
		return this.status == STATUS_PAUSED;
	}

	public void setCallID(long pcallID){
		callID = pcallID;
	}

	public long getCallID(){
		return callID;		
	}


	public String getStrCallID(){
		return Long.toString(callID);		
	}

	public void setStrCallID(String pcallID){
		// The string setters parse with Long.valueOf, so null or non-numeric text throws
		// NumberFormatException and leaves the field unchanged.
		callID = Long.valueOf(pcallID);		
	}

	public void setStatus(long pstatus){
		status = pstatus;
	}

	public long getStatus(){
		return status;		
	}


	public String getStrStatus(){
		return Long.toString(status);		
	}
	
	/**
	 * Only the completed status is sent as "Completed". Paused, sent, not-completed and any other
	 * code all go out as "Active".
	 */
	public String getSendStrStatus(){
		if (isCompleted()){
			return "Completed";
		}else{
			return "Active";
		}
	}

	public void setStrStatus(String pstatus){
		status = Long.valueOf(pstatus);		
	}

	public void setDeleted(long pdeleted){
		deleted = pdeleted;
	}

	public long getDeleted(){
		return deleted;		
	}


	public String getStrDeleted(){
		return Long.toString(deleted);		
	}

	public void setStrDeleted(String pdeleted){
		deleted = Long.valueOf(pdeleted);		
	}

	public void setPausedScreen(long ppausedScreen){
		pausedScreen = ppausedScreen;
	}

	public long getPausedScreen(){
		return pausedScreen;		
	}


	public String getStrPausedScreen(){
		return Long.toString(pausedScreen);		
	}

	public void setStrPausedScreen(String ppausedScreen){
		pausedScreen = Long.valueOf(ppausedScreen);		
	}

	/**
	 * A zero ID is ignored, leaving both project and projectID as they were. Any other value
	 * replaces the project with the row ProjectsList returns for that key.
	 */
	public void setProjectID(long pprojectID) throws Exception{
		if (pprojectID != 0) {
			project = (Projects) ProjectsList.getAllInstance().getRowFromKey(pprojectID);
			projectID = pprojectID;
		}

		
	}

	public void setProjectID(Long pprojectID) throws Exception{
		// Unboxes through intValue and delegates to the primitive overload, so a null argument
		// throws NullPointerException.
		setProjectID(pprojectID.intValue());		
	}

	public void setProjectIdent(String identifier) throws Exception {
		// Looks the project up by its identifier and copies the ID from the row found. Both fields
		// therefore end up describing the same row.
		project = (Projects) ProjectsList.getAllInstance().getRow(identifier);
		this.projectID = project.getProjectID();
		
	}

	public Projects getProject() throws Exception {
		// Only reloads when project is null. With projectID still 0, setProjectID does nothing and
		// null is returned.
		if (project == null){
			this.setProjectID(projectID);
		}
		
		return project;
	}

	public long getProjectID(){
		// The ID on the loaded project wins over the stored projectID. The field is only the
		// fallback when no object is held.
		if(project != null){
			return project.getProjectID();	
		} else {
			return this.projectID;
		}
	}

	public String getProjectIdent() throws Exception {
		if (project != null){
			return project.getIdentifier();
		}else{
			return "";
		}
	}



	public void setTargetID(long ptargetID) throws Exception{
		// A zero ID is ignored. Otherwise only the target object is replaced; getTargetID reads
		// the ID from that object rather than from targetID.
		if(ptargetID != 0 ){
			target = (Targets) TargetsList.getAllInstance().getRowFromKey(ptargetID);
		}
	}

	public void setTargetID(Long ptargetID) throws Exception{
		setTargetID(ptargetID.intValue());		
	}

	public void setTargetIdent(String identifier) throws Exception {
		this.target = (Targets) TargetsList.getAllInstance().getRow(identifier);
		targetID = target.getTargetID();
	}

	public Targets getTarget() throws Exception{
		// Reloads only when the held target is not yet created and targetID is non-zero. In this
		// class targetID is written only by setTargetIdent.
		if(!target.isCreated() && this.targetID != 0){
			target = TargetsList.getFromKey((int)this.targetID);
		}
		return target;
	}

	public long getTargetID(){
		// Returns 0 when no target object is held. It never falls back to the targetID field.
		if(target != null){
			return target.getTargetID();	
		} else{
			return 0;
		}
	}

	public String getTargetIdent() throws Exception {
		if (this.target != null){
			return target.getIdentifier();
		}else{
			return "";
		}
	}

	public void setUserID(long puserID) throws Exception {
		// A zero ID is ignored. Otherwise the user object and userID are both replaced.
		if (puserID != 0) {
			user = (Users) UsersList.getAllInstance().getRowFromKey(puserID);
			userID = puserID;
		}
	}

	public void setUserID(Long puserID) throws Exception{
		setUserID(puserID.intValue());		
	}

	public void setUserIdent(String identifier) throws Exception {
		user = (Users) UsersList.getAllInstance().getRow(identifier);
		userID = user.getUserID();   	
	}

	public Users getUser(){
		// Returns the held object as is. Unlike getProject it never reloads from the stored ID.
		return user;
	}

	public long getUserID(){
		return userID;		
	}

	public String getUserIdent(){
		if (user != null){
			return user.getIdentifier();
		}else{
			return "";
		}
			
	}

	public void setQuestionnaireID(long pquestionnaireID) throws Exception {
		
		// A non-zero ID is looked up first. If questionnaire is still null afterwards, because the
		// lookup found nothing or the ID was zero on a deserialized instance, the list's row 0 is
		// used instead. questionnaireID is always set to the argument, so the ID and the object
		// can then disagree.
		if (pquestionnaireID != 0) {
			questionnaire = (Questionnaires) QuestionnairesList.getAllInstance().getRowFromKey(pquestionnaireID);
		}
		
		if (questionnaire == null) {
			questionnaire = (Questionnaires) QuestionnairesList.getAllInstance().getRow(0);
		}
		
		this.questionnaireID = pquestionnaireID;

	}

	public void setQuestionnaireID(Long pquestionnaireID) throws Exception{
		setQuestionnaireID(pquestionnaireID.intValue());		
	}

	public void setQuestionnaireIdent(String identifier) throws Exception  {
		questionnaire = (Questionnaires) QuestionnairesList.getAllInstance().getRow(identifier);
		questionnaireID = questionnaire.getQuestionnaireID();   	
	}

	public Questionnaires getQuestionnaire() throws Exception{
		
		// Reload only happens when the field is null, which is the state the transient field is in
		// after deserialization.
		if(questionnaire == null){
			setQuestionnaireID(this.getQuestionnaireID());
		}
		
		return questionnaire;
	}

	public long getQuestionnaireID(){
		return questionnaireID;		
	}

	public String getQuestionnaireIdent() throws Exception{
		if (questionnaire != null){
			return questionnaire.getIdentifier();
		}else{
			return "";
		}
	}

	public void setScheduleID(long pscheduleID){
		scheduleID = pscheduleID;
	}

	public long getScheduleID(){
		return scheduleID;		
	}


	public String getStrScheduleID(){
		return Long.toString(scheduleID);		
	}

	public void setStrScheduleID(String pscheduleID){
		scheduleID = Long.valueOf(pscheduleID);		
	}

	public void setLng(double plng){
		lng = plng;
	}

	public double getLng(){
		return lng;		
	}

	public String getStrLng(){
		return Double.toString(lng);		
	}

	public void setStrLng(String plng){
		lng = Double.valueOf(plng);		
	}

	public void setPositionSource(String ppositionSource){
		positionSource = ppositionSource;
	}

	public String getPositionSource(){
		return positionSource;		
	}
	public String getSendPositionSource(){
		// Three stored values are renamed for sending: "Good" becomes "GPS", "Failed" becomes
		// "GPS_Failed" and "Bad" becomes "GPS_Bad". GPS_Off, GPS_Unavailable and any unrecognised
		// text pass through unchanged.
		if (getPositionSource().equals(GPS)){
			return "GPS";
		}else if (getPositionSource().equals(GPS_Failed)){
			return "GPS_Failed";
		}else if (getPositionSource().equals(GPS_Bad)){
			return "GPS_Bad";
		}else if (getPositionSource().equals(GPS_Off)){
			return "GPS_Off";
		}else if (getPositionSource().equals(GPS_Unavailable)){
			return "GPS_Unavailable";
		}else{
			return this.positionSource;
		}
		 	
	}


	public void setLat(double plat){
		lat = plat;
	}

	public double getLat(){
		return lat;		
	}


	public String getStrLat(){
		return Double.toString(lat);		
	}

	public void setStrLat(String plat){
		lat = Double.valueOf(plat);		
	}

	public void setScheduleRecurrence(long pscheduleRecurrence){
		scheduleRecurrence = pscheduleRecurrence;
	}

	public long getScheduleRecurrence(){
		return scheduleRecurrence;		
	}


	public String getStrScheduleRecurrence(){
		return Long.toString(scheduleRecurrence);		
	}

	public void setStrScheduleRecurrence(String pscheduleRecurrence){
		scheduleRecurrence = Long.valueOf(pscheduleRecurrence);		
	}

	public void setEarliestDate(BaseDate pearliestDate) throws Exception{
		// Rejects an earliest date later than a set latest date, comparing full date-times. With
		// latest at D 09:00, an earliest of D 15:00 throws. The message also prints the null
		// date's database form for comparison.
		if(this.latestDate != null && !this.latestDate.isNull() && pearliestDate.isGreaterThan(this.latestDate)){
			throw new Exception("Latest Date " + latestDate.getDatabaseDate() + " Cannot be Before Earliest Date " + pearliestDate.getDatabaseDate() + " null is " + BaseDate.getNullDate().getDatabaseDate());
		}
		earliestDate = pearliestDate;
	}

	public BaseDate getEarliestDate(){
		// Returns the result of cloneIt instead of the stored field. getPlannedStart and the other
		// date getters hand out the stored object itself.
		return earliestDate.cloneIt();		
	}
	public BaseDateUKLocale getEarliestDateUK(){
			// The UK-locale wrappers exist for getXML, which formats every date it sends through
			// them.
			return new BaseDateUKLocale(earliestDate.getDate());		
	}


	public String getStrEarliestDate() throws java.text.ParseException{
		return earliestDate.getDisplayDate();		
	}

	public void setStrEarliestDate(String pearliestDate) throws Exception{
		// Parses with the inherited getDate and then goes through setEarliestDate, so text input
		// is ordering-checked too.
		setEarliestDate(getDate( pearliestDate));		
	}

	public void setLatestDate(BaseDate platestDate) throws Exception{
		// Compares ignoring time, which matches the table's CHECK on date(latestdate). With
		// earliest at D 15:00, a latest of D 09:00 is accepted but D-1 is rejected. Because
		// populateFromResultSet sets earliest first, this is the check that runs when a row loads
		// into a fresh instance.
		if(this.earliestDate != null && !this.earliestDate.isNull() && this.earliestDate.isGreaterThanIgnoreTime(platestDate)){
			throw new Exception("Latest Date " + platestDate.getDatabaseDate() + "Cannot be Before Earliest Date " + this.earliestDate.getDatabaseDate());
		}
		latestDate = platestDate;
	}

	public BaseDate getLatestDate(){
		return latestDate.cloneIt();		
	}
	private BaseDateUKLocale getLatestDateUK(){
		return new BaseDateUKLocale(getLatestDate().getDate());		
}


	public String getStrLatestDate() throws java.text.ParseException{
		return latestDate.getDisplayDate();		
	}

	public void setStrLatestDate(String platestDate) throws Exception{
		setLatestDate(getDate( platestDate));		
	}

	public void setPlannedStart(BaseDate pplannedStart){
		plannedStart = pplannedStart;
	}

	public BaseDate getPlannedStart(){
		return plannedStart;		
	}
	private BaseDateUKLocale getPlannedStartUK(){
		return new BaseDateUKLocale(getPlannedStart().getDate());		
	}

	public String getStrPlannedStart() throws java.text.ParseException{
		// Returns the literal "Unplanned" here, whereas getGroup returns the localised label.
		if(plannedStart.isNull()){
			return "Unplanned";
		} else {
			return plannedStart.getDisplayDate();		
		}
	}
	
	public String getStrPlannedStartTime() throws java.text.ParseException{
		if(plannedStart.isNull()){
			return "Unplanned";
		} else {
			// A midnight time is treated as "no time given", so a date-only planned start shows an
			// empty time.
			if(plannedStart.getDisplayTime().equals("00:00")){
				return "";
			}
			return plannedStart.getDisplayTime();		
		}
	}

	public void setStrPlannedStart(String pplannedStart) throws Exception{
		// Unlike the earliest and latest setters, no ordering check is applied to the planned
		// start.
		plannedStart = getDate( pplannedStart);		
	}

	public void setActualStart(BaseDate pactualStart){
		// Also resets the session start, but only in memory. setThisTimeActualStart is the path
		// that persists it.
		thisTimeActualStart = pactualStart;
		actualStart = pactualStart;
	}

	public BaseDate getActualStart(){
		return actualStart;		
	}
	private BaseDateUKLocale getActualStartUK(){
		return new BaseDateUKLocale(getActualStart().getDate());		
}

	public String getStrActualStart() throws java.text.ParseException{
		return actualStart.getDisplayDate();		
	}

	public void setStrActualStart(String pactualStart) throws Exception{
		
		// Loading from text sets only actualStart. thisTimeActualStart stays untouched and is
		// later read from the stored properties.
		actualStart = getDate( pactualStart);		
	}
	
	public BaseDate getThisTimeActualStart(Activity context) {
		// Lazily reads the stored session start through WelvaTiaProperties, which needs the
		// activity context, and caches it in the field.
		if(this.thisTimeActualStart == null){
			thisTimeActualStart = WelvaTiaProperties.getTimeActualStart(context);
		}
		
		return thisTimeActualStart;
	}

	public void setThisTimeActualStart(BaseDate thisTimeActualStart, Activity context) {
		this.thisTimeActualStart = thisTimeActualStart;
		// Persisting alongside the field lets a later instance, whose field is still null, recover
		// the same session start through getThisTimeActualStart.
		WelvaTiaProperties.setTimeActualStart(thisTimeActualStart, context);

	}
	
	public void setPlannedDuration(long pplannedDuration){
		plannedDuration = pplannedDuration;
	}

	public long getPlannedDuration(){
		return plannedDuration;		
	}

	public String getStrPlannedDuration(){
		return Long.toString(plannedDuration);		
	}

	public void setStrPlannedDuration(String pplannedDuration){
		plannedDuration = Long.valueOf(pplannedDuration);		
	}

	public void setActualDuration(long pactualDuration){
		actualDuration = pactualDuration;
	}

	public long getActualDuration(){
		return actualDuration;		
	}

	public String getStrActualDuration(){
		return Long.toString(actualDuration);		
	}

	public void setStrActualDuration(String pactualDuration){
		actualDuration = Long.valueOf(pactualDuration);		
	}

	public void setDateAcknowledged(BaseDate pdateAcknowledged){
		dateAcknowledged = pdateAcknowledged;
	}

	public BaseDate getDateAcknowledged(){
		return dateAcknowledged;		
	}

	private BaseDateUKLocale getDateAcknowledgedUK(){
		return new BaseDateUKLocale(getDateAcknowledged().getDate());		
}

	public String getStrDateAcknowledged() throws java.text.ParseException{
		return dateAcknowledged.getDisplayDate();		
	}

	public void setStrDateAcknowledged(String pdateAcknowledged) throws Exception{
		// Builds a BaseDatasetDate directly rather than going through getDate. dateAcknowledged is
		// declared as BaseDate, which holds it as a subtype.
		this.dateAcknowledged = new BaseDatasetDate( pdateAcknowledged);		
	}
	
	public void setDateFirstSaved(BaseDatasetDate pdateFirstSaved){
		dateFirstSaved = pdateFirstSaved;
	}

	public BaseDate getDateFirstSaved(){
		return dateFirstSaved;		
	}
	private BaseDateUKLocale getDateFirstSavedUK(){
		return new BaseDateUKLocale(getDateFirstSaved().getDate());		
}


	public String getStrDateFirstSaved() throws java.text.ParseException{
		return dateFirstSaved.getDisplayDate();		
	}

	public void setStrDateFirstSaved(String pdateFirstSaved) throws Exception{
		dateFirstSaved = new BaseDatasetDate( pdateFirstSaved);		
	}

	public void setDateLastUpdated(BaseDatasetDate pdateLastUpdated){
		dateLastUpdated = pdateLastUpdated;
	}

	public BaseDatasetDate getDateLastUpdated(){
		return dateLastUpdated;		
	}
	private BaseDateUKLocale getDateLastUpdatedUK(){
		return new BaseDateUKLocale(getDateLastUpdated().getDate());		
}

	public String getStrDateLastUpdated() throws java.text.ParseException{
		return dateLastUpdated.getDisplayDate();		
	}

	public void setStrDateLastUpdated(String pdateLastUpdated) throws Exception{
		dateLastUpdated = new BaseDatasetDate( pdateLastUpdated);		
	}

	public void setDateCreated(BaseDatasetDate pdateCreated){
		dateCreated = pdateCreated;
	}

	public BaseDatasetDate getDateCreated(){
		return dateCreated;		
	}

	public String getStrDateCreated() throws java.text.ParseException{
		return dateCreated.getDisplayDate();		
	}

	public void setStrDateCreated(String pdateCreated) throws Exception{
		dateCreated = new BaseDatasetDate( pdateCreated);		
	}

	public void setDateLastModified(BaseDatasetDate pdateLastModified){
		dateLastModified = pdateLastModified;
	}

	public BaseDatasetDate getDateLastModified(){
		return dateLastModified;		
	}

	public String getStrDateLastModified() throws java.text.ParseException{
		return dateLastModified.getDisplayDate();		
	}

	public void setStrDateLastModified(String pdateLastModified) throws Exception{
		dateLastModified = new BaseDatasetDate( pdateLastModified);		
	}



 
	public void setStrTargetID(String ptargetID) throws Exception{
		setTargetID(Integer.parseInt(ptargetID ));		
	}

	public void setStrProjectID(String pprojectID) throws Exception{
		setProjectID(Integer.parseInt(pprojectID));		
	}

	public void setStrQuestionnaireID(String pquestionnaireID) throws Exception{
		setQuestionnaireID(Integer.parseInt(pquestionnaireID));		
	}

	public void setStrUserID(String puserID) throws Exception {
		setUserID(Integer.parseInt(puserID));		
	}

	public void setRevision(long prevision){
		revision = prevision;
	}

	public long getRevision(){
		return revision;		
	}

	public String getStrRevision(){
		return Long.toString(revision);		
	}

	public void setStrRevision(String prevision){
		revision= Long.valueOf(prevision);		
	}

	public void setMobileGroupingAttribute(String pmobileGroupingAttribute){
		mobileGroupingAttribute = pmobileGroupingAttribute;
	}

	public String getMobileGroupingAttribute(){
		// An empty attribute is reported as "No group". The stored field keeps the empty string,
		// which is what gets persisted.
		if( mobileGroupingAttribute.length() == 0){
			return "No group";
		}
		return mobileGroupingAttribute;		
	}
	public void setChangedOffline(long pchangedOffline){
		changedOffline = pchangedOffline;
	}

	public long getChangedOffline(){
		return changedOffline;		
	}

	public String getStrChangedOffline(){
		return Long.toString(changedOffline);		
	}

	public void setStrChangedOffline(String pchangedOffline){
		changedOffline= Long.valueOf(pchangedOffline);		
	}
	public void setIsHistoricCall(long pisHistoricCall){
		isHistoricCall = pisHistoricCall;
	}

	public long getIsHistoricCall(){
		return isHistoricCall;		
	}

	public String getStrIsHistoricCall(){
		return Long.toString(isHistoricCall);		
	}

	public void setStrIsHistoricCall(String pisHistoricCall){
		isHistoricCall= Long.valueOf(pisHistoricCall);		
	}
	

	@Override
	public void populateFromResultSet(Cursor rs) throws Exception {

		Logger.timingLog("START");
		this.setCallID(rs.getLong(rs.getColumnIndex("CallID")));
		this.setStatus(rs.getLong(rs.getColumnIndex("Status")));
		this.setDeleted(rs.getLong(rs.getColumnIndex("Deleted")));
		this.setPausedScreen(rs.getLong(rs.getColumnIndex("PausedScreen")));
		this.setProjectID(rs.getLong(rs.getColumnIndex("ProjectID")));
		this.setTargetID(rs.getLong(rs.getColumnIndex("TargetID")));
		this.setUserID(rs.getLong(rs.getColumnIndex("UserID")));
		Logger.timingLog("HERE");
		this.setQuestionnaireID(rs.getLong(rs.getColumnIndex("QuestionnaireID")));
		this.setScheduleID(rs.getLong(rs.getColumnIndex("ScheduleID")));
		this.setScheduleRecurrence(rs.getLong(rs.getColumnIndex("ScheduleRecurrence")));
		this.setStrEarliestDate(rs.getString(rs.getColumnIndex("EarliestDate")));
		this.setStrLatestDate(rs.getString(rs.getColumnIndex("LatestDate")));
		this.setStrPlannedStart(rs.getString(rs.getColumnIndex("PlannedStart")));
		this.setStrActualStart(rs.getString(rs.getColumnIndex("ActualStart")));
		this.setPlannedDuration(rs.getLong(rs.getColumnIndex("PlannedDuration")));
		Logger.timingLog("THERE");
		this.setActualDuration(rs.getLong(rs.getColumnIndex("ActualDuration")));
		this.setStrDateAcknowledged(rs.getString(rs.getColumnIndex("DateAcknowledged")));
		this.setStrDateFirstSaved(rs.getString(rs.getColumnIndex("DateFirstSaved")));
		this.setStrDateLastUpdated(rs.getString(rs.getColumnIndex("DateLastUpdated")));
		this.setStrDateCreated(rs.getString(rs.getColumnIndex("DateCreated")));
		this.setStrDateLastModified(rs.getString(rs.getColumnIndex("DateLastModified")));
		this.setRevision(rs.getLong(rs.getColumnIndex("Revision")));
		Logger.timingLog("And EVERYWHERE");
		this.setMobileGroupingAttribute(rs.getString(rs.getColumnIndex("MobileGroupingAttribute")));
		this.setChangedOffline(rs.getLong(rs.getColumnIndex("ChangedOffline")));
		this.setIsHistoricCall(rs.getLong(rs.getColumnIndex("IsHistoricCall")));
		this.setLng(rs.getDouble(rs.getColumnIndex("Lng")));
		this.setLat(rs.getDouble(rs.getColumnIndex("Lat")));
		this.setPositionSource(rs.getString(rs.getColumnIndex("PositionSource")));
		
		// If reading any of these columns throws IllegalStateException, the rest of the block is
		// skipped. Fields set before the failing read keep their new values, the remaining
		// check-in/out fields keep their old ones, and only an error is logged.
		try {
			this.setCheckOutLng(rs.getDouble(rs.getColumnIndex("CheckOutLng")));
			this.setCheckOutLat(rs.getDouble(rs.getColumnIndex("CheckOutLat")));
			this.setStrCheckInSent(rs.getString(rs.getColumnIndex("CheckInSent")));
			this.setStrCheckOutSent(rs.getString(rs.getColumnIndex("CheckOutSent")));
			this.setStrCheckOutTime(rs.getString(rs.getColumnIndex("CheckOutTime")));
			this.setStrCheckInTime(rs.getString(rs.getColumnIndex("CheckInTime")));
			
		} catch (IllegalStateException e) {
			Logger.errorLog("Error setting call - probably due to new version and incorrect DB", null);	
		}

		Logger.timingLog("DONE");

	}

	private void setStrCheckOutTime(String string) {
		// Null or empty text becomes the null date, so isCheckedOut reports false. A parse failure
		// is logged and leaves checkOutTime unchanged.
		try {
			if(string != null && !"".equals(string)){
				setCheckOutTime(new BaseDatasetDate(string));
			} else {
				setCheckOutTime(BaseDatasetDate.getNullDate());
			}
		} catch (Exception e) {
			Logger.errorLog("set checkout date failed ", e);	
		}
	}

	private void setStrCheckInTime(String string) {
		// Same handling for the check-in time: empty becomes the null date, and a parse failure
		// leaves the old value.
		try {
			if(string != null && !"".equals(string)){
				setCheckInTime(new BaseDatasetDate(string));
			} else {
				setCheckInTime(BaseDatasetDate.getNullDate());
			}
		} catch (Exception e) {
			Logger.errorLog("set checkout date failed ", e);	
		}
	}

	private void setStrCheckInSent(String string) {
		// Boolean.parseBoolean gives true only for "true" in any case, and false for null or
		// anything else. This matches the 'true'/'false' text that update writes.
		setCheckInSent(Boolean.parseBoolean(string));
	}
	
	private void setStrCheckOutSent(String checkOutSent) {
		setCheckOutSent(Boolean.parseBoolean(checkOutSent));
	}

	/**
	 * Finds the "Audit Duration" form and narrows the current questionnaire's form questions to
	 * that form. It then builds each question, writes the start and duration answers, marks the
	 * call completed and saves it. setDuration runs before setCompleted, so setDuration still sees
	 * the pre-completion status. For a call not yet completed, that means its else branch runs and
	 * dateFirstSaved is set.
	 */
	public void checkComplete(Activity context) throws Exception{
		Forms durationForm = FormsList.getFromIdentifier("Audit Duration");
		
		CallsList.getCurrentCall(context); 
		Logger.timingLog("Starting try block");
		Questionnaires currentQuestionnaire = QuestionnairesList.getCurrentQuestionnaire(context);
		FormQuestionsList formQuestionsForQuestionnaire = currentQuestionnaire.getFormQuestionsForQuestionnaire();
		FormQuestionsList formQuestionsList = formQuestionsForQuestionnaire.getFormQuestionsForForms(durationForm);
		Iterator itr = formQuestionsList.iterator();
		Logger.timingLog("Starting Iteration");
		// Building each question registers it with the factory so the existing duration/start/end questions can be found below
		while (itr.hasNext()){
			FormQuestions formQuest = (FormQuestions) itr.next();
			Questions question = formQuest.getQuestion();
			Logger.timingLog("next");
			QuestionFactory.getAndroidQuestion(question , durationForm);
		}
		
		// These getters return questions the loop above has just built through QuestionFactory.
		// Calling them without the loop would not pick up this form's questions.
		BaseAndroidQuestion durationquestion = QuestionFactory.getExistingDurationAndroidQuestion();
		BaseAndroidQuestion startquestion = QuestionFactory.getExistingStartTimeQuestion();
		BaseAndroidQuestion endquestion = QuestionFactory.getExistingEndTimeQuestion();
		setDuration(context,durationquestion, startquestion, endquestion , false);
		setCompleted();
		update();

	}

	/**
	 * Always writes actualStart into the start question. A completed call with no end question
	 * measures minutes from this session's start; every other case measures from actualStart and,
	 * if not completed, stamps dateFirstSaved. A difference of 0 is not written by createAnswer,
	 * so an existing duration answer keeps its previous number. dateLastUpdated and
	 * dateLastModified are set to now in every case.
	 */
	public void setDuration(Activity context, BaseAndroidQuestion durationquestion,
			BaseAndroidQuestion startquestion, BaseAndroidQuestion endquestion, boolean checkout ) throws Exception{
		
		
		BaseDatasetDate now = new BaseDatasetDate();
		createAnswer(startquestion, 0, this.getActualStart());
		if(this.isCompleted() && endquestion == null){
			long durationOfThisTime = now.getDifferenceInMinutes(getThisTimeActualStart(context));
			this.setActualDuration(durationOfThisTime);
			createAnswer(durationquestion, durationOfThisTime, null);
		} else {
			long duration = now.getDifferenceInMinutes(this.getActualStart());
			this.setActualDuration(duration);
			createAnswer(durationquestion, duration, null);
			if( !isCompleted()){
				this.setDateFirstSaved(now);
			}
		}
		this.setDateLastUpdated(now);
		this.setDateLastModified(now);
		
	}

	/**
	 * Reuses the first existing answer for the question or creates a new one. A duration of 0 or
	 * less and a null date are each skipped, which is how the start and duration questions share
	 * this method. The answer is updated if it already exists in storage and inserted otherwise,
	 * then handed back to the question as already answered.
	 */
	private void createAnswer(BaseAndroidQuestion question , long duration, BaseDate dateTimeAnswerValue) throws Exception{
		AnswersList prevAnswers = new AnswersList();
		question.getAnswer(prevAnswers);
		Answers durationAnswer = null;
		durationAnswer = (Answers) prevAnswers.getRow(0);
		if( durationAnswer == null){							
    		durationAnswer  = question.getNewAnswer(); 
    		prevAnswers.add(durationAnswer);
		}
		if( duration > 0){
			durationAnswer.setNumericAnswer(duration);
		}
		if( dateTimeAnswerValue != null){
			durationAnswer.setDateTimeAnswer(dateTimeAnswerValue);
		}
		if(durationAnswer.isCreated()){
			durationAnswer.update();
		}else{
			durationAnswer.insert();
		}
		question.setAlreadyAnswered(prevAnswers);
	}

	/**
	 * Setting changedOffline to 1 is what makes getGroup report "Completed and ready to send".
	 * Nothing is saved here; checkComplete calls update afterwards.
	 */
	private void setCompleted() {
		this.setStatus(STATUS_COMPLETED);
		this.setChangedOffline(1);
		BaseDatasetDate now = new BaseDatasetDate();
		this.setDateLastUpdated(now);
		this.setDateLastModified(now);
	}

	@Override
	public String getXML() throws Exception{
		String xml = "<CallID>"+getCallID()+"</CallID><Status>"+getSendStrStatus()+"</Status><ProjectID>"+getProjectID()+
				"</ProjectID><TargetID>"+getTargetID()+"</TargetID><UserID><IntegerAsString>"+getUserID()+"</IntegerAsString></UserID>";
		// Position is emitted only for one of the five recognised sources. LatLng inside it is
		// added only when isGoodPosition also holds.
		if(this.isPositionSource()){ 
			xml += "<Position><Source>"+this.getSendPositionSource()+"</Source>";
			if(this.isGoodPosition()){
				xml += "<LatLng><Latitude>"+getLat()+"</Latitude><Longitude>"+getLng()+"</Longitude></LatLng>"; 
			}
			xml += "</Position>";
		}
		xml += "<QuestionnaireID>"+this.getQuestionnaireID()+"</QuestionnaireID><EarliestDate><DateTimeAsString>" + getEarliestDateUK().getDDMMMYYYYDashesFormat()+
			"</DateTimeAsString></EarliestDate><LatestDate><DateTimeAsString>"+getLatestDateUK().getDDMMMYYYYDashesFormat()+
			"</DateTimeAsString></LatestDate><ActualStart><DateTimeAsString>" + getActualStartUK().getDDMMMYYYYHHMMSSDashesFormat()+
			"</DateTimeAsString></ActualStart><ActualDuration><IntegerAsString>" +getActualDuration()+"</IntegerAsString></ActualDuration>";
		
		// PlannedStart is omitted entirely for an unplanned call rather than being sent as a null
		// date.
		if(!plannedStart.isNull()){
			xml += "<PlannedStart><DateTimeAsString>" + getPlannedStartUK().getDDMMMYYYYHHMMSSDashesFormat()+
			"</DateTimeAsString></PlannedStart>";			
		}
		return xml;
	}

	private boolean isGoodPosition() {
		// True for any non-empty source other than "Bad"; the test for "Good" is already covered
		// by the second clause. Within getXML that means Good, Failed, Off and Unavailable include
		// coordinates, while Bad does not.
		return (this.getPositionSource()!= null && this.getPositionSource().length() > 0 && (this.getPositionSource().equals(GPS) || !this.getPositionSource().equals(GPS_Bad)));
	}

	public boolean isHistoricCall() {
		return this.getIsHistoricCall() == 1;
	}

	public AttributesList getAttributeSchema() throws Exception {
		// Fetches the attribute set registered for the call object type and this call's ID.
		return AttributeSchemasList.getAttributesForObject(AttributeSchemas.OBJECT_TYPE_CALL, this.getCallID());
	}

	public AnswersList getAnswers() throws Exception {
		// Reloads on every call, replacing any list given to setAnswers. getRegionAnswer,
		// getBatchQualityAnswer and isValidForUploading each trigger a fresh load.
		this.answers = AnswersList.getAnswersForCalls(this);
		return answers;
	}

	public void setAnswers(AnswersList panswers) {
		this.answers = panswers;
	}

	public ProjectTargets getProjectTarget() throws Exception {
		// The result is cached after the first lookup. getProject and getTarget may themselves
		// reload their objects on the way.
		if(projectTarget == null){
			projectTarget = ProjectTargetsList.getProjectTargetsForProjectsTargets(getProject(),getTarget());
		}
		return projectTarget;
	}

	public AnswersList getHistoricAnswers() throws Exception{
		// Loaded once and never cleared in this class, so later changes to historic answers are
		// not seen by this instance.
		if(historicAnswersList  == null){
			historicAnswersList = AnswersList.getAllHistoricAnswers(this);
		}
		return historicAnswersList ;
	}

	public AnswersList getHistoricAnswer(Questions pquestion, Items item) throws Exception {
		// Called for its side effect of filling historicAnswersList, which the loop below reads.
		this.getHistoricAnswers();
		AnswersList returnList = new AnswersList();
		Iterator itr = historicAnswersList.iterator();
		while (itr.hasNext()){
			Answers answer = (Answers) itr.next();
			// A null item matches answers for every item of the question. A non-null item must
			// also match the answer's item ID.
			if((answer.getQuestionID() == pquestion.getQuestionID()) && ((item != null && answer.getItemID() == item.getItemID()) || item == null)){
				returnList.add(answer);
			}
		}
		return returnList;
	}

	public boolean isPlanned() throws Exception {
		// Because getGroup tests Completed first, a completed call with no planned start still
		// counts as planned.
		return !getGroup().equals(LocalisedLabelsList.getTextForLabel("Unplanned"));

	}

	public int getDistanceFromTarget() throws Exception {
		// 0.0, 0.0 is treated as "no position" and gives -1. Otherwise Location.distanceTo gives
		// metres as a float, truncated toward zero, so 152.7 m becomes 152.
		if(lat== 0.0 && lng == 0.0){
			return -1;
		}else{
			return Float.valueOf(getLocation().distanceTo(getTarget().getLocation())).intValue();
		}
	}

	public Location getLocation() {
		// The provider string only labels the Location object; it is not used in the distance
		// calculation.
		Location location = new Location("Call Location");
		location.setLatitude(this.getLat());
		location.setLongitude(this.getLng());
		return location;
	}

	public boolean isPositionSource() {
		// Exact, case-sensitive match against the five GPS constants. Any other text, including
		// the empty default, gives false.
		return (this.getPositionSource().equals(GPS) ||
			this.getPositionSource().equals(GPS_Bad) ||
			this.getPositionSource().equals(GPS_Failed) ||
			this.getPositionSource().equals(GPS_Off) ||
			this.getPositionSource().equals(GPS_Unavailable)); 
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// For example it's becomes it''s, which SQL reads back as the original single quote.
		return value.replace("'", "''");
	}
	
	@Override
	public void update() throws Exception {
		String updateStatement = "update Calls set" +
		" Status = " + getStatus() + "," +
		" PlannedStart = '" + getPlannedStart().getDatabaseDateTime() + "'," +
		" ActualStart = '" + getActualStart().getDatabaseDateTime() + "'," +
		" ActualDuration = " + getActualDuration() + "," +
		" DateFirstSaved = '" + getDateFirstSaved().getDatabaseDateTime() +"'," +
		" DateLastUpdated = '" + getDateLastUpdated().getDatabaseDateTime() +"'," +
		" DateLastModified = '" + getDateLastModified().getDatabaseDateTime() +"'," +
		" ChangedOffline = " + getChangedOffline() +"," +
		" PausedScreen = " + getPausedScreen() + "," +
		" Lng = " + this.getStrLng() + "," +
		" Lat = " + this.getStrLat() + "," +
		" CheckOutLng = " + this.getStrCheckOutLng() + "," +
		" CheckOutLat = " + this.getStrCheckOutLat() + "," +
		" CheckOutTime = '" + getCheckOutTime().getDatabaseDateTime() + "'," +
		" CheckInTime = '" + getCheckInTime().getDatabaseDateTime() + "'," +
		" CheckInSent = '" + isCheckInSent() + "'," +
		" CheckOutSent = '" + isCheckOutSent() + "'," +
		" PositionSource = '" + escapeSql(this.getPositionSource()) + "'" +
		" where CallID = " + getCallID();
		try {
			DBInterface.executeUpdate(updateStatement);
		} catch (Exception e) {
			Logger.errorLog("Exception Caught", e);
			// Fallback without the check-in/check-out columns
			updateStatement = "update Calls set" +
			" Status = " + getStatus() + "," +
			" PlannedStart = '" + getPlannedStart().getDatabaseDateTime() + "'," +
			" ActualStart = '" + getActualStart().getDatabaseDateTime() + "'," +
			" ActualDuration = " + getActualDuration() + "," +
			" DateFirstSaved = '" + getDateFirstSaved().getDatabaseDateTime() +"'," +
			" DateLastUpdated = '" + getDateLastUpdated().getDatabaseDateTime() +"'," +
			" DateLastModified = '" + getDateLastModified().getDatabaseDateTime() +"'," +
			" ChangedOffline = " + getChangedOffline() +"," +
			" Lng = " + this.getStrLng() + "," +
			" Lat = " + this.getStrLat() + "," +
			" PositionSource = '" + escapeSql(this.getPositionSource()) + "'" +
			" where CallID = " + getCallID();
			// A failure of this second attempt is not caught and propagates to the caller.
			DBInterface.executeUpdate(updateStatement);
		}
	}
	
	public String getStrCheckOutLng(){
		return Double.toString(checkOutLng);		
	}

	public String getStrCheckOutLat(){
		return Double.toString(checkOutLat);		
	}
	public BaseDatasetDate getCheckInTime() {
		return checkInTime;
	}

	public void setCheckInTime(BaseDatasetDate checkInTime) {
		this.checkInTime = checkInTime;
	}

	public BaseDatasetDate getCheckOutTime() {
		return checkOutTime;
	}

	public void setCheckOutTime(BaseDatasetDate checkOutTime) {
		this.checkOutTime = checkOutTime;
	}

	public boolean isCheckInSent() {
		return checkInSent;
	}

	public void setCheckInSent(boolean checkInSent) {
		this.checkInSent = checkInSent;
	}

	public boolean isCheckOutSent() {
		return checkOutSent;
	}

	public void setCheckOutSent(boolean checkOutSent) {
		this.checkOutSent = checkOutSent;
	}

	public double getCheckOutLng() {
		return checkOutLng;
	}

	public void setCheckOutLng(double checkOutLng) {
		this.checkOutLng = checkOutLng;
	}

	public double getCheckOutLat() {
		return checkOutLat;
	}

	public void setCheckOutLat(double checkOutLat) {
		this.checkOutLat = checkOutLat;
	}

	public boolean isCheckedIn() throws java.text.ParseException {
		
		// A call counts as checked in exactly when checkInTime is not the null date.
		return !(getCheckInTime().isNull());
	}
	
	public boolean isCheckedOut() throws java.text.ParseException {
		
		return !(getCheckOutTime().isNull());
	}

	public boolean checkOutLocationOk() {
		// Only the exact pair 0.0, 0.0 is rejected, so the initial -1, -1 passes.
		return !(getCheckOutLat()== 0.0 && getCheckOutLng() == 0.0);
	}

	public boolean checkInLocationOk(){
		// Uses the call's main lat and lng, which serve as the check-in position.
		return !(getLat()== 0.0 && getLng() == 0.0);	
	} 
	
	public String getRegionAnswer() throws Exception {
		// Returns the best text of the first answer whose question is a region question, or an
		// empty string when there is none.
		Iterator itr = this.getAnswers().iterator();
		while (itr.hasNext()){
			Answers ans = (Answers)itr.next();
			if(ans.getQuestion().isRegion()){
				return ans.getBestTextAnswer();
			}
		}
		return "";
	}
	
	public Answers getBatchQualityAnswer() throws Exception {
		// Returns the first batch-quality answer found, or null when there is none.
		Iterator itr = this.getAnswers().iterator();
		while (itr.hasNext()){
			Answers ans = (Answers)itr.next();
			if(ans.getQuestion().isBatchQuality()){
				return ans;
			}
		}
		return null;
	}

	public void setPaused() {
		// Only changes status; pausedScreen is not set and nothing is saved until update runs.
		setStatus(STATUS_PAUSED);
	}
	
	private boolean readonly;

	public void setReadonly(boolean b) {
		readonly = b;
	}

	public boolean isReadonly(){
		// A sent call is always read-only, whatever setReadonly was given.
		if(isSent()){
			return true;
		}
		return readonly;
	}

	public boolean isSent() {
		return status == STATUS_SENT;
	}
	
	public void setSent(){
		// Writes the field directly and does not save; the change persists only through update.
		status = STATUS_SENT;
	}
	
	/**
	 * Every validateX method in this class returns true and leaves the ValidationList untouched.
	 * Their comments record the matching column definitions from getCreateStatement.
	 */
	public boolean validateCallID(ValidationList validations) {
		//CallID int NOT NULL unique
		return true;
	}
	public boolean validateStatus(ValidationList validations) {
		//Status int
		return true;
	}
	public boolean validateDeleted(ValidationList validations) {
		return true;
	}
	public boolean validatePausedScreen(ValidationList validations) {
		return true;
	}
	public boolean validateProjectID(ValidationList validations) {
		//ProjectID int NOT NULL
		return true;
	}
	public boolean validateTargetID(ValidationList validations) {
		//TargetID int NOT NULL
		return true;
	}
	public boolean validateUserID(ValidationList validations) {
		//UserID int
		return true;
	}
	public boolean validateQuestionnaireID(ValidationList validations) {
		//QuestionnaireID int NOT NULL
		return true;
	}
	public boolean validateLat(ValidationList validations) {
		//Lat int
		return true;
	}
	public boolean validateLng(ValidationList validations) {
		//Lng int
		return true;
	}
	public boolean validatePositionSource(ValidationList validations) {
		return true;
	}
	public boolean validateScheduleID(ValidationList validations) {
		//ScheduleID int
		return true;
	}
	public boolean validateScheduleRecurrence(ValidationList validations) {
		//ScheduleRecurrence int
		return true;
	}
	public boolean validateEarliestDate(ValidationList validations) {
		//EarliestDate datetime NOT NULL
		return true;
	}
	public boolean validateLatestDate(ValidationList validations) {
		//LatestDate datetime NOT NULL
		return true;
	}
	public boolean validatePlannedStart(ValidationList validations) {
		//PlannedStart datetime
		return true;
	}
	public boolean validateActualStart(ValidationList validations) {
		//ActualStart datetime
		return true;
	}
	public boolean validatePlannedDuration(ValidationList validations) {
		//PlannedDuration int
		return true;
	}
	public boolean validateActualDuration(ValidationList validations) {
		//ActualDuration int
		return true;
	}
	public boolean validateDateAcknowledged(ValidationList validations) {
		//DateAcknowledged datetime
		return true;
	}
	public boolean validateDateFirstSaved(ValidationList validations) {
		//DateFirstSaved datetime
		return true;
	}
	public boolean validateDateLastUpdated(ValidationList validations) {
		//DateLastUpdated datetime
		return true;
	}
	public boolean validateDateCreated(ValidationList validations) {
		//DateCreated datetime NOT NULL
		return true;
	}
	public boolean validateDateLastModified(ValidationList validations) {
		//DateLastModified datetime NOT NULL
		return true;
	}
	public boolean validateRevision(ValidationList validations) {
		//Revision int NOT NULL
		return true;
	}
	public boolean validateMobileGroupingAttribute(ValidationList validations) {
		return true;
	}
	public boolean validateChangedOffline(ValidationList validations) {
		//ChangedOffline int NOT NULL
		return true;
	}
	public boolean validateIsHistoricCall(ValidationList validations) {
		//IsHistoricCall int NOT NULL
		return true;
	}

	
	
	public boolean isValidForUploading() throws Exception{
		// Passes when at least one sample-size answer is above zero. For example, answers of 0 and
		// 5 pass, while only zeros or no sample-size answer at all fail and set a message naming
		// the call ID. A pass clears the message.
		boolean validSampleSize = false;
		Iterator itr = getAnswers().iterator();
		while (itr.hasNext()){
			Answers answer = (Answers) itr.next();
			if(answer.getQuestion().isSampleSize() ){
				if(answer.getNumericAnswer() > 0){
					validSampleSize = true;
				}
			}
		}
		if(!validSampleSize){
			validationMessage = "Call " + getCallID() + " Has a zero sample size, please contact your manager to fix this";
		} else {
			validationMessage = null;
		}
		return validSampleSize;
	}

	public String getValidationMessage() {
				
		// Reflects only the most recent isValidForUploading call.
		return validationMessage;
	}
	
	
	@Override
	public String getCreateStatement(){
        // The CHECK compares date parts only, matching the ignore-time rule in setLatestDate. The
        // check-in/out columns allow nulls, and the two sent flags are varchar so they can hold
        // the 'true'/'false' text update writes.
        return " CREATE TABLE Calls ( " +
        		 " \tCallID int NOT NULL unique, " +
        		 " \tStatus int, " +
        		 " \tDeleted tinyint, " +
        		 " \tPausedScreen tinyint, " +
        		 " \tProjectID int NOT NULL, " +
        		 " \tTargetID int NOT NULL, " +
        		 " \tUserID int, " +
        		 " \tQuestionnaireID int NOT NULL, " +
        		 " \tLat int, " +
        		 " \tLng int, " +
        		 " \tPositionSource varchar(30), " +
        		 " \tScheduleID int, " +
        		 " \tScheduleRecurrence int, " +
        		 " \tEarliestDate datetime NOT NULL, " +
        		 " \tLatestDate datetime NOT NULL, " +
        		 " \tPlannedStart datetime, " +
        		 " \tActualStart datetime, " +
        		 " \tPlannedDuration int, " +
        		 " \tActualDuration int, " +
        		 " \tDateAcknowledged datetime, " +
        		 " \tDateFirstSaved datetime, " +
        		 " \tDateLastUpdated datetime, " +
        		 " \tDateCreated datetime NOT NULL, " +
        		 " \tDateLastModified datetime NOT NULL, " +
        		 " \tIsHistoricCall int NOT NULL, " +
        		 " \tRevision int NOT NULL, " +
        		 " \tMobileGroupingAttribute nvarchar(255) default '' not null, " +
        		 " \tChangedOffline int NOT NULL default 0,  " +
        		 " \tCheckInTime datetime , " + 
        		 " \tCheckInSent varchar(10) , " +
        		 " \tCheckOutTime datetime , " +
        		 " \tCheckOutLng int , " +
        		 " \tCheckOutLat int , " +
        		 " \tCheckOutSent varchar(10) ," +
        		 "    CHECK (date(latestdate) >=date(earliestdate)) ); ";
	}

	@Override
public String[] getDropIndices() {
		
		// Drops the same Calls_Primary index name that getIndices creates.
		String sql = "drop INDEX Calls_Primary;";
		return new String[]{sql};
	}

	@Override
	public String[] getIndices() {
		
		// The unique index on CallID backs the unique constraint in the create statement, and
		// update uses CallID to find the row it changes.
		String sql = "CREATE UNIQUE INDEX Calls_Primary ON Calls(CallID);";
		return new String[]{sql};
	}

}
