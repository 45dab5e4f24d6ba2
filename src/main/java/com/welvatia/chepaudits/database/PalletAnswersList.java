/*
 * Collects the PalletAnswers of one audit, keyed by pallet number as a string, and adds up their
 * counts. The planned total of pallets comes from the "Sample Size" answer on the "Audit Summary"
 * form, not from how many pallets were entered.
 */
package com.welvatia.chepaudits.database;

import com.welvatia.chepaudits.pojos.FormsList;
import com.welvatia.chepaudits.questions.AndroidQuestionNumeric;
import com.welvatia.chepaudits.questions.QuestionFactory;

import java.util.HashMap;
import java.util.Iterator;

public class PalletAnswersList {

	HashMap map;


	
	public PalletAnswersList()
	{
		map = new HashMap();
	}
	
	public void add(PalletAnswers panswer)
	{

		// Adding a second PalletAnswers with the same number replaces the first.
		map.put(panswer.palletNumber, panswer);
	}
	
	public PalletAnswers getPalletAnswers(int palletNumber)
	{
		// The number is turned into its decimal string, so a pallet stored as "007" is not found
		// for 7.
		return (PalletAnswers)map.get(String.valueOf(palletNumber));
	}

	public PalletAnswers get( String serial )
	{
		return (PalletAnswers)map.get(serial);
	}

	public int getTotalPallets() throws Exception
	{
		AndroidQuestionNumeric question = (AndroidQuestionNumeric)QuestionFactory.getAndroidQuestion("Sample Size",FormsList.getFromIdentifier("Audit Summary"));
		// intValue drops any fraction of the sample size, so 12.9 gives 12.
		return new Double(question.getNumericAnswer()).intValue();
	}
	
	public int getAllDefects()
	{
		int total = 0;
		Iterator i = map.values().iterator();
		while (i.hasNext())
		{
			PalletAnswers pa = (PalletAnswers)i.next();
			total = total + pa.getDefectCount();
		}
		
		return total;
	}
	
	public int getCriticalCount()
	{
		int total = 0;
		Iterator i = map.values().iterator();
		while (i.hasNext())
		{
			PalletAnswers pa = (PalletAnswers)i.next();
			total = total + pa.getCriticalDefectCount();
		}
		
		return total;
	}
	
	public void dump()
	{
		Iterator i = map.values().iterator();
		while (i.hasNext())
		{
			PalletAnswers pa = (PalletAnswers)i.next();
			try
			{
				pa.dump();
			}
			catch( Exception ex )
			{
				Logger.errorLog("Exception Caught", ex);
			}
		}
	}

	public int getTotalPalletsWithDefects()
	{
		int total = 0;
		Iterator i = map.values().iterator();
		while (i.hasNext())
		{
			PalletAnswers pa = (PalletAnswers)i.next();
			if (pa.fullDefectAnswer != null || pa.getDefectCount() > 0)
				total++;
		}

		return total;
	}

	/**
	 * Type 1 counts include a whole-pallet defect, so with minOffLoadCount 1 any pallet with a
	 * full defect counts; with either minimum at 0 every pallet counts.
	 */
	public int getTotalPalletsWithScrapDefects( int minOffLoadCount, int minClampCount ){
		int total = 0;
		Iterator i = map.values().iterator();
		while (i.hasNext())
		{
			PalletAnswers pa = (PalletAnswers)i.next();
			if( pa.getDefectCount(1) >= minOffLoadCount || pa.getDefectCount(2) >= minClampCount )
				total++;
		}

		return total;
	}

	/**
	 * This is the number of pallets entered, which may differ from getTotalPallets.
	 */
	public int getTotalEnteredPallets(){
		return map.size();
	}
}
