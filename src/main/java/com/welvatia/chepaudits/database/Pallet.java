package com.welvatia.chepaudits.database;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.QuestionChoices;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;
import com.welvatia.chepaudits.view.ReturnMessage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// this class stores a pallet representation using the master file
public class Pallet {
	/**
	 * Both maps use the element name as key and value. getElementName keeps an element in at most
	 * one map, but the setAffected methods do not check the other map.
	 */
	HashMap defects = new HashMap();
	HashMap criticalDefects = new HashMap(); 
	
	/**
	 * scale is how many screen pixels each master cell covers in both directions. rows x columns
	 * is the master grid size.
	 */
	int scale = 1;
	int rows = 175;
	int columns = 120;
	int height;
	int width;
	
	// stores master file in memory for later use
	ArrayList spreadsheet;
	
	
	    
	// these are the values needed for the recreated bitmap
	String title;
	ArrayList conversions;
	ArrayList typeconversions;
	HashMap centrePoints; // element number to int[row, column]
	ArrayList wholepallet;// arraylist[rows] of arraylist[columns] of string;
	int[] colours;
	
	private Pallet()
	{
		
	}
	
	public Pallet(InputStream instream,int width, int height)
	{
		this.height = height;
		this.width = width;
		
		// scale it so that it fits into our 175 x 120 space
		if ((1*rows)<=height + 20 && (1*	columns)<= width + 20)
		{
			// current scale is legitimate minimum size, increase to max that will fill the screen fully in 120 & 175
			while (scale * rows <= height + 20 && scale * columns <= width + 20)
				scale++;
			scale--;
		// else scale is 1, nothing to do.
		} 

		// parse the master file into the spreadhsheet variable (x * y)
		try {
			spreadsheet = new ArrayList();

			if( instream != null )
			{
				// convert the cvs into a spreadsheet (ArrayList of ArrayList)				
				InputStreamReader inputStreamReader = new InputStreamReader(instream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				
				String receiveString = bufferedReader.readLine();

				while ( receiveString != null ) {
					ArrayList row = new ArrayList();
					spreadsheet.add(row);

					// String.split drops trailing empty cells, so rows can be shorter than the
					// grid, and reading a missing cell throws.
					String[] cells = receiveString.split(",");

					for (int i = 0; i < cells.length; i++)
					{
						row.add(cells[i]);
					}

					receiveString = bufferedReader.readLine();
				}

			}

			/**************** get the values that we need **********************/
			
			// get the title
			title = getCell(2,0);
			
			// Master file layout: cell (2,0) holds the title. From row 10, column 2 holds element
			// names and column 1 their numeric types, ending at the first empty name. The grid
			// starts at column 6, row 10, and element n in the grid refers to list entry n-1.
			conversions = new ArrayList();
			typeconversions = new ArrayList();
			centrePoints = new HashMap();
			
			// This local shadows the title field, which keeps cell (2,0).
			String title = getCell(2,10);
			String value = getCell(1,10);
			int count = 0;
			int row=10;
			 while (title.length()>0)
			 {
				 conversions.add(count, title);
				 typeconversions.add(count, value);

				 count++;
				 row++;
				 title = getCell(2,row);
				 value = getCell(1,row);
			 }

			 // the pallet starts here
			 value = getCell(6,10);

			 wholepallet = new ArrayList();
			 
			 // Holds one colour per output pixel: (175*scale) x (120*scale), e.g. 525 x 360 at
			 // scale 3.
			 colours = new int[this.rows * this.scale * this.columns * this.scale];

			 // each master file row is added scale times
			 int scaledRow = 1;
			 int col;
			 for (row = 0;row < rows;row++){
				 ArrayList currentRow = new ArrayList();
				 wholepallet.add(currentRow);

				 for (col = 0;col < columns;col++){
					 // If the cell is missing, the exception is logged and value keeps the
					 // previous cell's content.
					 try
					 {
						 //colours
						 value = getCell(col+6,row+10);
					 } catch (Exception ex ) { Logger.errorLog("Exception Caught", ex); }

					 String element;
					 // A trailing "#" marks an element's centre, and the number after "-" is the
					 // key. The stored pair is the pixel row and column of the cell's top-left
					 // corner; it is rewritten with the same value on each repeated row.
					 if (value.endsWith("#"))
					 {
						 // this is a centre point. store it and strip the marker
						 element = value.substring(0,value.length()-1);

						 Integer elementno = Integer.valueOf(element.substring(element.indexOf("-")+1));

						 int[] xy = {row*this.scale,this.scale*col};
						 centrePoints.put(elementno, xy);
					 }
					 else
					 {
						 element = value;
					 }

					 currentRow.add(element);
				 }

				 // Stepping row back adds each master row scale times. Columns are not repeated
				 // here, so wholepallet is (rows*scale) by columns.
				 if( scaledRow != this.scale )
				 {
					 scaledRow++;
					 row--;
				 }
				 else
				 {
					 scaledRow = 1;
				 }
			 }
			 
			instream.close();
		} catch (Exception ex ) { Logger.errorLog("Exception Caught", ex); }
	}
	
	private String getCell(int x, int y)
	{
		ArrayList row = (ArrayList)spreadsheet.get(y);
		return (String)row.get(x);
	}
	
	/**
	 * Cycles the element under a screen point through none, defect, critical and back to none. It
	 * returns the name, name+"-c" or name+"-DELETE", and "" for blank, outline ("k") or
	 * out-of-range cells. Only x is divided by scale because rows are already repeated, e.g. at
	 * scale 3, x 100 is column 33.
	 */
	public String getElementName(int xPosition,int yPosition,QuestionChoices choices) throws Exception
	{
		// toggles the element at this position between defect, critical defect and none

		xPosition = xPosition/scale;

		if( yPosition >= wholepallet.size() )
			return "";

		ArrayList row = (ArrayList)wholepallet.get(yPosition);

		if( xPosition >= row.size() )
			return "";

		String element = (String)row.get(xPosition);

		if( element.length() == 0 || element.equals("k") )
			return "";

		// get the associated element name from the list of conversions
		Integer elementno = Integer.valueOf(element.substring(element.indexOf("-")+1));

		// Element numbers are 1-based, so n is valid only when n-1 is inside the list.
		if( elementno-1 >= conversions.size() )
		{
			ReturnMessage.showMessage(BaseWelvatiaActivity.getInstance(), "Theres a problem with the materials file Row "+yPosition + " column " + xPosition + " element name doesnt exist "+ (String)row.get(xPosition));
			return "";
		}

		element = (String)conversions.get(elementno-1);

		// check lists for critical or just defect
		if (criticalDefects.get(element)!=null)
		{
			criticalDefects.remove(element);
			element = element + "-DELETE";
		}
		else
		{
			if (defects.get(element)!=null)
			{
				// change it to critical defect
				criticalDefects.put(element,element);
				defects.remove(element);

				element = element + "-c";
			}
			else
			{
				// add to defect list
				defects.put(element,element);
			}	 
		}

		return element;
	}
	
	/**
	 * Fills colours left to right, scale pixels per cell, so each row yields columns*scale pixels.
	 * Defect is tested before critical, so an element in both maps draws yellow. Only cells
	 * starting with "b" take defect colours; "k" draws black and everything else white.
	 */
	public Bitmap recreateBitmap()
	{
		// run through the wholepallet and draw in the elements that have the defects
		// blue for elements, yellow for defects, red for critical, black outlines and white background

		int z,pos = 0;
		for(int y = 0;y < wholepallet.size();y++){
			ArrayList row = (ArrayList)wholepallet.get(y);

			for(int x = 0;x < row.size();x++){
				String cell  = (String)row.get(x);
				
				String element = "";
				if( cell.indexOf("-")  >= 0 )
				{
					Integer elementno = Integer.valueOf(cell.substring(cell.indexOf("-")+1));

					// An unknown number leaves element empty, which matches neither map and draws
					// as a plain element.
					if( elementno-1 < conversions.size() )
					{
						element = (String)conversions.get(elementno-1);
					}
				}
				
				if (cell.startsWith("b"))
				{
					for (z = 0;z<scale;z++)
						if (defects.get(element)!=null)
							colours[pos+z] = Color.YELLOW;
						else
							if (criticalDefects.get(element)!=null)
								colours[pos+z] = Color.RED;
							else
								colours[pos+z] = Color.BLUE;
				}
				else
					if (cell.startsWith("k"))
					{
						for (z = 0;z<scale;z++)
							colours[pos+z] = Color.BLACK;
					}
					else
					{
						for (z = 0;z<scale;z++)
							colours[pos+z] = Color.WHITE;
						
					}
				
				pos = pos+scale;
		    }
		}
		
		System.gc();
		// RGB_565 has no alpha channel, so every pixel is opaque.
		return Bitmap.createBitmap(colours,columns*scale,rows*scale,Bitmap.Config.RGB_565);
	}
	
	
	/**
	 * The copy shares colours, the lists and centrePoints by reference, so drawing either pallet
	 * overwrites the same pixel buffer. Its defect maps start empty, and spreadsheet and title are
	 * left unset.
	 */
	public Pallet copy()
	{
		Pallet returnedPallet = new Pallet();
		
		returnedPallet.colours = this.colours;
		returnedPallet.columns = this.columns;
		returnedPallet.conversions = this.conversions;
		returnedPallet.typeconversions = this.typeconversions;
		returnedPallet.centrePoints = this.centrePoints;
		returnedPallet.wholepallet = this.wholepallet;
		returnedPallet.width = this.width;
		returnedPallet.height = this.height;
		returnedPallet.scale = this.scale;
		
		return returnedPallet;
	}


	/**
	 * Marks each answer's text as a defect. Repeated names are ignored.
	 */
	public void setAffectedElements(AnswersList listOfElementNames) throws Exception {
		Iterator i = listOfElementNames.iterator();
		while (i.hasNext())
		{
			Answers answer = (Answers)i.next();
			if (defects.get(answer.getBestTextAnswer())==null)
				defects.put(answer.getBestTextAnswer(), answer.getBestTextAnswer());
		}
	}
	
	public void setAffectedCriticalElements(AnswersList listOfElementNames) throws Exception {
		Iterator i = listOfElementNames.iterator();
		while (i.hasNext())
		{
			Answers answer = (Answers)i.next();
			if (criticalDefects.get(answer.getBestTextAnswer())==null)
				criticalDefects.put(answer.getBestTextAnswer(), answer.getBestTextAnswer());
		}
	}
	
	
	
	public HashMap getCentrePoints()
	{
		return centrePoints;
	}
	public ArrayList getConversions()
	{
		return conversions;
	}
	public HashMap getDefects()
	{
		return defects;
	}
	public HashMap getCriticalDefects()
	{
		return criticalDefects;
	}
	/**
	 * Lists defects first, then critical ones. A name in both maps appears twice.
	 */
	public ArrayList getAllDefects()
	{
		ArrayList returnedList = new ArrayList();
		returnedList.addAll(defects.keySet());
		returnedList.addAll(criticalDefects.keySet());
		return returnedList;
	}
	

	/**
	 * Uses the same lookup as getElementName but without toggling. Returns the parsed type number,
	 * or 0 when there is no element. A non-numeric type cell throws NumberFormatException.
	 */
	public int getElementType(int xPosition,int yPosition,QuestionChoices choices)
	{
		// look up the type of the element at this position

		xPosition = xPosition/scale;

		if( yPosition >= wholepallet.size() )
			return 0;

		ArrayList row = (ArrayList)wholepallet.get(yPosition);

		if( xPosition >= row.size() )
			return 0;

		String element = (String)row.get(xPosition);

		if( element.length() == 0 || element.equals("k") )
			return 0;

		// get the associated element type from the list of type conversions
		Integer elementno = Integer.valueOf(element.substring(element.indexOf("-")+1));

		if( elementno-1 >= typeconversions.size() )
		{
			ReturnMessage.showMessage(BaseWelvatiaActivity.getInstance(), "Theres a problem with the materials file Row "+yPosition + " column " + xPosition + " element type doesnt exist "+ (String)row.get(xPosition));
			return 0;
		}

		return Integer.valueOf((String)typeconversions.get(elementno-1));
	}
}
