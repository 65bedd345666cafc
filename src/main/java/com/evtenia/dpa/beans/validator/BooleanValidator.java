package com.evtenia.dpa.beans.validator;

/**
 * Accepts "true" or "false" (case ignored); an empty value passes (requiredness is the empty
 * string validator's business).
 */
public class BooleanValidator extends Validator
{
	private static final BooleanValidator DEFAULT_INSTANCE = new BooleanValidator();

	public static BooleanValidator getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	@Override
	public void validate(String label, String value) throws ValidatorException
	{
		// An empty value passes; the empty string validator handles requiredness.
		if (value == null || value.trim().length() == 0)
			return;
		String text = value.trim();
		// Compared after trimming and ignoring case, so " TRUE " passes, but "yes" and "1" fail;
		// the message shows the untrimmed value.
		if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false"))
			throw new ValidatorException(getMessage("error.notBoolean", label, value));
	}
}
