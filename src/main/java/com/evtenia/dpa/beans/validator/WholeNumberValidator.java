package com.evtenia.dpa.beans.validator;

/**
 * Accepts a whole number within the minimum and maximum (both included, the long range unless
 * set); an empty value passes.
 */
public class WholeNumberValidator extends Validator
{
	private long minimum = Long.MIN_VALUE;
	private long maximum = Long.MAX_VALUE;

	public void setMinimum(long minimum)
	{
		this.minimum = minimum;
	}

	public void setMaximum(long maximum)
	{
		this.maximum = maximum;
	}

	@Override
	public void validate(String label, String value) throws ValidatorException
	{
		if (value == null || value.trim().length() == 0)
			return;
		long number;
		try
		{
			// "+5" passes; "12.0", "1e3", "1,000" and numbers beyond the long range fail as not
			// whole numbers, not as out of range.
			number = Long.parseLong(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new ValidatorException(getMessage("error.notWholeNumber", label, value));
		}
		// Both bounds are included; a minimum above the maximum refuses every number.
		if (number < minimum || number > maximum)
			throw new ValidatorException(getMessage("error.outOfRange", label, value, String.valueOf(minimum), String.valueOf(maximum)));
	}
}
