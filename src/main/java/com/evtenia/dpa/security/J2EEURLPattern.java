/*
 * Compiles a servlet-style URL pattern into a regular expression and ranks patterns so that the
 * most specific one can be tried first. The constructor classifies the pattern as exact, path
 * prefix or extension, matches() tests a URL against the compiled regex, and compareTo puts exact
 * patterns before path patterns before extension patterns, with longer path prefixes first.
 */
package com.evtenia.dpa.security;

import java.util.regex.Pattern;

/**
 * Rappresentazione di un URL. Implementa parzialmente la specifica J2EE
 */
public class J2EEURLPattern implements Comparable<J2EEURLPattern> {
	public static enum PatternType {
		EXACT_TYPE, PATH_TYPE, EXTENSION_TYPE
	}

	private String urlPattern = null;
	private PatternType type = null;
	private int numberOfPaths = 0;
	private Pattern regexPattern = null;
	private SecurityConstraint securityConstraint = null;

	public J2EEURLPattern(SecurityConstraint sc, String urlPattern) {
		this.securityConstraint = sc;
		this.urlPattern = urlPattern;
		this.makeRegexPattern();
	}

	/**
	 * @return the securityConstraint
	 */
	public SecurityConstraint getSecurityConstraint() {
		return securityConstraint;
	}

	/**
	 * @return the urlPattern
	 */
	public String getUrlPattern() {
		return urlPattern;
	}

	/**
	 * @param urlPattern
	 *            the urlPattern to set
	 */
	public void setUrlPattern(String urlPattern) {
		this.urlPattern = urlPattern;
	}

	public boolean matches(String url) {
		if (regexPattern.matcher(url).matches())
			return true;

		return false;
	}

	public int compareTo(J2EEURLPattern p) {
		if (this.type.equals(PatternType.PATH_TYPE)
				&& p.type.equals(PatternType.PATH_TYPE))
			return p.numberOfPaths - this.numberOfPaths;

		return this.type.compareTo(p.type);
	}

	private void makeRegexPattern() {
		int len = this.urlPattern.length();
		StringBuffer buf = new StringBuffer(len + 16);

		for (int i = 0; i < len; i++) {
			char ch = this.urlPattern.charAt(i);

			// Each '*' becomes ".*" and every other character is copied as is.
			if (ch == '*')
				buf.append(".*");
			else
				buf.append(ch);
		}

		if (urlPattern.startsWith("/") && urlPattern.endsWith("/*")) {
			buf.insert(0, "^");
			this.type = PatternType.PATH_TYPE;
			this.numberOfPaths = urlPattern.split("/").length;
		} else if (urlPattern.startsWith("*.")) {
			buf.append("$");
			this.type = PatternType.EXTENSION_TYPE;
		} else {
			buf.insert(0, "^");
			buf.append("$");
			this.type = PatternType.EXACT_TYPE;
		}

		this.regexPattern = Pattern.compile(buf.toString());
	}
}
