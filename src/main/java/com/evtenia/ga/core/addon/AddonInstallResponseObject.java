package com.evtenia.ga.core.addon;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of installing one or more marketplace add-ons: an info message and the errors met.
 */
public class AddonInstallResponseObject
{
	private String info = null;
	/**
	 * Null until the first addError, so getErrors returns null, not an empty list, when there were
	 * none.
	 */
	private List<String> errors = null;

	public String getInfo()
	{
		return info;
	}

	public void setInfo(String info)
	{
		this.info = info;
	}

	public List<String> getErrors()
	{
		return errors;
	}

	public void addError(String error)
	{
		if (errors == null)
		{
			errors = new ArrayList<String>();
		}
		errors.add(error);
	}

	/**
	 * Adds the errors and the info of another response to this one; the other's info, if any,
	 * replaces this one's.
	 */
	public void appendResponse(AddonInstallResponseObject other)
	{
		if (other == null)
		{
			return;
		}
		// A null info in the other response leaves this one's info as it was.
		if (other.getInfo() != null)
		{
			this.info = other.getInfo();
		}
		if (other.getErrors() != null)
		{
			for (String error : other.getErrors())
			{
				addError(error);
			}
		}
	}
}
