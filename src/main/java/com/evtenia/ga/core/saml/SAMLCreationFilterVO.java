package com.evtenia.ga.core.saml;

import com.evtenia.commons.PatternType;

import java.io.Serializable;

/**
 * One rule that a SAML login must pass before a user is created automatically: which value is
 * checked (the parsed user name or a named attribute) and the wildcard or regular expression
 * pattern it must match.
 */
public class SAMLCreationFilterVO implements Serializable, Cloneable {

	private static final long serialVersionUID = 2760498311840237756L;

	private String name = null;
	private String pattern = null;
	private PatternType patternType = null;
	private SAMLFilterType filterType = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public PatternType getPatternType() {
		return patternType;
	}

	public void setPatternType(PatternType patternType) {
		this.patternType = patternType;
	}

	public SAMLFilterType getFilterType() {
		return filterType;
	}

	public void setFilterType(SAMLFilterType filterType) {
		this.filterType = filterType;
	}

	@Override
	public SAMLCreationFilterVO clone() {
		try {
			// The copy is shallow: each field is copied as a reference, and no field is copied in
			// depth.
			return (SAMLCreationFilterVO) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen because the class implements Cloneable. It is wrapped unchecked
			// so that clone need not declare it.
			throw new IllegalStateException(e);
		}
	}
}
