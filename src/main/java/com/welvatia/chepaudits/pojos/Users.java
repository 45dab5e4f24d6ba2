/*
 * Holds one row of the Users table as typed fields, with accessors that convert each value to and
 * from text so a row can be filled from strings and shown as strings. The constructor tells the
 * base dataset which table and key field this row maps to. cloneIt copies every field into a new
 * row, and hasChanged compares a row field by field against such a copy. The later helpers read
 * attribute values keyed by the account or user id and split comma-separated values into lists.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.ValidationList;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Users extends BaseDataset {
	
	
	/**
	 * Readable column labels, one for each stored field and in the same order as the field
	 * declarations below.
	 */
	public static final String USER_I_D="User I D";
		public static final String DELETED="Deleted";
		public static final String ACCOUNT_I_D="Account I D";
		public static final String USERNAME="Username";
		public static final String PASSWORD="Password";
		public static final String DISPLAY_NAME="Display Name";
		public static final String ROLE="Role";
		public static final String IS_COLLECTOR="Is Collector";
		public static final String LAST_LOGIN_DATE="Last Login Date";
		public static final String DATE_CREATED="Date Created";
		public static final String DATE_LAST_MODIFIED="Date Last Modified";
		public static final String REVISION="Revision";
		public static final String CHANGED_OFFLINE="Changed Offline";

	private static final long serialVersionUID = 1l;

	
	/**
	 * Numbers default to 0, strings to "" and dates to fresh BaseDatasetDate objects, so a new row
	 * can be compared and printed before it is populated.
	 */
	long userID=0l;
long deleted=0l;
long accountID=0l;
String username="";
String password="";
String displayName="";
long role=0l;
long isCollector=0l;
BaseDatasetDate lastLoginDate=new BaseDatasetDate();
BaseDatasetDate dateCreated=new BaseDatasetDate();
BaseDatasetDate dateLastModified=new BaseDatasetDate();
long revision=0l;
long changedOffline=0l;

	
    /**
     * Sets the inherited tableName and primaryKey; primaryKey names the Java field userID, while
     * the table column is UserID.
     */
    public Users() throws Exception {
			    super();
                tableName="Users";
                primaryKey="userID";

        }
        
        /**
         * Compares only userID. Because the parameter type is Users, this overloads rather than
         * overrides Object.equals, so it is picked only when the argument's static type is Users.
         */
        public boolean equals(Users inRow){
        	return getUserID()==inRow.getUserID();
        }
        
        
       /**
        * The argument must be a Users, or the cast throws ClassCastException. Longs are compared
        * with != and strings and dates with equals, so a null username, password, display name or
        * date on the argument throws NullPointerException. Any single differing field makes the
        * result true.
        */
       public boolean hasChanged(BaseDB oldBaseDisplay) {
    	   		Users inRow=(Users)oldBaseDisplay;
   
				    return inRow.getUserID()!=getUserID() || inRow.getDeleted()!=getDeleted() || inRow.getAccountID()!=getAccountID() || !inRow.getUsername().equals(getUsername()) || !inRow.getPassword().equals(getPassword()) || !inRow.getDisplayName().equals(getDisplayName()) || inRow.getRole()!=getRole() || inRow.getIsCollector()!=getIsCollector() || !inRow.getLastLoginDate().equals(getLastLoginDate()) || !inRow.getDateCreated().equals(getDateCreated()) || !inRow.getDateLastModified().equals(getDateLastModified()) || inRow.getRevision()!=getRevision() || inRow.getChangedOffline()!=getChangedOffline(); 	
       			
       
       }
       
       
        /**
         * Strings and BaseDatasetDate references are passed through the setters, which assign them
         * directly, so the clone shares the same date objects as this row.
         */
        public BaseDB cloneIt() throws Exception{
            Users newBaseDisplay=new Users();
                newBaseDisplay.setUserID(getUserID());
				newBaseDisplay.setDeleted(getDeleted());
				newBaseDisplay.setAccountID(getAccountID());
				newBaseDisplay.setUsername(getUsername());
				newBaseDisplay.setPassword(getPassword());
				newBaseDisplay.setDisplayName(getDisplayName());
				newBaseDisplay.setRole(getRole());
				newBaseDisplay.setIsCollector(getIsCollector());
				newBaseDisplay.setLastLoginDate(getLastLoginDate());
				newBaseDisplay.setDateCreated(getDateCreated());
				newBaseDisplay.setDateLastModified(getDateLastModified());
				newBaseDisplay.setRevision(getRevision());
				newBaseDisplay.setChangedOffline(getChangedOffline());
     
                return newBaseDisplay;
        }
        
        /**
         * The username, not userID, serves as this row's identifier.
         */
        public String getIdentifier(){
                return getUsername();
        }

        public void setIdentifier(String inUsername){
                setUsername(inUsername);
        }

		public void setUserID(long puserID){
		     userID=puserID;
		}

		public long getUserID(){
		     return userID;
		}

		public String getStrUserID(){
		     return Long.toString(userID);
		}
		
		/**
		 * Long.valueOf throws NumberFormatException on null, empty or non-numeric text; "42" sets
		 * userID to 42.
		 */
		public void setStrUserID(String puserID){
		     userID=Long.valueOf(puserID);
		}

		public void setDeleted(long pdeleted){
		     deleted=pdeleted;
		}

		public long getDeleted(){
		     return deleted;
		}

		public String getStrDeleted(){
		     return Long.toString(deleted);
		}
		
		public void setStrDeleted(String pdeleted){
		     deleted=Long.valueOf(pdeleted);
		}

		public void setAccountID(long paccountID){
		     accountID=paccountID;
		}

		public long getAccountID(){
		     return accountID;
		}

		public String getStrAccountID(){
		     return Long.toString(accountID);
		}
		
		public void setStrAccountID(String paccountID){
		     accountID=Long.valueOf(paccountID);
		}

		public void setUsername(String pusername){
		     username=pusername;
		}

		public String getUsername(){
		     return username;
		}

		public void setPassword(String ppassword){
		     password=ppassword;
		}

		public String getPassword(){
		     return password;
		}

		public void setDisplayName(String pdisplayName){
		     displayName=pdisplayName;
		}

		public String getDisplayName(){
		     return displayName;
		}

		public void setRole(long prole){
		     role=prole;
		}

		public long getRole(){
		     return role;
		}

		public String getStrRole(){
		     return Long.toString(role);
		}
		
		public void setStrRole(String prole){
		     role=Long.valueOf(prole);
		}

		public void setIsCollector(long pisCollector){
		     isCollector=pisCollector;
		}

		public long getIsCollector(){
		     return isCollector;
		}

		public String getStrIsCollector(){
		     return Long.toString(isCollector);
		}
        
        /**
         * Converted through the inherited getIntForBit rather than parsed with Long.valueOf as the
         * other long fields are.
         */
        public void setStrIsCollector(String pisCollector){
                isCollector=getIntForBit(pisCollector);
        }

		public void setLastLoginDate(BaseDatasetDate plastLoginDate){
		     lastLoginDate=plastLoginDate;
		}

		public BaseDatasetDate getLastLoginDate(){
		     return lastLoginDate;
		}

		/**
		 * The display format comes from BaseDatasetDate.getDisplayDate, which may throw
		 * ParseException.
		 */
		public String getStrLastLoginDate() throws ParseException {
		     return lastLoginDate.getDisplayDate();
		}
		
		/**
		 * Replaces the field with a new date built from the text rather than changing the existing
		 * object, so clones that share the old date are unaffected.
		 */
		public void setStrLastLoginDate(String plastLoginDate) throws Exception {
		     lastLoginDate=new BaseDatasetDate(plastLoginDate);
		}

		public void setDateCreated(BaseDatasetDate pdateCreated){
		     dateCreated=pdateCreated;
		}

		public BaseDatasetDate getDateCreated(){
		     return dateCreated;
		}

		public String getStrDateCreated() throws ParseException {
		     return dateCreated.getDisplayDate();
		}
		
		public void setStrDateCreated(String pdateCreated) throws Exception {
		     dateCreated=new BaseDatasetDate(pdateCreated);
		}

		public void setDateLastModified(BaseDatasetDate pdateLastModified){
		     dateLastModified=pdateLastModified;
		}

		public BaseDatasetDate getDateLastModified(){
		     return dateLastModified;
		}

		public String getStrDateLastModified() throws ParseException {
		     return dateLastModified.getDisplayDate();
		}
		
		public void setStrDateLastModified(String pdateLastModified) throws Exception {
		     dateLastModified=new BaseDatasetDate(pdateLastModified);
		}

		public void setRevision(long prevision){
		     revision=prevision;
		}

		public long getRevision(){
		     return revision;
		}

		public String getStrRevision(){
		     return Long.toString(revision);
		}
		
		public void setStrRevision(String prevision){
		     revision=Long.valueOf(prevision);
		}

		public void setChangedOffline(long pchangedOffline){
		     changedOffline=pchangedOffline;
		}

		public long getChangedOffline(){
		     return changedOffline;
		}

		public String getStrChangedOffline(){
		     return Long.toString(changedOffline);
		}
		
		public void setStrChangedOffline(String pchangedOffline){
		     changedOffline=Long.valueOf(pchangedOffline);
		}
        
 
        /**
         * Passes an empty list, so the base class builds the column list with no extra entries.
         */
        public String getDatasetCallColumns() throws Exception {
                return createDatasetCallColumns(new ArrayList());
        }
 
        /**
         * Besides the columns backed by fields here, the statement declares Lat, Lng and
         * PositionSource. ChangedOffline defaults to 0 at the database level.
         */
        public String getCreateStatement(){
               return "CREATE TABLE Users ( " +
"\t\tUserID int NOT NULL, " +
"\t\tDeleted tinyint, " +
"\t\tAccountID int NOT NULL, " +
"\t\tUsername nvarchar(50) NOT NULL, " +
"\t\tPassword nvarchar(50) NOT NULL, " +
"\t\tDisplayName nvarchar(50) NOT NULL,  " +
"\tLat int,  " +
"\tLng int,  " +
"\tPositionSource varchar(30), " +                
"\t\tRole int, " +
"\t\tIsCollector int NOT NULL, " +
"\t\tLastLoginDate datetime, " +
"\t\tDateCreated datetime NOT NULL, " +
"\t\tDateLastModified datetime NOT NULL, " +
"\t\tRevision int NOT NULL, " +
"\t\tChangedOffline int not null default 0, " +
"\t primary key(UserID) );" ;
    }
       


 

	/**
	 * Each validateX method returns true without adding anything to the list, so no field is
	 * rejected.
	 */
	public boolean validateUserID(ValidationList list) {
   		   return true;
	}

	public boolean validateDeleted(ValidationList list) {
   		   return true;
	}

	public boolean validateAccountID(ValidationList list) {
   		   return true;
	}

	public boolean validateUsername(ValidationList list) {
   		   return true;
	}

	public boolean validatePassword(ValidationList list) {
   		   return true;
	}

	public boolean validateDisplayName(ValidationList list) {
   		   return true;
	}

	public boolean validateRole(ValidationList list) {
   		   return true;
	}

	public boolean validateIsCollector(ValidationList list) {
   		   return true;
	}

	public boolean validateLastLoginDate(ValidationList list) {
   		   return true;
	}

	public boolean validateDateCreated(ValidationList list) {
   		   return true;
	}

	public boolean validateDateLastModified(ValidationList list) {
   		   return true;
	}

	public boolean validateRevision(ValidationList list) {
   		   return true;
	}

	public boolean validateChangedOffline(ValidationList list) {
   		   return true;
	}


	
	/**
	 * Loaded on the first call and then cached for the life of this object, keyed by the accountID
	 * at that moment. A later setAccountID does not reload it.
	 */
	private AttributesList attributesList;	
    public AttributesList getAttributeSchema() throws Exception {
        
        if (attributesList==null){
          attributesList=AttributeSchemasList.getAttributesForObject(AttributeSchemas.OBJECT_TYPE_ACCOUNT,getAccountID());
        }
        return attributesList;
    }
    
    /**
     * Maps role codes to names: 1 admin, 2 collector, 3 manager, 4 client. Any other value,
     * including the default 0, gives "".
     */
    public String getRoleValue(){
       return (getRole()==1)?"admin":(getRole()==2)?"collector":(getRole()==3)?"manager":(getRole()==4)?"client":"";
       
    }
    
    /**
     * Reads this user's CHEPRole attribute value and splits it on commas. "A,B" gives [A, B].
     * StringTokenizer drops empty tokens, so "A,,B" also gives two entries and "" gives an empty
     * list.
     */
    public ArrayList getUserTypes() throws Exception {
        ArrayList ar=new ArrayList();
        AttributeValues attVals=AttributeValuesList.getAttributeValuesForAttributesObject(AttributesList.getFromIdentifier("CHEPRole"), AttributeSchemas.OBJECT_TYPE_USER, getUserID());
        StringTokenizer sToken=new StringTokenizer(attVals.getValue(),",");
        while (sToken.hasMoreElements()){
            ar.add(sToken.nextToken());
        }
        return ar;
    }

    /**
     * Same splitting as getUserTypes, applied to this user's Region1 attribute value.
     */
    public ArrayList getRegions() throws Exception {
        ArrayList ar=new ArrayList();
        AttributeValues attVals=AttributeValuesList.getAttributeValuesForAttributesObject(AttributesList.getFromIdentifier("Region1"), AttributeSchemas.OBJECT_TYPE_USER, getUserID());
        StringTokenizer sToken=new StringTokenizer(attVals.getValue(),",");
        while (sToken.hasMoreElements()){
            ar.add(sToken.nextToken());
        }
        return ar;
    }
}
