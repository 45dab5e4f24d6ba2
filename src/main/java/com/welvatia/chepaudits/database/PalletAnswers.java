/*
 * Holds one pallet's defect answers, built from an AnswersList, and counts them. Whole-pallet
 * defect and critical answers are kept apart from the per-element answers. Element answers are
 * keyed by element name. The counts feed the totals in PalletAnswersList.
 */
package com.welvatia.chepaudits.database;

import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;

import java.util.HashMap;
import java.util.Iterator;

public class PalletAnswers {
	
	String palletNumber;
	Answers fullDefectAnswer;
	Answers fullDefectCriticalAnswer;
	
	HashMap elementAnswers; // keyed by element name, so duplicates are replaced
	
	public PalletAnswers(String numberIDOfPallet)
	{
		palletNumber = numberIDOfPallet;
		elementAnswers = new HashMap();
	}
	
	/**
	 * The two whole-pallet answers are replaced only when the list supplies them, so a later call
	 * without them keeps the earlier values.
	 */
	public void setAnswer(AnswersList list) throws Exception
	{
		if (list.getFullDefect()!=null)
		{
			fullDefectAnswer = list.getFullDefect();
		}
		
		if (list.getFullDefectCritical()!=null)
		{
			fullDefectCriticalAnswer = list.getFullDefectCritical();
		}
		
		if (list.getElementNames().size()==0) // no defects found
			return;
		
		Iterator i = list.getElementNames().iterator();
		while (i.hasNext())
		{
			Answers answer = (Answers)i.next();
			Elements element = new Elements();
			element.elementName = answer.getBestTextAnswer();
			// The numeric answer is cast to int, which drops any fraction, and becomes the type
			// used by getDefectCount(int).
			element.elementType = (int)answer.getNumericAnswer(); 
			element.defect = answer.getBestTextAnswer();

			// An element is critical only when its item has a critical answer whose numeric value
			// is exactly 1.
			if( list.getElementDefectCritical(answer.getItemID()) != null && list.getElementDefectCritical(answer.getItemID()).getNumericAnswer() == 1 )
			{
				element.critical = true;
			}
			
			this.elementAnswers.put(element.elementName,element);
		}
	}
	
	/**
	 * A whole-pallet defect adds one to the count; the whole-pallet critical answer does not
	 * affect it.
	 */
	public int getDefectCount()
	{
		int total = elementAnswers.size();
		if (fullDefectAnswer!=null)
			total++;
		
		return total;
	}
	
	/**
	 * A whole-pallet defect counts as type 1: two type-1 elements plus a full defect give 3 for
	 * type 1, and 0 extra for type 2.
	 */
	public int getDefectCount(int elementType)
	{
		int total = 0;
		Iterator i = elementAnswers.values().iterator();
		while (i.hasNext())
		{
			Elements e = (Elements)i.next();
			if (e.elementType==elementType)
				total++;
		}
		
		if (fullDefectAnswer!=null && elementType==1)
			total++;
		
		return total;
	}
	
	/**
	 * The whole-pallet critical answer adds one only when its numeric value is 1, the same rule
	 * used for elements.
	 */
	public int getCriticalDefectCount()
	{
		int total = 0;
		Iterator i = elementAnswers.values().iterator();
		while (i.hasNext())
		{
			Elements e = (Elements)i.next();
			if (e.critical)
				total++;
		}
		
		if (fullDefectCriticalAnswer!=null && fullDefectCriticalAnswer.getNumericAnswer()==1)
			total++;
		
		return total;
	}
	
	
	public void dump() throws Exception
	{
		String output = "Num "+ palletNumber + "\n";
		if (fullDefectAnswer!=null)
			output = output + "Full " + fullDefectAnswer.getBestTextAnswer() + "\n";
		if (fullDefectCriticalAnswer!=null)
			fullDefectCriticalAnswer.getBestTextAnswer();
		
		Iterator i = elementAnswers.values().iterator();
		while (i.hasNext())
		{
			Elements element =(Elements)i.next();
			element.dump();
		}
	}
	
	private class Elements
	{
		String elementName;
		int elementType;
		String defect;
		boolean critical;
		
		public void dump()
		{
			
		}
	}

}
