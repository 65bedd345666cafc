/*
 * Replaces the first match in a string using either a regular expression or a wildcard pattern,
 * where * stands for any run of characters and ? for one character. searchAndReplace picks the
 * path from mode. The wildcard path turns the search into a regex with one capture group per
 * wildcard, rewrites the replacement's wildcards as group references, and then runs the regex
 * path. Matching ignores case unless setCaseSensitive(true) is called.
 */
package com.evtenia.dpa.util;

import com.evtenia.commons.PatternType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SearchAndReplace
{
	private String search = null;
	private String replace = null;
	private PatternType mode;
	private boolean caseSensitive = false;

	public SearchAndReplace(String search, String replace, PatternType mode)
	{
		this.search = search;
		this.replace = replace;
		this.mode = mode;
	}

	public void setMode(PatternType mode)
	{
		this.mode = mode;
	}

	public PatternType getMode()
	{
		return mode;
	}

	public void setReplace(String replace)
	{
		this.replace = replace;
	}

	public String getReplace()
	{
		return replace;
	}

	public String getSearch()
	{
		return search;
	}

	public void setSearch(String search)
	{
		this.search = search;
	}

	public void setCaseSensitive(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	public String searchAndReplace(String targetString) throws PatternSyntaxException
	{
		// Any mode other than REGEX, including null, takes the wildcard path.
		if (mode == PatternType.REGEX)
		{
			return regexSearchAndReplace(targetString, search, replace);
		}
		else
		{
			return wildcardSearchAndReplace(targetString, search, replace);
		}
	}


	private String regexSearchAndReplace(String targetString, String regexPattern, String replaceString) throws PatternSyntaxException
	{
		Pattern pattern = null;
		if (caseSensitive)
		{
			pattern = Pattern.compile(regexPattern);
		}
		else
		{
			pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);
		}
		Matcher matcher = pattern.matcher(targetString);
		// Only the first match is replaced; with no match the target comes back unchanged.
		if (matcher.find())
		{
			return matcher.replaceFirst(replaceString);
		}
		return targetString;
	}

	private String wildcardSearchAndReplace(String targetString, String searchString, String replaceString) throws PatternSyntaxException
	{
		// first find the wildcards that we are replacing and number them
		char[] searchChars = searchString.toCharArray();
		List<Character> wildcardList = new ArrayList<Character>();
		for (char c : searchChars)
		{
			// Wildcards are recorded in order, so for "a?b*" group 1 is the ? and group 2 is the
			// *.
			if (c == '?' || c == '*')
			{
				wildcardList.add(Character.valueOf(c));
			}
		}
		// map each wildcard in the replacement to the next unused group of the same kind
		char[] replaceChars = replaceString.toCharArray();
		StringBuffer sb = new StringBuffer(replaceChars.length);

		for (char c : replaceChars)
		{
			if (c == '*' || c == '?')
			{
				// Each replacement wildcard takes the earliest unused search wildcard of the same
				// kind and marks it used. With search "*.txt" and replace "*.bak", the replacement
				// is "$1.bak", which turns "report.txt" into "report.bak". A replacement wildcard
				// with no unused partner is dropped.
				for (int i = 0; i < wildcardList.size(); i++)
				{
					Character cTmp = wildcardList.get(i);
					if (cTmp != null && cTmp.charValue() == c)
					{
						sb.append("$" + (i + 1));
						wildcardList.set(i, null);
						break;
					}
				}
			}
			else
			{
				// Other characters are quoted, so a literal $ or \ isn't read as a group reference
				// or an escape.
				sb.append(Matcher.quoteReplacement(String.valueOf(c)));
			}
		}
		return regexSearchAndReplace(targetString, convertWildCardToRegex(searchString), sb.toString());
	}

	private String convertWildCardToRegex(String searchString)
	{
		StringBuffer regex = new StringBuffer(searchString.length() + 16);
		for (int i = 0; i < searchString.length(); i++)
		{
			char c = searchString.charAt(i);
			// Only the dot is escaped; every other character, including regex metacharacters,
			// keeps its regex meaning.
			if (c == '.')
			{
				regex.append("\\");
				regex.append(c);
			}
			else if (c == '*')
			{
				regex.append("(.*)");
			}
			else if (c == '?')
			{
				regex.append("(.)");
			}
			else
			{
				regex.append(c);
			}
		}
		return regex.toString();
	}
}
