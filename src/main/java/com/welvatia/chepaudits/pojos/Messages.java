/*
 * Holds one row of the Messages table as an object whose fields mirror the columns declared in
 * getCreateStatement, with typed getters and setters plus string forms that move values in and out
 * as text. The constructor sets the inherited table name and primary key. Whether a message counts
 * as read comes from its response date, not from the unread column. The changed-offline flag marks
 * the rows that MessagesList.getChangedMessages collects. Most string setters parse with
 * Long.valueOf, while the two flag setters also accept non-numeric text through the inherited
 * getIntForBit.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.ValidationList;

import java.text.ParseException;

public class Messages extends BaseDataset {

    private static final long serialVersionUID = 1L;
    public static final String MESSAGE_I_D = "Message I D";
    public static final String SENDER_I_D = "Sender I D";
    public static final String SENDER_DISPLAY_NAME = "Sender Display Name";
    public static final String DATE_SENT = "Date Sent";
    public static final String SUBJECT = "Subject";
    public static final String BODY = "Body";
    public static final String ACCEPT_RESPONSES = "Accept Responses";
    public static final String ACCEPTABLE_RESPONSES = "Acceptable Responses";
    public static final String UNREAD = "Unread";
    public static final String RESPONSE = "Response";
    public static final String RESPONSE_DATE = "Response Date";
    public static final String CHANGED_OFFLINE = "Changed Offline";

    /**
     * Every field starts with a non-null default (0, an empty string or a null-date object), so
     * the string getters can run on a freshly built instance without a null check on the field
     * itself.
     */
    long messageID = 0;
    long senderID = 0;
    String senderDisplayName = "";
    /**
     * dateSent is typed BaseDate, yet setStrDateSent stores a BaseDatasetDate in it, so
     * BaseDatasetDate must be assignable to BaseDate; the starting value is a BaseDate null date.
     */
    BaseDate dateSent = BaseDate.getNullDate();
    String subject = "";
    String body = "";
    long acceptResponses = 0;
    String acceptableResponses = "";
    long unread = 0;
    String response = "";
    /**
     * This is the value isRead tests: while it stays at the null date, the message counts as
     * unread.
     */
    BaseDatasetDate responseDate = BaseDatasetDate.getNullDate();
    long changedOffline = 0;


    public Messages() throws Exception {
        super();
        // tableName and primaryKey are inherited fields and must agree with the CREATE TABLE
        // below, which names the table Messages with MessageID as its primary key.
        tableName = "Messages";
        primaryKey = "messageID";
    }

    public void setMessageID(long pmessageID) {
        messageID = pmessageID;
    }

    public long getMessageID() {
        return messageID;
    }

    public String getStrMessageID() {
        return Long.toString(messageID);
    }

    public void setStrMessageID(String pmessageID) {
        // Long.valueOf throws NumberFormatException for empty or non-numeric text, so callers must
        // pass digits; the boxed result is unboxed into the long field.
        messageID = Long.valueOf(pmessageID);
    }


    public void setSenderID(long psenderID) {
        senderID = psenderID;
    }

    public long getSenderID() {
        return senderID;
    }

    public String getStrSenderID() {
        return Long.toString(senderID);
    }

    public void setStrSenderID(String psenderID) {
        senderID = Long.valueOf(psenderID);
    }


    public void setSenderDisplayName(String psenderDisplayName) {
        senderDisplayName = psenderDisplayName;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }



    public void setDateSent(BaseDate pdateSent) {
        dateSent = pdateSent;
    }

    public BaseDate getDateSent() {
        return dateSent;
    }

    public String getStrDateSent() {
        // Unlike getStrResponseDate, which uses getDisplayDate, this formats through getDayMonth,
        // so the two date strings of a message may not share a shape.
        return dateSent.getDayMonth().toString();
    }

    public void setStrDateSent(String pdateSent) throws Exception {
        // Parsing happens in the BaseDatasetDate constructor; if it throws, the exception
        // propagates before the assignment and dateSent keeps its previous value.
        dateSent = new BaseDatasetDate(pdateSent);
    }



    public void setSubject(String psubject) {
        subject = psubject;
    }

    public String getSubject() {
        return subject;
    }



    public void setBody(String pbody) {
        body = pbody;
    }

    public String getBody() {
        return body;
    }



    public void setAcceptResponses(long pacceptResponses) {
        acceptResponses = pacceptResponses;
    }

    public long getAcceptResponses() {
        return acceptResponses;
    }

    public String getStrAcceptResponses() {
        return Long.toString(acceptResponses);
    }

    public void setStrAcceptResponses(String pacceptResponses) {
        try {
            // The text is parsed as an int and widened into the long field, so "1" stores 1.
            acceptResponses = Integer.valueOf(pacceptResponses).intValue();
        } 
        catch (NumberFormatException e) {
            // non-numeric values are read as bit values
            acceptResponses = getIntForBit(pacceptResponses);
        }
        
    }



    public void setAcceptableResponses(String pacceptableResponses) {
        acceptableResponses = pacceptableResponses;
    }

    public String getAcceptableResponses() {
        return acceptableResponses;
    }



    public void setUnread(long punread) {
        unread = punread;
    }

    public long getUnread() {
        return unread;
    }

    public String getStrUnread() {
        return Long.toString(unread);
    }

    public void setStrUnread(String punread) {
        try {
            // Same two-step parse as setStrAcceptResponses: numeric text first, and any other text
            // goes to the inherited getIntForBit conversion.
            unread = Integer.valueOf(punread).intValue();
        }
        catch (NumberFormatException e) {
            unread = getIntForBit(punread);
        }
        
    }

    
    
    public void setResponse(String presponse) {
        response = presponse;
    }

    public String getResponse() {
        return response;
    }



    public void setResponseDate(BaseDatasetDate presponseDate) {
        responseDate = presponseDate;
    }

    public BaseDatasetDate getResponseDate() {
        return responseDate;
    }

    public String getStrResponseDate() throws ParseException {
        return responseDate.getDisplayDate();
    }

    public void setStrResponseDate(String presponseDate) throws Exception {
        responseDate = new BaseDatasetDate(presponseDate);
    }



    public void setChangedOffline(long pchangedOffline) {
        changedOffline = pchangedOffline;
    }

    public long getChangedOffline() {
        return changedOffline;
    }

    public String getStrChangedOffline() {
        return Long.toString(changedOffline);
    }

    public void setStrChangedOffline(String pchangedOffline) {
        // Unlike the two flag setters, this has no fallback, so non-numeric text throws
        // NumberFormatException out of the setter.
        changedOffline = Long.valueOf(pchangedOffline);
    }


    // a message counts as read once it has a response date
    public boolean isRead() throws ParseException {
       // The unread field is not consulted here. Both a null reference and the null-date object
       // count as unread, and MessagesList.anyUnread and getUnreadCount rely on this test.
       return getResponseDate() != null && ! getResponseDate().isNull();
    }

    public boolean isChangedOffline() {
        // Only exactly 1 counts as changed; 0 and any other value, such as 2, are reported as
        // unchanged.
        return getChangedOffline() == 1;
     }
    
    @Override
    public String getCreateStatement() {
       // ResponseDate is the only nullable column, which fits isRead treating a missing response
       // date as unread; ChangedOffline defaults to 0, meaning not changed.
       return
           " CREATE TABLE Messages (" +
           "  \tMessageID int not null," +
           "  \tSenderID int not null," +
           "  \tSenderDisplayName nvarchar(50) not null," +
           "  \tDateSent datetime not null," +
           "  \tSubject nvarchar(255)  default '' not null," +
           "  \tBody nvarchar(2048)  default '' not null," +
           "  \tAcceptResponses int not null," +
           "  \tAcceptableResponses nvarchar(64)  default '' not null," +
           "  \tUnread int not null, " +
           "  \tResponse nvarchar(64)  default '' not null," +
           "  \tResponseDate datetime," +
           "  \tChangedOffline int not null default 0," +
           "   primary key(MessageID)" +
           "  ); ";
    }

    public boolean validateAcceptResponses(ValidationList validations) {
        return true;
    }

    public boolean validateAcceptableResponses(ValidationList validations) {
        return true;
    }

    public boolean validateBody(ValidationList validations) {
        return true;
    }

    public boolean validateChangedOffline(ValidationList validations) {
        return true;
    }

    public boolean validateDateSent(ValidationList validations) {
        return true;
    }

    public boolean validateMessageID(ValidationList validations) {
        return true;
    }

    public boolean validateResponse(ValidationList validations) {
        return true;
    }

    public boolean validateResponseDate(ValidationList validations) {
        return true;
    }

    public boolean validateSenderDisplayName(ValidationList validations) {
        return true;
    }

    public boolean validateSenderID(ValidationList validations) {
        return true;
    }

    public boolean validateSubject(ValidationList validations) {
        return true;
    }

    public boolean validateUnread(ValidationList validations) {
        return true;
    }
}
