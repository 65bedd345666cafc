package com.evtenia.ga.ui.core.tools.sqlwizard;

import java.io.Serializable;

/**
 * A table type the database reports (TABLE, VIEW, ...), and whether tables of that type are listed.
 */
public class TableType implements Serializable
{
	private static final long serialVersionUID = 8264043925617180521L;

	private String name = null;
	private boolean checked = false;

	/**
	 * A new type starts unchecked, so its tables are not listed until setChecked(true) is called.
	 */
	public TableType(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
}
