package com.evtenia.commons;

import java.util.regex.Pattern;

/**
 * Matches names against a wildcard pattern, where "*" stands for any run of characters and "?"
 * for one character. The whole name must match.
 */
public class WildcardFilter implements Filter {

	private final Pattern pattern;

	/**
	 * A filter that ignores case.
	 */
	public WildcardFilter(String wildcard) {
		this(wildcard, false);
	}

	public WildcardFilter(String wildcard, boolean caseSensitive) {
		StringBuilder regex = new StringBuilder(wildcard.length() + 8);
		for (int i = 0; i < wildcard.length(); i++) {
			char c = wildcard.charAt(i);
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		int flags = Pattern.DOTALL;
		if (!caseSensitive) {
			flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		}
		this.pattern = Pattern.compile(regex.toString(), flags);
	}

	/**
	 * Returns true if the object's text form matches the whole pattern; null never matches.
	 */
	@Override
	public boolean accept(Object obj) {
		return obj != null && pattern.matcher(obj.toString()).matches();
	}
}
