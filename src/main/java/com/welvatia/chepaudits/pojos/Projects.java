/*
 * Holds one row of the Projects table as typed fields, with numeric values settable from text and
 * readable back as text through the getStr and setStr pairs. The constructor names the table and
 * key for the BaseDataset parent, and getCreateStatement gives the matching table definition. The
 * linked questionnaire and the project's attribute list are fetched from shared cached lists and
 * kept on the object, so what some getters return depends on which calls ran first. Every validate
 * method returns true without looking at its argument.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.ValidationList;

import java.text.ParseException;

public class Projects extends BaseDataset {

	private static final long serialVersionUID = 1L;

	// Check-in mode value that marks check-in as switched on
	private static final String CHECKIN_ON = "1";

	/**
	 * Each label is the field name split into separate words, with every capital letter of ID or
	 * URL spelled as its own word.
	 */
	public static final String COMING_UP_MARGIN = "Coming Up Margin";
	public static final String CONTACT_USER_I_D = "Contact User I D";
	public static final String CRITICAL_MARGIN = "Critical Margin";
	public static final String DATE_CREATED = "Date Created";
	public static final String DATE_LAST_MODIFIED = "Date Last Modified";
	public static final String DELETED = "Deleted";
	public static final String DESCRIPTION = "Description";
	public static final String EXPIRY_MARGIN = "Expiry Margin";
	public static final String INSTRUCTIONS = "Instructions";
	public static final String MISSION_BRIEF_U_R_L = "Mission Brief U R L";
	public static final String MOBILE_GROUPING_ATTRIBUTE_I_D = "Mobile Grouping Attribute I D";
	public static final String NAME = "Name";
	public static final String PROGRAM_I_D = "Program I D";
	public static final String PROJECT_I_D = "Project I D";
	public static final String QUESTIONNAIRE_I_D = "Questionnaire I D";
	public static final String RATE_USER_PERFORMANCE = "Rate User Performance";
	public static final String RECENT_MARGIN = "Recent Margin";
	public static final String REFERENCE = "Reference";
	public static final String REFERENCE_U_R_L = "Reference U R L";
	public static final String REVISION = "Revision";

	public static final String TARGET_DETAILS_TEMPLATE = "Target Details Template";
	public static final String TARGET_NAME_TEMPLATE = "Target Name Template";
	public static final String USER_CAN_UPDATE = "User Can Update";

	/**
	 * Primary key value, named by primaryKey in the constructor; stays 0 until set.
	 */
	long projectID = 0;

	/**
	 * Stored in a tinyint column, while the other numeric fields map to int columns.
	 */
	long deleted = 0;
	long programID = 0;

	/**
	 * Set only together with the questionnaire field below; getQuestionnaireID reads the cached
	 * object instead, so this field alone is not what callers get back.
	 */
	long questionnaireID = 0;
	/**
	 * Cached questionnaire row, filled by setQuestionnaireID with a nonzero key, by
	 * setQuestionnaireIdent, or as a blank Questionnaires by getQuestionnaire.
	 */
	Questionnaires questionnaire;
	String name = "";
	String description = "";
	String instructions = "";
	String missionBriefURL = "";
	String referenceURL = "";
	/**
	 * Text flag read by isCheckInMode; the table column allows up to 28 characters.
	 */
	String checkInMode = "";
	long contactUserID = 0;
	long comingUpMargin = 0;
	long criticalMargin = 0;
	long recentMargin = 0;
	long expiryMargin = 0;
	/**
	 * Kept as a number but set from text through getIntForBit, as is userCanUpdate.
	 */
	long rateUserPerformance = 0;
	long userCanUpdate = 0;
	String reference = "";
	long mobileGroupingAttributeID = 0;
	String targetNameTemplate = "";
	String targetDetailsTemplate = "";

	/**
	 * Both dates start as fresh BaseDate objects, so the date getters have a non-null value before
	 * any date is set.
	 */
	BaseDate dateCreated = new BaseDate();
	BaseDate dateLastModified = new BaseDate();

	long revision = 0;

	/**
	 * Cached attribute list, loaded on the first getAttributes call and not refreshed afterwards.
	 */
	private AttributesList attributes;

	public Projects() throws Exception {
		super();
		// Sets the inherited table and key names; the key is given as the field name projectID,
		// while the create statement spells the column ProjectID.
		tableName = "Projects";
		primaryKey = "projectID";
	}

	public void setProjectID(long pprojectID) {
		projectID = pprojectID;
	}

	public long getProjectID() {
		return projectID;
	}

	public String getStrProjectID() {
		return Long.toString(projectID);
	}

	public void setStrProjectID(String pprojectID) {
		// Long.valueOf throws NumberFormatException for empty or non-numeric text, leaving
		// projectID unchanged; the same holds for every other Long.valueOf setter here.
		projectID = Long.valueOf(pprojectID);
	}

	public void setDeleted(long pdeleted) {
		deleted = pdeleted;
	}

	public long getDeleted() {
		return deleted;
	}

	public String getStrDeleted() {
		return Long.toString(deleted);
	}

	public void setStrDeleted(String pdeleted) {
		deleted = Long.valueOf(pdeleted);
	}

	public void setProgramID(long pprogramID) {
		programID = pprogramID;
	}

	public long getProgramID() {
		return programID;
	}

	public String getStrProgramID() {
		return Long.toString(programID);
	}

	public void setStrProgramID(String pprogramID) {
		programID = Long.valueOf(pprogramID);
	}

	public void setQuestionnaireID(long pquestionnaireID) throws Exception {
		// A zero key is ignored, so the previous questionnaire and ID stay; any other key replaces
		// both with the row found in the shared questionnaire list, and questionnaireID is copied
		// from that row rather than from the argument.
		if (pquestionnaireID != 0) {
			questionnaire = (Questionnaires) QuestionnairesList
					.getAllInstance().getRowFromKey(pquestionnaireID);
			questionnaireID = questionnaire.getQuestionnaireID();
		}
	}

	public void setQuestionnaireID(Long pquestionnaireID) throws Exception {
		// intValue narrows to int before the long overload widens it back, so only values within
		// int range arrive unchanged; a null argument throws NullPointerException on unboxing.
		setQuestionnaireID(pquestionnaireID.intValue());
	}

	public void setQuestionnaireIdent(String identifier) throws Exception {
		// Looks the questionnaire up by identifier instead of key, with no zero check, and stores
		// both the row and its ID.
		questionnaire = (Questionnaires) QuestionnairesList.getAllInstance()
				.getRow(identifier);
		questionnaireID = questionnaire.getQuestionnaireID();
	}

	public Questionnaires getQuestionnaire() throws Exception {
		// Never returns null: with nothing cached it creates and keeps a blank Questionnaires,
		// which then also changes what getQuestionnaireIdent returns.
		if (questionnaire == null) {
			questionnaire = new Questionnaires();

		}
		return questionnaire;

	}

	public long getQuestionnaireID() throws Exception {
		// getQuestionnaire never yields null, so this returns the cached object's ID; with no
		// questionnaire set, that is the ID of the blank object it creates, not the
		// questionnaireID field.
		if (getQuestionnaire() != null) {
			return getQuestionnaire().getQuestionnaireID();
		} else
			return 0;
	}

	public String getQuestionnaireIdent() throws Exception {
		// Checks the field directly rather than calling getQuestionnaire, so it returns an empty
		// string only while nothing is cached; once getQuestionnaireID has run, it returns the
		// blank object's identifier instead.
		if (questionnaire != null)
			return questionnaire.getIdentifier();
		else
			return "";
	}

	public void setName(String pname) {
		name = pname;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String pdescription) {
		description = pdescription;
	}

	public String getDescription() {
		return description;
	}

	public void setInstructions(String pinstructions) {
		instructions = pinstructions;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setMissionBriefURL(String pmissionBriefURL) {
		missionBriefURL = pmissionBriefURL;
	}

	public String getMissionBriefURL() {
		return missionBriefURL;
	}

	public void setReferenceURL(String preferenceURL) {
		referenceURL = preferenceURL;
	}

	public String getReferenceURL() {
		return referenceURL;
	}

	public void setCheckInMode(String pcheckInMode) {
		checkInMode = pcheckInMode;
	}

	public String getCheckInMode() {
		return checkInMode;
	}

	public boolean isCheckInMode() {
		// True only when the mode text lowercases to exactly "1"; for example "1" gives true,
		// while "0" or "" give false. A null mode throws NullPointerException.
		return getCheckInMode().toLowerCase().equals(CHECKIN_ON);
	}

	public void setContactUserID(long pcontactUserID) {
		contactUserID = pcontactUserID;
	}

	public long getContactUserID() {
		return contactUserID;
	}

	public String getStrContactUserID() {
		return Long.toString(contactUserID);
	}

	public void setStrContactUserID(String pcontactUserID) {
		contactUserID = Long.valueOf(pcontactUserID);
	}

	public void setComingUpMargin(long pcomingUpMargin) {
		comingUpMargin = pcomingUpMargin;
	}

	public long getComingUpMargin() {
		return comingUpMargin;
	}

	public String getStrComingUpMargin() {
		return Long.toString(comingUpMargin);
	}

	public void setStrComingUpMargin(String pcomingUpMargin) {
		comingUpMargin = Long.valueOf(pcomingUpMargin);
	}

	public void setCriticalMargin(long pcriticalMargin) {
		criticalMargin = pcriticalMargin;
	}

	public long getCriticalMargin() {
		return criticalMargin;
	}

	public String getStrCriticalMargin() {
		return Long.toString(criticalMargin);
	}

	public void setStrCriticalMargin(String pcriticalMargin) {
		criticalMargin = Long.valueOf(pcriticalMargin);
	}

	public void setRecentMargin(long precentMargin) {
		recentMargin = precentMargin;
	}

	public long getRecentMargin() {
		return recentMargin;
	}

	public String getStrRecentMargin() {
		return Long.toString(recentMargin);
	}

	public void setStrRecentMargin(String precentMargin) {
		recentMargin = Long.valueOf(precentMargin);
	}

	public void setExpiryMargin(long pexpiryMargin) {
		expiryMargin = pexpiryMargin;
	}

	public long getExpiryMargin() {
		return expiryMargin;
	}

	public String getStrExpiryMargin() {
		return Long.toString(expiryMargin);
	}

	public void setStrExpiryMargin(String pexpiryMargin) {
		expiryMargin = Long.valueOf(pexpiryMargin);
	}

	public void setRateUserPerformance(long prateUserPerformance) {
		rateUserPerformance = prateUserPerformance;
	}

	public long getRateUserPerformance() {
		return rateUserPerformance;
	}

	public String getStrRateUserPerformance() {
		return Long.toString(rateUserPerformance);
	}

	public void setStrRateUserPerformance(String prateUserPerformance) {
		// Unlike the other numeric text setters, this converts through the inherited getIntForBit
		// instead of Long.valueOf, so the accepted text is whatever that helper accepts.
		rateUserPerformance = (getIntForBit(prateUserPerformance));
	}

	public void setUserCanUpdate(long puserCanUpdate) {
		userCanUpdate = puserCanUpdate;
	}

	public long getUserCanUpdate() {
		return userCanUpdate;
	}

	public String getStrUserCanUpdate() {
		return Long.toString(userCanUpdate);
	}

	public void setStrUserCanUpdate(String puserCanUpdate) {
		// Converted through getIntForBit, the same way as rateUserPerformance.
		userCanUpdate = (getIntForBit(puserCanUpdate));
	}

	public void setReference(String preference) {
		reference = preference;
	}

	public String getReference() {
		return reference;
	}

	public void setMobileGroupingAttributeID(long pmobileGroupingAttributeID) {
		mobileGroupingAttributeID = pmobileGroupingAttributeID;
	}

	public long getMobileGroupingAttributeID() {
		return mobileGroupingAttributeID;
	}

	public String getStrMobileGroupingAttributeID() {
		return Long.toString(mobileGroupingAttributeID);
	}

	public void setStrMobileGroupingAttributeID(String pmobileGroupingAttributeID) {
		mobileGroupingAttributeID = Long.valueOf(pmobileGroupingAttributeID);
	}

	public void setTargetNameTemplate(String ptargetNameTemplate) {
		targetNameTemplate = ptargetNameTemplate;
	}

	public String getTargetNameTemplate() {
		return targetNameTemplate;
	}

	public void setTargetDetailsTemplate(String ptargetDetailsTemplate) {
		targetDetailsTemplate = ptargetDetailsTemplate;
	}

	public String getTargetDetailsTemplate() {
		return targetDetailsTemplate;
	}

	public void setDateCreated(BaseDate pdateCreated) {
		dateCreated = pdateCreated;
	}

	public BaseDate getDateCreated() {
		return dateCreated;
	}

	public String getStrDateCreated() throws ParseException {
		// Formatting is left to BaseDate.getDisplayDate, which can throw ParseException.
		return dateCreated.getDisplayDate();
	}

	public void setStrDateCreated(String pdateCreated) throws Exception {
		// Replaces the held date with a new BaseDatasetDate built from the text, so a BaseDate set
		// or returned earlier is no longer the one this object holds.
		dateCreated = new BaseDatasetDate(pdateCreated);
	}

	public void setDateLastModified(BaseDate pdateLastModified) {
		dateLastModified = pdateLastModified;
	}

	public BaseDate getDateLastModified() {
		return dateLastModified;
	}

	public String getStrDateLastModified() throws ParseException {
		return dateLastModified.getDisplayDate();
	}

	public void setStrDateLastModified(String pdateLastModified)
			throws Exception {
		// Same replacement as setStrDateCreated, for the last-modified date.
		dateLastModified = new BaseDatasetDate(pdateLastModified);
	}

	public void setRevision(long prevision) {
		revision = prevision;
	}

	public long getRevision() {
		return revision;
	}

	public String getStrRevision() {
		return Long.toString(revision);
	}

	public void setStrRevision(String prevision) {
		revision = Long.valueOf(prevision);
	}

	@Override
	public String getIdentifier() throws Exception {
		// The project name serves as the identifier string.
		return name;
	}

	public AttributesList getAttributes() throws Exception {
		// Loaded once per object, keyed by the project ID at the time of the first call; changing
		// the ID later does not reload the list.
		if (attributes == null) {
			attributes = AttributeSchemasList.getAttributesForObject(
					AttributeSchemas.OBJECT_TYPE_PROJECT, getProjectID());
		}
		return attributes;
	}

	/**
	 * Every validate method in this class returns true without touching the validation list, so no
	 * field value is rejected here.
	 */
	public boolean validateCheckInMode(ValidationList validations) {
		return true;
	}

	public boolean validateComingUpMargin(ValidationList validations) {
		return true;
	}

	public boolean validateContactUserID(ValidationList validations) {
		return true;
	}

	public boolean validateCriticalMargin(ValidationList validations) {
		return true;
	}

	public boolean validateDateCreated(ValidationList validations) {
		return true;
	}

	public boolean validateDateLastModified(ValidationList validations) {
		return true;
	}

	public boolean validateDeleted(ValidationList validations) {
		return true;
	}

	public boolean validateDescription(ValidationList validations) {
		return true;
	}

	public boolean validateExpiryMargin(ValidationList validations) {
		return true;
	}

	public boolean validateInstructions(ValidationList validations) {
		return true;
	}

	public boolean validateMissionBriefURL(ValidationList validations) {
		return true;
	}

	public boolean validateMobileGroupingAttributeID(ValidationList validations) {
		return true;
	}

	public boolean validateName(ValidationList validations) {
		return true;
	}

	public boolean validateProgramID(ValidationList validations) {
		return true;
	}

	public boolean validateProjectID(ValidationList validations) {
		return true;
	}

	public boolean validateQuestionnaireID(ValidationList validations) {
		return true;
	}

	public boolean validateRateUserPerformance(ValidationList validations) {
		return true;
	}

	public boolean validateRecentMargin(ValidationList validations) {
		return true;
	}

	public boolean validateReference(ValidationList validations) {
		return true;
	}

	public boolean validateReferenceURL(ValidationList validations) {
		return true;
	}

	public boolean validateRevision(ValidationList validations) {
		return true;
	}

	public boolean validateTargetDetailsTemplate(ValidationList validations) {
		return true;
	}

	public boolean validateTargetNameTemplate(ValidationList validations) {
		return true;
	}

	public boolean validateUserCanUpdate(ValidationList validations) {
		return true;
	}

	@Override
	public String getCreateStatement() {
		// Table definition whose columns match the fields one for one, with ProjectID as primary
		// key; QuestionnaireID, ContactUserID and MobileGroupingAttributeID may be null, while the
		// other numeric and date columns are NOT NULL.
		return " " +
		"CREATE TABLE Projects ( " + //
		" \tProjectID int NOT NULL, " + //
		" \tDeleted tinyint NOT NULL, " + //
		" \tProgramID int NOT NULL, " + //
		" \tQuestionnaireID int, " + //
		" \tName nvarchar(128) NOT NULL, " + //
		" \tDescription nvarchar(128), " + //
		" \tInstructions ntext, " + //
		" \tMissionBriefURL nvarchar(128), " + //
		" \tReferenceURL nvarchar(128), " + //
		" \tCheckInMode nvarchar(28), " + //
		" \tContactUserID int, " + //
		" \tComingUpMargin int NOT NULL, " + //
		" \tCriticalMargin int NOT NULL, " + //
		" \tRecentMargin int NOT NULL, " + //
		" \tExpiryMargin int NOT NULL, " + //
		" \tRateUserPerformance int NOT NULL, " + //
		" \tUserCanUpdate int NOT NULL, " + //
		" \tReference nvarchar(50), " + //
		" \tMobileGroupingAttributeID int, " + //
		" \tTargetNameTemplate nvarchar(128), " + //
		" \tTargetDetailsTemplate nvarchar(128), " + //
		" \tDateCreated datetime NOT NULL, " + //
		" \tDateLastModified datetime NOT NULL, " + //
		" \tRevision int NOT NULL, " + //
		"  primary key(ProjectID) " + //
		" ); " + //
		"";
	}
}
