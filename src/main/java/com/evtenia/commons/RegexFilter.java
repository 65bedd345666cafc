package com.evtenia.commons;

import java.util.regex.Pattern;

/**
 * Matches names against a regular expression; the whole name must match.
 */
public class RegexFilter implements Filter {

	private final Pattern pattern;

	/**
	 * @throws java.util.regex.PatternSyntaxException
	 *             if the expression is not valid
	 */
	public RegexFilter(String regex, boolean caseSensitive) {
		// UNICODE_CASE makes case folding apply beyond ASCII; it has no effect without
		// CASE_INSENSITIVE.
		this.pattern = Pattern.compile(regex, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	/**
	 * Returns true if the object's text form matches the whole expression; null never matches.
	 */
	@Override
	public boolean accept(Object obj) {
		// matches() needs the whole text to match, so "ab" does not accept "xaby"; use find()
		// semantics only with explicit ".*".
		return obj != null && pattern.matcher(obj.toString()).matches();
	}
}
