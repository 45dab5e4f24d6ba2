/*
 * Adapts one item from an item list to the form-item shape, copying the form and item IDs and
 * reading attribute values from the item rather than from a form question.
 */
package com.welvatia.chepaudits.pojos;

public class ListFormItems extends FormItems {

	public ListFormItems(Forms pform, Items pitem) throws Exception {
		super();	
		this.form=pform;
		this.item=pitem;
		formID=pform.getFormID();
		itemID=pitem.getItemID();
	}

	@Override
	public String getAttributeValue(Attributes attr) throws Exception {
		return attr.getValueString(AttributeSchemas.OBJECT_TYPE_ITEM, item.getItemID(), null);
	}
	@Override
	public boolean isFormItem() {
		return false;
	}

	public FormQuestions getFormItem() {
	return null;
	}

}
