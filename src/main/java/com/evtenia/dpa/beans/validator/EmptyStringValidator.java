package com.evtenia.dpa.beans.validator;

/**
 * Refuses a missing value or one of blanks only.
 */
public class EmptyStringValidator extends Validator
{
	private static final EmptyStringValidator INSTANCE = new EmptyStringValidator();

	public static EmptyStringValidator getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void validate(String label, String value) throws ValidatorException
	{
		// trim removes every character up to the space, so tabs or newlines alone also fail.
		if (value == null || value.trim().length() == 0)
			throw new ValidatorException(getMessage("error.required", label));
	}
}
