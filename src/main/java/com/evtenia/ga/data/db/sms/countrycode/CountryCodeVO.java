/*
 * Serializable holder for one country's name, code and mask, filled and stored by
 * CountryCodeDAOImpl, with value equality and a display form.
 */
package com.evtenia.ga.data.db.sms.countrycode;

import com.evtenia.commons.StringUtilities;

import java.io.Serializable;
import java.util.Objects;

public class CountryCodeVO
		implements Serializable, Cloneable
{
	private static final long serialVersionUID = -6170162055456704884L;
	private String countryName = null;
	private String countryCode = null;
	private String mask = null;

	public String getCountryName()
	{
		return countryName;
	}

	public void setCountryName(final String countryName)
	{
		this.countryName = countryName;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public void setCountryCode(final String countryCode)
	{
		this.countryCode = countryCode;
	}

	/**
	 * Appends the code in parentheses to the name, e.g. name "France" and code "33" give
	 * "France(+33)"; an empty name is returned unchanged.
	 */
	public String getFormattedCountryCode()
	{
		if (StringUtilities.isEmpty(countryName))
		{
			return (countryName);
		}
		return (countryName + "(+" + getCountryCode() + ")");
	}

	public String getMask()
	{
		return mask;
	}

	public void setMask(final String mask)
	{
		this.mask = mask;
	}

	/**
	 * Returns a new placeholder instance on each call, whose name and code are single spaces and
	 * whose mask is empty.
	 */
	public static CountryCodeVO getEmptyCountryCodeVO()
	{
		final CountryCodeVO countryCode = new CountryCodeVO();

		countryCode.setCountryName(" ");
		countryCode.setCountryCode(" ");
		countryCode.setMask("");

		return countryCode;
	}

	/**
	 * Two instances are equal when code, name and mask all match by String.equals.
	 */
	@Override
	public boolean equals(final Object object)
	{
		if (object == null)
		{
			return (false);
		}

		final CountryCodeVO countryCode = (CountryCodeVO) object;

		if (!getCountryCode().equals(countryCode.getCountryCode()))
		{
			return (false);
		}

		if (!getCountryName().equals(countryCode.getCountryName()))
		{
			return (false);
		}

		if (!getMask().equals(countryCode.getMask()))
		{
			return (false);
		}

		return (true);
	}

	/**
	 * Hashing only the name stays consistent with equals, since equal objects always share a name.
	 */
	@Override
	public int hashCode()
	{
		return (Objects.hashCode(countryName));
	}

	/**
	 * Builds a new instance instead of calling super.clone; copying references is enough because
	 * String values are immutable.
	 */
	@Override
	public CountryCodeVO clone()
	{
		final CountryCodeVO clone = new CountryCodeVO();

		clone.countryName = countryName;
		clone.countryCode = countryCode;
		clone.mask = mask;

		return (clone);
	}
}
