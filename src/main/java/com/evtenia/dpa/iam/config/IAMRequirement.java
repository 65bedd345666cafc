package com.evtenia.dpa.iam.config;

/**
 * Conditions that a page of the administration application can require besides the actions that
 * allow it, as listed in the URL access part of the security configuration. None is defined.
 */
public enum IAMRequirement
{
	;

	/**
	 * Whether the requirement is met now.
	 */
	public boolean getResult()
	{
		return false;
	}

	/**
	 * The requirement with the given name.
	 *
	 * @throws IllegalArgumentException when there is none
	 */
	public static IAMRequirement parse(String name)
	{
		// Matching ignores case, so "x" and "X" name the same requirement. With no constants
		// declared, every name, null included, ends in the exception.
		for (IAMRequirement requirement : values())
		{
			if (requirement.name().equalsIgnoreCase(name))
				return requirement;
		}
		throw new IllegalArgumentException("Invalid IAM requirement: " + name);
	}
}
