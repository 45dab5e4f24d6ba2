/*
 * List for dataset rows in which every add delegates to the base's two-argument add, passing 3.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.database.BaseArrayList;
import com.welvatia.chepaudits.database.BaseDB;

public class AttributesArrayList extends BaseArrayList {

	private static final long serialVersionUID = 1L;
	
		

	public boolean add(BaseDB row)
	{
		return(super.add(row, 3));
	}

}
