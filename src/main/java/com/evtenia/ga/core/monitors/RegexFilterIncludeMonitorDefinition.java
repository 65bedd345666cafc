package com.evtenia.ga.core.monitors;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

/**
 * XML bean representing the &lt;include&gt; sub element
 * in a &lt;regexFilter&gt; element in a monitor definition.
 */
public class RegexFilterIncludeMonitorDefinition extends AbstractXMLBean
{
	/**
	 * The name of the element, i.e. "include".
	 */
	public static final String TAG_NAME = "include";
	
	/**
	 * The name of the "pattern" attribute which specifies
	 * a pattern to include.
	 */
	public static final String ATTR_PATTERN = "pattern";

	/**
	 * The name of the "caseSensitive" attribute which specifies
	 * whether to use a case-sensitive filter.
	 */
	public static final String ATTR_CASE_SENSITIVE = "caseSensitive";

	/**
	 * Pattern text for the include rule; null when the attribute was not given.
	 */
	private String patternAttribute = null;
	/**
	 * Kept as text rather than a boolean, so null means not given and the value may be a variable
	 * expanded at run time.
	 */
	private String caseSensitiveAttribute = null;
	
	/* (non-Javadoc)
	 * @see com.evtenia.commons.xmlbeans.AbstractXMLBean#getTagName()
	 */
	@Override
	public String getTagName()
	{
		return(TAG_NAME);
	}

	/**
	 * Gets the value of the pattern attribute.
	 * 
	 * @return the pattern attribute
	 */
	public String getPatternAttribute()
	{
		return(patternAttribute);
	}

	/**
	 * Sets the pattern attribute.
	 * 
	 * @param pattern the pattern attribute
	 */
	public void setPatternAttribute(String pattern)
	{
		patternAttribute = pattern;
	}

	/**
	 * Returns the value of the caseSensitive attribute.
	 * 
	 * @return the value of a flag indicating if the filter should be case sensitive
	 */
	public String getCaseSensitiveAttribute()
	{
		return(caseSensitiveAttribute);
	}

	/**
	 * Sets the caseSensitive attribute.
	 * 
	 * @param caseSensitive the value of a flag indicating if the filter
	 *        should be case sensitive
	 */
	public void setCaseSensitiveAttribute(String caseSensitive)
	{
		// The text is stored unparsed; callers must convert it to a boolean themselves.
		caseSensitiveAttribute = caseSensitive;
	}
}
