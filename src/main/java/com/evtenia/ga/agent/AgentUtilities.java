/*
 * Checks names against a case-insensitive pattern: a leading letter, then word characters, spaces,
 * dots or hyphens.
 */
package com.evtenia.ga.agent;

import java.util.regex.Pattern;

public class AgentUtilities 
{
	private static final Pattern NAME_PATTERN = Pattern.compile("[a-z][\\w \\.-]*",Pattern.CASE_INSENSITIVE);
	
	public static boolean isValidName(String name)
	{
		return NAME_PATTERN.matcher(name).matches();
	}
}
