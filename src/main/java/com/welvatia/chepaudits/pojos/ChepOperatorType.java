/*
 * Operator entry that holds a plant and a shifts string besides its code and regions. One
 * constructor reads Plant and Shift from the item's attributes; the other takes all values
 * directly and leaves regions null.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.database.Logger;

public class ChepOperatorType extends ChepBaseRegionType {
	String plant;
	String shifts;
	public ChepOperatorType(String pcode, String pregions, Items item) {
		super(pcode, pregions, item);
		// A failed lookup is logged, leaving plant or shifts null.
		try {
			AttributeValues av1 = AttributeValuesList.getAttributeValuesForAttributesObject(
							AttributesList.getFromIdentifier("Plant"),
							AttributeSchemas.OBJECT_TYPE_ITEM,
							item.getItemID());
			plant = av1.getValue();
			AttributeValues av2= AttributeValuesList.getAttributeValuesForAttributesObject(
					AttributesList.getFromIdentifier("Shift"),
					AttributeSchemas.OBJECT_TYPE_ITEM,
					item.getItemID());
			shifts = av2.getValue();								
		} catch (Exception ex2) {
			Logger.errorLog("Exception Caught", ex2);
		}
	}
	public String getPlant() {
		return plant;
	}
	public void setPlant(String plant) {
		this.plant = plant;
	}
	public String getShifts() {
		return shifts;
	}
	public void setShifts(String shifts) {
		this.shifts = shifts;
	}
	/**
	 * Sets code through the package-visible field, because the no-argument parent constructor sets
	 * nothing.
	 */
	public ChepOperatorType(String operatorstr, String pplant, String pshifts) {
		super();
		code = operatorstr;
		shifts = pshifts;
		plant = pplant;
	}
	private ChepOperatorType() {
	}

}
