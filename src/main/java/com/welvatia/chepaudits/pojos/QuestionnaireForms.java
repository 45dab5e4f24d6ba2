package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.ValidationList;

// Data holding and access for the Questionnaire Forms dataset.
public class QuestionnaireForms extends BaseDataset{
	
  private static final long serialVersionUID = 1;

  // Field name literals
  public final static String QUESTIONNAIRE_FORM_I_D ="Questionnaire Form I D";
  public final static String FORM_I_D ="Form I D";
  public final static String QUESTIONNAIRE_I_D ="Questionnaire I D";
  public final static String SEQUENCE ="Sequence";
  public final static String ENABLE_EXPRESSION ="Enable Expression";
  public final static String ITEM_LIST_I_D ="Item List I D";
  public final static String GROUP_BY_ATTRIBUTE_I_D ="Group By Attribute I D";
  public final static String SORT_BY_ATTRIBUTE_I_D ="Sort By Attribute I D";
  public final static String SEARCH_BY_ATTRIBUTE_I_D ="Search By Attribute I D";
  public final static String COMMON_ITEM_ENABLE_EXPRESSION ="Common Item Enable Expression";
  
  // Details of the fields in the form 
  long questionnaireFormID = 0;
  long formID = 0;
  long questionnaireID = 0;
  long sequence = 0;
  String enableExpression = "";
  long itemListID = 0;
  long groupByAttributeID = 0;
  long sortByAttributeID = 0;
  long searchByAttributeID = 0;
  String commonItemEnableExpression = "";
  
  // Details of the linked Forms record
  Forms form;
  
  // Details of the linked Questionnaire record
  Questionnaires questionnaire;
  
  // Details of the linked Items List record
  ItemLists itemList;
  
  
  /**
   * Constructor.
 * @throws Exception 
   */
  public QuestionnaireForms() throws Exception {
	// Table and key names for this record. They match the CREATE TABLE in getCreateStatement.
	tableName ="QuestionnaireForms";
	primaryKey = "questionnaireFormID";
	// Linked records start as empty objects, not null. The getters' null checks therefore only
	// matter once a lookup has stored null.
	form = new Forms();
	questionnaire = new Questionnaires();
	itemList = new ItemLists();
  }

  /**
	 * Sets the questionnaireFormID. 
	 * @param pquestionnaireFormID the questionnaireFormID values
	 */

  public void setQuestionnaireFormID(long pquestionnaireFormID) {
      questionnaireFormID = pquestionnaireFormID;
  }
  /**
	 * Gets the questionnaireFormID.
	 * @return questionnaireFormID
	 */
  public long getQuestionnaireFormID() {
	return questionnaireFormID;
  }
  
  /**
	 * Gets the questionnaireFormID.
	 * @return questionnaireFormID as a string
	 */
   public String getStrQuestionnaireFormID() {
	 return Long.toString(questionnaireFormID);
  }
  
  /**
 	 * Sets the questionnaireFormID. 
 	 * @param pquestionnaireFormID the questionnaireFormID values
 	 */
    public void setStrQuestionnaireFormID(String pquestionnaireFormID) {
        // Long.valueOf throws NumberFormatException for text that is not a whole number.
        questionnaireFormID = Long.valueOf(pquestionnaireFormID).longValue();
    }
    
  /**
	 * Sets the formID. 
	 * @param pformID the formID values
	 */

public void setFormID(long pformID) throws Exception {
    if (pformID != 0) {
		form = (Forms)(FormsList.getAllInstance().getRowFromKey(pformID));
		formID = form.getFormID();
	}
}
  
  
  /**
	 * Sets the formID. 
	 * @param pformID the formID values
	 */

public void setFormID(Long pformID) throws Exception {
	// The narrowed int resolves to the long overload, not to this one. Only IDs within int range
	// keep their value, and a null argument throws on unboxing.
	setFormID(pformID.intValue());
}


	/**
	 * Sets the linked form by its identifier. 
	 * @param identifier the form identifier
	 */
  public void setFormIdent(String identifier) throws Exception {
	  // Unlike setFormID there is no guard here: every identifier goes through the cached
	  // FormsList lookup.
	  form = (Forms)(FormsList.getAllInstance().getRow(identifier));
	  formID = form.getFormID();
  }

  /**
 	 * Gets the related record form 
 	 * @return form
 	 */
  public Forms getForm() {
    	return form;
    }

  
  /**
	 * Gets the formID.
	 * @return formID
	 */
	 public long getFormID() {
	 	// Reads the ID from the linked form, not from the formID field. Returns 0 only when form
	 	// is null.
	 	if (form != null) return form.getFormID();
		return 0;
   }
  
  
    
    /**
	 * Sets the formID from a string. 
	 * @param pID the formID as a string
	 */
    public void setStrFormID(String pID) throws Exception {
    	// Integer.parseInt throws for text outside int range or not numeric. "0" leaves the link
    	// unchanged.
    	setFormID(Integer.parseInt(pID));
    }
    
    /**
	 * Sets the questionnaireID from a string. 
	 * @param pID the questionnaireID as a string
	 */
    public void setStrQuestionnaireID(String pID) throws Exception {
    	// Same parsing rules as setStrFormID.
    	setQuestionnaireID(Integer.parseInt(pID));
    }
    
    /**
	 * Sets the itemListID from a string. 
	 * @param pID the itemListID as a string
	 */
    public void setStrItemListID(String pID) throws Exception {
    	setItemListID(Integer.parseInt(pID));
    }
    
    /**
	 * Gets the identifier of the linked form. 
	 * @return the identifier string
	 */
    public String getFormIdent() throws Exception {
    	if (form != null) return form.getIdentifier();
		return "";
    }

  /**
	 * Sets the questionnaireID. 
	 * @param pquestionnaireID the questionnaireID values
	 */

  public void setQuestionnaireID(long pquestionnaireID) throws Exception {
      // 0 is ignored. Otherwise the questionnaire comes from the cached QuestionnairesList, and
      // questionnaireID is taken from that record.
      if (pquestionnaireID !=0) {
			questionnaire = (Questionnaires)(QuestionnairesList.getAllInstance().getRowFromKey(pquestionnaireID));
			questionnaireID = questionnaire.getQuestionnaireID();
	  }
  }
  /**
	 * Sets the questionnaireID. 
	 * @param pquestionnaireID the questionnaireID values
	 */

  public void setQuestionnaireID(Long pquestionnaireID) throws Exception {
	// Resolves to the long overload after narrowing to int. A null argument throws on unboxing.
	setQuestionnaireID(pquestionnaireID.intValue());
  }


	/**
	 * Sets the linked questionnaire by its identifier. 
	 * @param identifier the questionnaire identifier
	 */
  public void setQuestionnaireIdent(String identifier) throws Exception {
	  // No guard for an empty identifier: every identifier goes through the cached lookup.
	  questionnaire = (Questionnaires)(QuestionnairesList.getAllInstance().getRow(identifier));
	  questionnaireID = questionnaire.getQuestionnaireID();
  }
  
  /**
 	 * Gets the related record questionnaire 
 	 * @return questionnaire
 	 */
  public Questionnaires getQuestionnaire() {
    	return questionnaire;
    }

  
  /**
	 * Gets the questionnaireID.
	 * @return questionnaireID
	 */
	 public long getQuestionnaireID() {
	  	// Taken from the linked questionnaire, not the questionnaireID field.
	  	if (questionnaire != null) return questionnaire.getQuestionnaireID();
		else return 0;
   }
  
  
    /**
	 * Gets the identifier of the linked questionnaire. 
	 * @return the identifier string
	 */
    public String getQuestionnaireIdent() throws Exception {
   	if (questionnaire != null) return questionnaire.getIdentifier();
		return "";
    }

  /**
	 * Sets the sequence. 
	 * @param psequence the sequence values
	 */

  public void setSequence(long psequence) {
      sequence = psequence;
  }
  /**
	 * Gets the sequence.
	 * @return sequence
	 */
  public long getSequence() {
	return sequence;
  }
  
  /**
	 * Gets the sequence.
	 * @return sequence as a string
	 */
   public String getStrSequence() {
	 return Long.toString(sequence);
  }
  
  /**
 	 * Sets the sequence. 
 	 * @param psequence the sequence values
 	 */
    public void setStrSequence(String psequence) {
        sequence = Long.valueOf(psequence).longValue();
    }
    
  /**
	 * Sets the enableExpression. 
	 * @param penableExpression the enableExpression values
	 */

  public void setEnableExpression(String penableExpression) {
      enableExpression = penableExpression;
  }
  
  /**
	 * Gets the enableExpression.
	 * @return enableExpression
	 */
  public String getEnableExpression() {
	return enableExpression;
  }

  /**
	 * Sets the itemListID. 
	 * @param pitemListID the itemListID values
	 */

  public void setItemListID(long pitemListID) throws Exception {
      // 0 is ignored, since ItemListID may be unset in the table. Otherwise the item list comes
      // from the cached ItemListsList.
      if (pitemListID !=0) {
			itemList = (ItemLists)(ItemListsList.getAllInstance().getRowFromKey(pitemListID));
			itemListID = itemList.getItemListID();
	  }
  }
  /**
	 * Sets the itemListID. 
	 * @param pitemListID the itemListID values
	 */

  public void setItemListID(Long pitemListID) throws Exception {
	// Narrows to int, then resolves to the long overload.
	setItemListID(pitemListID.intValue());
  }


	/**
	 * Sets the linked item list by its identifier. 
	 * @param identifier the item list identifier
	 */
  public void setItemListIdent(String identifier) throws Exception {
	  // Replaces the link by identifier through the cached ItemListsList.
	  itemList = (ItemLists)(ItemListsList.getAllInstance().getRow(identifier));
	  itemListID = itemList.getItemListID();
  }
  
  /**
 	 * Gets the related record itemList 
 	 * @return itemList
 	 */
  public ItemLists getItemList() {
    	return itemList;
    }

  
  /**
	 * Gets the itemListID.
	 * @return itemListID
	 */
	 public long getItemListID() {
	  	// Taken from the linked item list, not the itemListID field. Returns 0 only when itemList
	  	// is null.
	  	if (itemList != null) return itemList.getItemListID();
		else return 0;
   }
  
  
    /**
	 * Gets the identifier of the linked item list. 
	 * @return the identifier string
	 */
    public String getItemListIdent() throws Exception {
   	if (itemList != null) return itemList.getIdentifier();
		return "";
    }

  /**
	 * Sets the groupByAttributeID. 
	 * @param pgroupByAttributeID the groupByAttributeID values
	 */

  public void setGroupByAttributeID(long pgroupByAttributeID) {
      // The attribute IDs are stored as plain numbers with no linked record and no lookup.
      groupByAttributeID = pgroupByAttributeID;
  }
  /**
	 * Gets the groupByAttributeID.
	 * @return groupByAttributeID
	 */
  public long getGroupByAttributeID() {
	return groupByAttributeID;
  }
  
  /**
	 * Gets the groupByAttributeID.
	 * @return groupByAttributeID as a string
	 */
   public String getStrGroupByAttributeID() {
	 return Long.toString(groupByAttributeID);
  }
  
  /**
 	 * Sets the groupByAttributeID. 
 	 * @param pgroupByAttributeID the groupByAttributeID values
 	 */
    public void setStrGroupByAttributeID(String pgroupByAttributeID) {
        groupByAttributeID = Long.valueOf(pgroupByAttributeID).longValue();
    }
    
  /**
	 * Sets the sortByAttributeID. 
	 * @param psortByAttributeID the sortByAttributeID values
	 */

  public void setSortByAttributeID(long psortByAttributeID) {
      sortByAttributeID = psortByAttributeID;
  }
  /**
	 * Gets the sortByAttributeID.
	 * @return sortByAttributeID
	 */
  public long getSortByAttributeID() {
	return sortByAttributeID;
  }
  
  /**
	 * Gets the sortByAttributeID.
	 * @return sortByAttributeID as a string
	 */
   public String getStrSortByAttributeID() {
	 return Long.toString(sortByAttributeID);
  }
  
  /**
 	 * Sets the sortByAttributeID. 
 	 * @param psortByAttributeID the sortByAttributeID values
 	 */
    public void setStrSortByAttributeID(String psortByAttributeID) {
        sortByAttributeID = Long.valueOf(psortByAttributeID).longValue();
    }
    
  /**
	 * Sets the searchByAttributeID. 
	 * @param psearchByAttributeID the searchByAttributeID values
	 */

  public void setSearchByAttributeID(long psearchByAttributeID) {
      searchByAttributeID = psearchByAttributeID;
  }
  /**
	 * Gets the searchByAttributeID.
	 * @return searchByAttributeID
	 */
  public long getSearchByAttributeID() {
	return searchByAttributeID;
  }
  
  /**
	 * Gets the searchByAttributeID.
	 * @return searchByAttributeID as a string
	 */
   public String getStrSearchByAttributeID() {
	 return Long.toString(searchByAttributeID);
  }
  
  /**
 	 * Sets the searchByAttributeID. 
 	 * @param psearchByAttributeID the searchByAttributeID values
 	 */
    public void setStrSearchByAttributeID(String psearchByAttributeID) {
        searchByAttributeID = Long.valueOf(psearchByAttributeID).longValue();
    }
    
  /**
	 * Sets the commonItemEnableExpression. 
	 * @param pcommonItemEnableExpression the commonItemEnableExpression values
	 */

  public void setCommonItemEnableExpression(String pcommonItemEnableExpression) {
      commonItemEnableExpression = pcommonItemEnableExpression;
  }
  
  /**
	 * Gets the commonItemEnableExpression.
	 * @return commonItemEnableExpression
	 */
  public String getCommonItemEnableExpression() {
	return commonItemEnableExpression;
  }

@Override
public String getCreateStatement() {
// ItemListID and the three attribute IDs may be NULL. The two expressions default to '' and are
// never NULL.
return " CREATE TABLE QuestionnaireForms (  \tQuestionnaireFormID int NOT NULL,  \tFormID int NOT NULL,  \tQuestionnaireID int NOT NULL,  \tSequence int NOT NULL,  \tEnableExpression nvarchar(255)  default '' not null,  \tItemListID int,  \tGroupByAttributeID int,  \tSortByAttributeID int,  \tSearchByAttributeID int,  \tCommonItemEnableExpression nvarchar(255)  default '' not null,   primary key(QuestionnaireFormID)  ); ";
}
  
  
//Validation function for Questionnaire Form I D
  
 public boolean validateQuestionnaireFormID(ValidationList validations) {
 	 // Every validator here returns true and adds nothing to validations.
 	 return true;
  }
 
  // Validation function for Form I D
  
  public boolean validateFormID(ValidationList validations) {
  	 return true;
   }
  
  // Validation function for Questionnaire I D
  
  public boolean validateQuestionnaireID(ValidationList validations) {
  	 return true;
   }
  
   // Validation function for Sequence
  
  public boolean validateSequence(ValidationList validations) {
  	 return true;
   }
 
  // Validation function for Enable Expression
  
  public boolean validateEnableExpression(ValidationList validations) {
  	 return true;
   }
  
  // Validation function for Item List I D
  
   public boolean validateItemListID(ValidationList validations) {
   	 return true;
    }
  
	 // Validation function for Group By Attribute I D
	  
	   public boolean validateGroupByAttributeID(ValidationList validations) {
	   	 return true;
	    }
	  
	// Validation function for Sort By Attribute I D
	  
	   public boolean validateSortByAttributeID(ValidationList validations) {
	   	 return true;
	    }
	    
	// Validation function for Search By Attribute I D
		  
	   public boolean validateSearchByAttributeID(ValidationList validations) {
	   	 return true;
	    }
	  
	    // Validation function for Common Item Enable Expression
		  
		   public boolean validateCommonItemEnableExpression(ValidationList validations) {
		   	 return true;
		    }

}
