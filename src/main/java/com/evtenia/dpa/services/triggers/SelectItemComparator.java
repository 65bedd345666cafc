/*
 * Orders JSF SelectItems by label using String.compareTo, which is case-sensitive and throws a
 * NullPointerException if either label is null.
 */
package com.evtenia.dpa.services.triggers;

import java.io.Serializable;
import java.util.Comparator;

import javax.faces.model.SelectItem;

public class SelectItemComparator implements Comparator<SelectItem>, Serializable {
	private static final long serialVersionUID = -4564464131362579884L;

	@Override
	public int compare(SelectItem i1, SelectItem i2) {
		return i1.getLabel().compareTo(i2.getLabel());
	}
}
