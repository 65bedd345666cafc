package com.evtenia.ga.core.monitors;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

/**
 * XML bean representing the &lt;include&gt; sub element
 * in a &lt;wildcardFilter&gt; element in a monitor definition.
 */
public class WildcardFilterIncludeMonitorDefinition extends AbstractXMLBean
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
     * Pattern text for the wildcard include; null when the attribute was not given.
     */
    private String patternAttribute = null;
    /**
     * Kept as text, so null means not given and a variable reference can be expanded later before
     * it is read as a boolean.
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
        return patternAttribute;
    }

	/**
	 * Sets the pattern attribute.
	 * 
	 * @param pattern the pattern attribute
	 */
	public void setPatternAttribute(String pattern)
	{
		// The wildcard pattern is stored as given; matching rules are applied elsewhere.
		patternAttribute = pattern;
	}

	/**
	 * Returns the value of the caseSensitive attribute.
	 * 
	 * @return the value of a flag indicating if the filter should be case sensitive
	 */
	public String getCaseSensitiveAttribute()
	{
        return caseSensitiveAttribute;
    }

	/**
	 * Sets the caseSensitive attribute.
	 * 
	 * @param caseSensitive the value of a flag indicating if the filter
	 *        should be case sensitive
	 */
	public void setCaseSensitiveAttribute(String caseSensitive)
	{
		// The text is stored unparsed; callers decide how to read it as a boolean.
		caseSensitiveAttribute = caseSensitive;
	}
}
