/*
 * Holds one row of the Questions table: the settings that shape a single audit question, such as
 * its caption, type, required, hidden and read-only flags, numeric range and decimal places,
 * prefix and suffix, field size, date window and binding. populateFromResultSet fills the fields
 * from a cursor, and the getStr/setStr pairs convert values to and from text. The caption and the
 * question's choices are loaded from shared lists on first use and then kept on the object. The
 * caption's identifier serves as the row's identifier, and the many isX checks compare it with
 * localised label text to recognise particular questions.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.ValidationList;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.questions.QuestionFactory;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;

import java.util.Iterator;

/**
 * Each instance maps to one Questions row; getPrimaryKey exposes questionID and getIdentifier
 * exposes the caption identifier to the base dataset.
 */
public class Questions extends BaseDataset {

	/**
	 * Readable, spaced names for each stored field; the SQL columns read in populateFromResultSet
	 * use the unspaced forms such as QuestionID.
	 */
	public static final String QUESTION_I_D = "Question I D";
	public static final String CAPTION_I_D = "Caption I D";
	public static final String QUESTION_TYPE = "Question Type";
	public static final String REQUIRED = "Required";
	public static final String HIDDEN = "Hidden";
	public static final String READ_ONLY = "Read Only";
	public static final String MINIMUM = "Minimum";
	public static final String MAXIMUM = "Maximum";
	public static final String DECIMAL_PLACES = "Decimal Places";
	public static final String PREFIX = "Prefix";
	public static final String SUFFIX = "Suffix";
	public static final String ROWS = "Rows";
	public static final String COLUMNS = "Columns";
	public static final String REG_EXP = "Reg Exp";
	public static final String DAYS_PRIOR = "Days Prior";
	public static final String DAYS_POST = "Days Post";
	public static final String EARLIEST_TIME = "Earliest Time";
	public static final String LATEST_TIME = "Latest Time";
	public static final String BINDING_TYPE = "Binding Type";
	public static final String BOUND_ITEM = "Bound Item";
	public static final String REVISION = "Revision";
	private static final long serialVersionUID = 1L;
	/**
	 * Fields start at zero or empty text, so a new, unpopulated question has questionID 0 and
	 * captionID 0 until it is filled.
	 */
	long questionID = 0;
	long captionID = 0;
	long questionType = 0;
	/**
	 * Flag fields are stored as numbers; isRequired and isReadonly treat only the value 1 as set.
	 */
	long required = 0;
	long hidden = 0;
	long readOnly = 0;
	double minimum = 0;
	double maximum = 0;
	long decimalPlaces = 0;
	String prefix = "";
	String suffix = "";
	long rows = 0;
	long columns = 0;
	String regExp = "";
	long daysPrior = 0;
	long daysPost = 0;
	String earliestTime = "";
	String latestTime = "";
	long bindingType = 0;
	String boundItem = "";
	long revision = 0;
	/**
	 * Cached Captions row for captionID, filled by getCaption or setCaptionIdent.
	 */
	Captions caption;

	/**
	 * Cached choices shared by getQuestionChoices and getQuestionChoicesRegion: whichever runs
	 * first fills it, and the other then returns that same list.
	 */
	private QuestionChoicesList questionChoices;

	/**
	 * Names the table and key column used by the base dataset; both match getCreateStatement.
	 */
	public Questions() throws Exception {
		super();
		tableName = "Questions";
		primaryKey = "QuestionID";
	}

	public void setQuestionID(long pquestionID) {
		questionID = pquestionID;
	}

	public long getQuestionID() {
		return questionID;
	}

	public String getStrQuestionID() {
		return Long.toString(questionID);
	}

	/**
	 * Long.valueOf throws NumberFormatException for text that is not a whole number, such as
	 * "12.5" or "", and questionID then keeps its old value.
	 */
	public void setStrQuestionID(String pquestionID) {
		questionID = (Long.valueOf(pquestionID));
	}

	/**
	 * Stores only the ID; any caption already cached by getCaption is left as it is.
	 */
	public void setCaptionID(long pcaptionID) throws Exception {
		captionID = pcaptionID;
	}

    /**
     * Unboxes the value and narrows it with intValue; the resulting int then widens into the long
     * overload.
     */
    public void setCaptionID(Long pcaptionID) throws Exception {
        setCaptionID(pcaptionID.intValue());
    }

    /**
     * Looks the caption up by identifier in the shared caption list, keeps that row as the cached
     * caption and copies its ID, so caption and captionID stay in step.
     */
    public void setCaptionIdent(String identifier) throws Exception {
        caption = (Captions) CaptionsList.getAllInstance().getRow(identifier);
        captionID = this.caption.getCaptionID();
    }

    /**
     * Loads the caption by captionID from the shared list on the first call and returns the same
     * object on later calls; setCaptionID does not reset this cache.
     */
    public Captions getCaption() throws Exception {
        if (this.caption == null) {
            this.caption = (Captions) CaptionsList.getAllInstance()
                    .getRowFromKey(captionID);
        }
        return this.caption;
    }

    public long getCaptionID() {
        return captionID;
    }

    /**
     * Gives an empty string when no caption row is found, so the isX comparisons see "" rather
     * than null.
     */
    public String getCaptionIdent() throws Exception {
        return (this.getCaption() != null) ? this.caption.getIdentifier() : "";
    }

    public void setQuestionType(long pquestionType) {
        questionType = pquestionType;
    }

    public long getQuestionType() {
        return questionType;
    }

    public String getStrQuestionType() {
        return Long.toString(questionType);
    }

    public void setStrQuestionType(String pquestionType) {
        questionType = (Long.valueOf(pquestionType));
    }

    public void setRequired(long prequired) {
        required = prequired;
    }

    public long getRequired() {
        return required;
    }

    public String getStrRequired() {
        return Long.toString(required);
    }

    /**
     * Tries a plain number first, so "1" gives 1; any text Integer.valueOf rejects is passed to
     * getIntForBit instead.
     */
    public void setStrRequired(String prequired) {
        try {
            required = Integer.valueOf(prequired).intValue();
        } catch (java.lang.NumberFormatException e) {
            required = getIntForBit(prequired);
        }
    }

    public void setHidden(long phidden) {
        hidden = phidden;
    }

    public long getHidden() {
        return hidden;
    }

    public String getStrHidden() {
        return Long.toString(hidden);
    }

    /**
     * Unlike setStrRequired and setStrReadOnly, this goes straight to getIntForBit without trying
     * a numeric parse first.
     */
    public void setStrHidden(String phidden) {
        hidden = (this.getIntForBit(phidden));
    }

    public void setReadOnly(long preadOnly) {
        readOnly = preadOnly;
    }

    public long getReadOnly() {
        return readOnly;
    }

    public String getStrReadOnly() {
        return Long.toString(readOnly);
    }

    public void setStrReadOnly(String preadOnly) {
        try {
            readOnly = Integer.valueOf(preadOnly).intValue();
        } catch (java.lang.NumberFormatException e) {
            readOnly = getIntForBit(preadOnly);
        }
    }

    public void setMinimum(double pminimum) {
        minimum = pminimum;
    }

    public double getMinimum() {
        return minimum;
    }

    /**
     * With no decimal places the value is truncated toward zero, so a minimum of 2.7 shows as "2"
     * and -2.7 as "-2"; otherwise Double.toString gives, for example, "2.5".
     */
    public String getStrMinimum() {
        if (this.getDecimalPlaces() == 0) {
            return ((Integer) (Double.valueOf(minimum).intValue())).toString();
        } else {
            return Double.toString(minimum);
        }
    }

    /**
     * Double.valueOf accepts forms such as "-0.5" or "1e3"; blank text throws
     * NumberFormatException.
     */
    public void setStrMinimum(String pminimum) {
        minimum = (Double.valueOf(pminimum)).doubleValue();
    }

    public void setMaximum(double pmaximum) {
        maximum = pmaximum;
    }

    public double getMaximum() {
        return maximum;
    }

    /**
     * Same rule as getStrMinimum: a maximum of 99.9 with zero decimal places shows as "99".
     */
    public String getStrMaximum() {
        if (this.getDecimalPlaces() == 0) {
            return ((Integer) (Double.valueOf(maximum).intValue())).toString();
        } else {
            return Double.toString(maximum);
        }
    }

    public void setStrMaximum(String pmaximum) {
        maximum = (Double.valueOf(pmaximum)).doubleValue();
    }

    public void setDecimalPlaces(long pdecimalPlaces) {
        decimalPlaces = pdecimalPlaces;
    }

    public long getDecimalPlaces() {
        return decimalPlaces;
    }

    public String getStrDecimalPlaces() {
        return Long.toString(decimalPlaces);
    }

    public void setStrDecimalPlaces(String pdecimalPlaces) {
        decimalPlaces = (Long.valueOf(pdecimalPlaces));
    }

    public void setPrefix(String pprefix) {
        prefix = pprefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setSuffix(String psuffix) {
        suffix = psuffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setRows(long prows) {
        rows = prows;
    }

    public long getRows() {
        return rows;
    }

    public String getStrRows() {
        return Long.toString(rows);
    }

    public void setStrRows(String prows) {
        rows = (Long.valueOf(prows));
    }

    public void setColumns(long pcolumns) {
        columns = pcolumns;
    }

    /**
     * Computes the display width and writes it back into columns, so the stored field changes as a
     * side effect of reading it.
     */
    public long getColumns() {

        // Numeric (real/decimal) questions size their field to fit the maximum value
        if (this.getQuestionType() == QuestionFactory.TYPE_NUMERIC) {
            // Width is the digit count of the truncated maximum, plus the decimals, plus one for
            // the point: a maximum of 1234.5 with 2 decimal places gives 4 + 2 + 1 = 7.
            if (this.getDecimalPlaces() > 0) {
                columns = new Integer(new Double(this.getMaximum())
                        .intValue()).toString().length()
                        + this.getDecimalPlaces()
                        + 1;
            } else {
                // With zero decimal places only the integer characters count, including a minus
                // sign for a negative maximum: a maximum of 50 gives 2, which is then raised to 4.
                columns = new Integer(new Double(this.getMaximum())
                        .intValue()).toString().length();
            }

            if (columns < 4) {
                columns = 4;
            }
        }
        // Any other type with no stored width (0 or negative) defaults to 10, and a stored 3
        // becomes 4, so the result is never below 4.
        if (columns <= 0) {
            columns = 10;
        }
        if (columns < 4) {
            columns = 4;
        }
        return columns;
    }

    /**
     * Returns the stored field without the sizing in getColumns; it holds the adjusted width only
     * after getColumns has run.
     */
    public String getStrColumns() {

        return Long.toString(columns);
    }

    public void setStrColumns(String pcolumns) {
        columns = (Long.valueOf(pcolumns));
    }

    public void setRegExp(String pregExp) {
        regExp = pregExp;
    }

    public String getRegExp() {
        return regExp;
    }

    public void setDaysPrior(long pdaysPrior) {
        daysPrior = pdaysPrior;
    }

    public long getDaysPrior() {
        return daysPrior;
    }

    public String getStrDaysPrior() {
        return Long.toString(daysPrior);
    }

    public void setStrDaysPrior(String pdaysPrior) {
        daysPrior = (Long.valueOf(pdaysPrior));
    }

    public void setDaysPost(long pdaysPost) {
        daysPost = pdaysPost;
    }

    public long getDaysPost() {
        return daysPost;
    }

    public String getStrDaysPost() {
        return Long.toString(daysPost);
    }

    public void setStrDaysPost(String pdaysPost) {
        daysPost = (Long.valueOf(pdaysPost));
    }

    public void setEarliestTime(String pearliestTime) {
        earliestTime = pearliestTime;
    }

    public String getEarliestTime() {
        return earliestTime;
    }

    public void setLatestTime(String platestTime) {
        latestTime = platestTime;
    }

    public String getLatestTime() {
        return latestTime;
    }

    /**
     * parseInt rejects non-digits and values outside int range with NumberFormatException; the int
     * then widens into the long setter.
     */
    public void setStrCaptionID(String pID) throws Exception {
        setCaptionID(Integer.parseInt(pID));
    }

    public void setBindingType(long pbindingType) {
        bindingType = pbindingType;
    }

    public long getBindingType() {
        return bindingType;
    }

    public String getStrBindingType() {
        return Long.toString(bindingType);
    }

    public void setStrBindingType(String pbindingType) {
        bindingType = (Long.valueOf(pbindingType));
    }

    public void setBoundItem(String pboundItem) {
        boundItem = pboundItem;
    }

    public String getBoundItem() {
        return boundItem;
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
        revision = (Long.valueOf(prevision));
    }

    /**
     * True only for exactly 1, so stored values such as 2 or -1 count as not required.
     */
    public boolean isRequired() {
        return this.getRequired() == 1;
    }

    /**
     * Same rule as isRequired: only a stored 1 means read-only.
     */
    public boolean isReadonly() {
        return this.getReadOnly() == 1;
    }

    /**
     * Questions are identified by their caption's identifier, not by questionID; every isX name
     * check below relies on this.
     */
    @Override
    public String getIdentifier() throws Exception {
        return getCaptionIdent();
    }

    /**
     * getColumns sizes the field from the maximum only for TYPE_NUMERIC, not for TYPE_ID.
     */
    public boolean isNumericQuestionType() {
        return (this.getQuestionType() == QuestionFactory.TYPE_NUMERIC || this
                .getQuestionType() == QuestionFactory.TYPE_ID);

    }

    /**
     * True for the three date and time kinds: combined date-time, date only and time only.
     */
    public boolean isDateQuestionType() {
        return (this.getQuestionType() == QuestionFactory.TYPE_DATE_TIME
                || this.getQuestionType() == QuestionFactory.TYPE_DATE || this
                .getQuestionType() == QuestionFactory.TYPE_TIME);
    }

    public boolean isSingleChoiceType() {
        return this.getQuestionType() == QuestionFactory.TYPE_SINGLE_CHOICE;
    }

    public boolean isYesNo() {
        return this.getQuestionType() == QuestionFactory.TYPE_YES_NO;
    }

    public boolean isSignature() {
        return this.getQuestionType() == QuestionFactory.TYPE_SIGNATURE;
    }

    /**
     * On the first call, loads the choices for this question within the questionnaire that is
     * current for the running activity, then returns the cached list.
     */
    public QuestionChoicesList getQuestionChoices() throws Exception {
        if (this.questionChoices == null) {
            this.questionChoices = QuestionChoicesList
                    .getQuestionChoicesForQuestions(this.getQuestionID(),
                            QuestionnairesList
                                    .getCurrentQuestionnaire(BaseWelvatiaActivity
                                            .getInstance()).getQuestionnaireID());
        }

        return this.questionChoices;
    }

    /**
     * On the first call, builds the choices from the shared region list, in that list's order, by
     * matching each region code against this question; later calls return the cached list.
     */
    public QuestionChoicesList getQuestionChoicesRegion() throws Exception {
        if (this.questionChoices == null) {
            this.questionChoices = new QuestionChoicesList();

            for (Iterator iterator = ChepRegionList.getAllInstance().iterator(); iterator
                    .hasNext(); ) {
                ChepRegion region = (ChepRegion) iterator.next();

                QuestionChoices qc = QuestionChoicesList
                        .getFromCodeIdentifier(region.getCode(), this);

                this.questionChoices.add(qc);

            }
        }

        return this.questionChoices;
    }

    /**
     * Returns questionID, the value of the primaryKey column named in the constructor.
     */
    @Override
    public long getPrimaryKey() {
        return this.questionID;
    }

    /**
     * Reads every column by name, so the cursor must come from a query whose result keeps the
     * Questions column names, as select * or a join does; columns keeps its raw stored value, and
     * sizing happens later in getColumns.
     */
    @Override
    public void populateFromResultSet(Cursor rs) throws Exception {

        this.setQuestionID(rs.getLong(rs.getColumnIndex("QuestionID")));
        // getLong returns a primitive long, so this resolves to setCaptionID(long) and leaves any
        // cached caption in place.
        this.setCaptionID(rs.getLong(rs.getColumnIndex("CaptionID")));
        this.setQuestionType(rs.getLong(rs.getColumnIndex("QuestionType")));
        this.setRequired(rs.getLong(rs.getColumnIndex("Required")));
        this.setHidden(rs.getLong(rs.getColumnIndex("Hidden")));
        this.setReadOnly(rs.getLong(rs.getColumnIndex("ReadOnly")));
        this.setMinimum(rs.getDouble(rs.getColumnIndex("Minimum")));
        this.setMaximum(rs.getDouble(rs.getColumnIndex("Maximum")));
        this.setDecimalPlaces(rs.getLong(rs.getColumnIndex("DecimalPlaces")));
        this.setPrefix(rs.getString(rs.getColumnIndex("Prefix")));
        this.setSuffix(rs.getString(rs.getColumnIndex("Suffix")));
        this.setRows(rs.getLong(rs.getColumnIndex("Rows")));
        this.setColumns(rs.getLong(rs.getColumnIndex("Columns")));
        this.setRegExp(rs.getString(rs.getColumnIndex("RegExp")));
        this.setDaysPrior(rs.getLong(rs.getColumnIndex("DaysPrior")));
        this.setDaysPost(rs.getLong(rs.getColumnIndex("DaysPost")));
        this.setEarliestTime(rs.getString(rs.getColumnIndex("EarliestTime")));
        this.setLatestTime(rs.getString(rs.getColumnIndex("LatestTime")));
        this.setBindingType(rs.getLong(rs.getColumnIndex("BindingType")));
        this.setBoundItem(rs.getString(rs.getColumnIndex("BoundItem")));
        this.setRevision(rs.getLong(rs.getColumnIndex("Revision")));
    }

    /**
     * The bound item is compared after lower-casing, so "Duration" and "DURATION" both match; a
     * null bound item means no match.
     */
    public boolean isDuration() {
        if (this.getBoundItem() == null)
            return false;

        return this.getBoundItem().toLowerCase().equals("duration");
    }

    /**
     * Matches "endtime" in any letter case, for example "EndTime".
     */
    public boolean isEndTime() {
        if (this.getBoundItem() == null)
            return false;

        return this.getBoundItem().toLowerCase().equals("endtime");
    }

    /**
     * Either starttime or startdatetime counts as a start binding, so "StartDateTime" matches
     * after lower-casing.
     */
    public boolean isStartTime() {
        if (this.getBoundItem() == null)
            return false;

        return this.getBoundItem().toLowerCase().equals("starttime")
                || this.getBoundItem().toLowerCase().equals("startdatetime");
    }

	/**
	 * Each isX check below compares the caption identifier with the localised text for a fixed
	 * label key, so a match needs the identifier to equal exactly the text the label list returns.
	 */
	public boolean isElementName() throws Exception {
		return getIdentifier().equals(
				LocalisedLabelsList.getTextForLabel("Element Name"));
	}

	public boolean isFullDefect() throws Exception {
		return getIdentifier().equals(
				LocalisedLabelsList.getTextForLabel("Full Defect"));
	}

	public boolean isCriticalElementDefect() throws Exception {
		return getIdentifier().equals(
				LocalisedLabelsList
						.getTextForLabel("Is the element defect critical?"));
	}

	public boolean isPalletNumberQuestion() throws Exception {
		return getIdentifier().equals(
				LocalisedLabelsList.getTextForLabel("Pallet Number"));
	}

	public boolean isElementDefect() throws Exception {
		return getIdentifier().equals(
				LocalisedLabelsList.getTextForLabel("Element Defect"));
	}

	public boolean isRegion() throws Exception {
		return getIdentifier().equals(
				LocalisedLabelsList.getTextForLabel("Region"));
	}

	public boolean isControlType() throws Exception {
		return getIdentifier().equals(
				LocalisedLabelsList.getTextForLabel("Control Type"));
	}

	public boolean isAuditType() throws Exception {
		return getIdentifier().equals(
				LocalisedLabelsList.getTextForLabel("Audit Type"));
	}

	public boolean isActivity() throws Exception {
		return getIdentifier().equals(
				LocalisedLabelsList.getTextForLabel("Activity"));
	}

	public boolean isMaterial() throws Exception {
		return getIdentifier().equals(
				LocalisedLabelsList.getTextForLabel("Material"));
	}

	public boolean isBatchQuality() throws Exception {
		return getIdentifier().equals(
				LocalisedLabelsList.getTextForLabel("Batch Quality"));
	}

	public boolean isPlant() throws Exception {
		return getIdentifier().equals(
				LocalisedLabelsList.getTextForLabel("Plant"));
	}

	public boolean isShift() throws Exception {
		return getIdentifier().equals(
				LocalisedLabelsList.getTextForLabel("Shift"));
	}

	/**
	 * Unlike the other name checks, this uses a fixed prefix that is not localised, so any caption
	 * starting with Moisture Content matches, for example "Moisture Content 2".
	 */
	public boolean isMoistureQuestion() throws Exception {
		return getIdentifier().startsWith(
				"Moisture Content");
	}

    public boolean isSurfaceDry() throws Exception {
        return getIdentifier().equals(
                LocalisedLabelsList.getTextForLabel("Surface Dry"));
    }

    public boolean isAutomated() throws Exception {
        return getIdentifier().equals(
                LocalisedLabelsList.getTextForLabel("Automated System Suitable"));
    }

    public boolean isPhyto() throws Exception {
        return getIdentifier().equals(
                LocalisedLabelsList.getTextForLabel("Phytosanitary Heat Treated"));
    }

    public boolean isRFID() throws Exception {
        return getIdentifier().equals(
                LocalisedLabelsList.getTextForLabel("RFID Tags Fitted"));
    }

	public boolean isNewPallet() throws Exception {
		return getIdentifier().equals(
				LocalisedLabelsList.getTextForLabel("New Pallets"));
	}

    public boolean isSampleSize() throws Exception {
        return getIdentifier().equals(
                LocalisedLabelsList.getTextForLabel("Sample Size"));
    }

    public boolean isCriticalAverage() throws Exception {
        return getIdentifier().equals(
                LocalisedLabelsList.getTextForLabel("Critical Average"));
    }

    public boolean isCriticals() throws Exception {
        return getIdentifier().equals(
                LocalisedLabelsList.getTextForLabel("Criticals"));
    }

    public boolean isAllDefects() throws Exception {
        return getIdentifier().equals(
                LocalisedLabelsList.getTextForLabel("All Defects"));
    }

    public boolean isAverage() throws Exception {
        return getIdentifier().equals(
                LocalisedLabelsList.getTextForLabel("Average"));
    }

    public boolean isNonConforming() throws Exception {
        return getIdentifier().equals(
                LocalisedLabelsList.getTextForLabel("Non-Conforming"));
    }
    public boolean isConforming() throws Exception {
        return getIdentifier().equals(
                LocalisedLabelsList.getTextForLabel("Conforming"));
    }
    public boolean isConformance() throws Exception {
        return getIdentifier().equals(
                LocalisedLabelsList.getTextForLabel("Conformance"));
    }


	/**
	 * The key column QuestionID matches the primaryKey set in the constructor, and each column
	 * named here is one that populateFromResultSet reads.
	 */
	@Override
	public String getCreateStatement() {
		return " CREATE TABLE Questions (  "
				+ "\tQuestionID int NOT NULL,  "
				+ "\tCaptionID int NOT NULL,  "
				+ "\tQuestionType int NOT NULL,  "
				+ "\tRequired int NOT NULL,  " + "\tHidden int NOT NULL,  "
				+ "\tReadOnly int NOT NULL,  " + "\tMinimum double,  "
				+ "\tMaximum double,  " + "\tDecimalPlaces int,  "
				+ "\tPrefix varchar(50),  " + "\tSuffix varchar(50),  "
				+ "\tRows int,  " + "\tColumns int,  "
				+ "\tRegExp varchar(50),  " + "\tDaysPrior int,  "
				+ "\tDaysPost int,  " + "\tEarliestTime varchar(8),  "
				+ "\tLatestTime varchar(8),  " + "\tBindingType int,  "
				+ "\tBoundItem varchar(50),  " + "\tRevision int NOT NULL,  "
				+ " primary key(QuestionID)  " + "); ";

	}

	public boolean validateQuestionID(ValidationList validations) {

		return true;
	}

	public boolean validateCaptionID(ValidationList validations) {

		return true;
	}

	public boolean validateQuestionType(ValidationList validations) {

		return true;
	}

	public boolean validateRequired(ValidationList validations) {

		return true;
	}

	public boolean validateHidden(ValidationList validations) {

		return true;
	}

	public boolean validateReadOnly(ValidationList validations) {

		return true;
	}

	public boolean validateMinimum(ValidationList validations) {

		return true;
	}

	public boolean validateMaximum(ValidationList validations) {

		return true;
	}

	public boolean validateDecimalPlaces(ValidationList validations) {

		return true;
	}

	public boolean validatePrefix(ValidationList validations) {

		return true;
	}

	public boolean validateSuffix(ValidationList validations) {

		return true;
	}

	public boolean validateRows(ValidationList validations) {

		return true;
	}

	public boolean validateColumns(ValidationList validations) {

		return true;
	}

	public boolean validateRegExp(ValidationList validations) {

		return true;
	}

	public boolean validateDaysPrior(ValidationList validations) {

		return true;
	}

	public boolean validateDaysPost(ValidationList validations) {

		return true;
	}

	public boolean validateEarliestTime(ValidationList validations) {

		return true;
	}

	public boolean validateLatestTime(ValidationList validations) {

		return true;
	}

	public boolean validateBindingType(ValidationList validations) {

		return true;
	}

	public boolean validateBoundItem(ValidationList validations) {

		return true;
	}

	public boolean validateRevision(ValidationList validations) {

		return true;
	}

}
