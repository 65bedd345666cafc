package com.evtenia.ga.core.monitors;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

/**
 * XML bean representing the &lt;exclude&gt; sub element
 * in a &lt;regexFilter&gt; element in a monitor definition.
 */
public class RegexFilterExcludeMonitorDefinition extends AbstractXMLBean
{
	/**
	 * The name of the element, i.e. "exclude".
	 */
	public static final String TAG_NAME = "exclude";
	
	/**
	 * The name of the "pattern" attribute which specifies
	 * a pattern to exclude.
	 */
	public static final String ATTR_PATTERN = "pattern";

	/**
	 * The name of the "caseSensitive" attribute which specifies
	 * whether to use a case-sensitive filter.
	 */
	public static final String ATTR_CASE_SENSITIVE = "caseSensitive";

	/**
	 * Pattern text for the exclude rule; null when the attribute was not given.
	 */
	private String patternAttribute = null;
	/**
	 * Unlike the include element this flag is a real boolean, so a missing attribute reads as
	 * false and the value cannot hold a variable reference.
	 */
	private boolean caseSensitiveAttribute = false;
	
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
		// The pattern is stored as given; it is compiled or validated elsewhere.
		patternAttribute = pattern;
	}

	/**
	 * Gets the value of the caseSensitive attribute.  This
	 * defaults to <code>false</code>.
	 * 
	 * @return the value of a boolean flag indicating if the filter should be case sensitive
	 */
	public boolean isCaseSensitiveAttribute()
	{
		return(caseSensitiveAttribute);
	}

	/**
	 * Sets the caseSensitive attribute.
	 * 
	 * @param caseSensitive the value of a boolean flag indicating if the filter
	 *        should be case sensitive
	 */
	public void setCaseSensitiveAttribute(boolean caseSensitive)
	{
		// Stored directly as a boolean, so no text form is kept.
		caseSensitiveAttribute = caseSensitive;
	}
}
