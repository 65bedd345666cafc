package com.evtenia.dpa.jsf;

import javax.faces.model.SelectItem;

/**
 * A select item that sorts by a sort order of its own rather than by label, so a list of options
 * (e.g. permissions) shows in a fixed order whatever the language.
 */
public class SortableSelectItem extends SelectItem implements Comparable<SortableSelectItem>
{
	private static final long serialVersionUID = 1L;

	private final int sortOrder;

	public SortableSelectItem(Object value, String label, int sortOrder)
	{
		super(value, label);
		this.sortOrder = sortOrder;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	@Override
	public int compareTo(SortableSelectItem o)
	{
		// Integer.compare avoids the overflow a subtraction could hit; the label plays no part, so
		// equal sort orders compare as 0.
		return Integer.compare(sortOrder, o.sortOrder);
	}
}
