package com.evtenia.dpa.beans.validator;

import java.math.BigDecimal;

/**
 * Accepts a decimal number such as 12, -3.5 or 1E3; an empty value passes.
 */
public class DecimalNumberValidator extends Validator
{
	@Override
	public void validate(String label, String value) throws ValidatorException
	{
		if (value == null || value.trim().length() == 0)
			return;
		try
		{
			// BigDecimal takes "+7", "-3.5" and "1E3" but refuses "1,5", "NaN" and "Infinity".
			new BigDecimal(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new ValidatorException(getMessage("error.notDecimalNumber", label, value));
		}
	}
}
