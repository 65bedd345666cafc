package com.evtenia.ga.core.monitors;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

/**
 * XML bean representing the &lt;regexFilter&gt; element in a monitor
 * definition.  It holds the include and exclude patterns of the filter.
 */
public class RegexFilterMonitorDefinition extends AbstractXMLBean
{
	/**
	 * The name of the element, i.e. "regexFilter".
	 */
	public static final String TAG_NAME = "regexFilter";

	/**
	 * Both lists stay null until the matching create or add method runs, so the getters may return null.
	 */
	private List<RegexFilterIncludeMonitorDefinition> includes = null;
	private List<RegexFilterExcludeMonitorDefinition> excludes = null;
	
	/* (non-Javadoc)
	 * @see com.evtenia.commons.xmlbeans.AbstractXMLBean#getTagName()
	 */
	@Override
	public String getTagName()
	{
		return(TAG_NAME);
	}

	/**
	 * Gets the include definitions.
	 * 
	 * @return the include definition list
	 */
	public List<RegexFilterIncludeMonitorDefinition> getIncludes()
	{
		return(includes);
	}

	/**
	 * Gets the exclude definitions.
	 * 
	 * @return the exclude definition list
	 */
	public List<RegexFilterExcludeMonitorDefinition> getExcludes()
	{
		return(excludes);
	}

	/**
	 * Adds an include definition bean to the list and as a child element.
	 * 
	 * @see RegexFilterIncludeMonitorDefinition
	 */
	public void addInclude(RegexFilterIncludeMonitorDefinition include)
	{
		// The list starts null, so it is created here if needed; this path
		// also registers the child element.
		if(includes == null)
			includes = new ArrayList<RegexFilterIncludeMonitorDefinition>(1);
		includes.add(include);
		addChild(include);
	}

	/**
	 * Adds an exclude definition bean to the list and as a child element.
	 * 
	 * @see RegexFilterExcludeMonitorDefinition
	 */
	public void addExclude(RegexFilterExcludeMonitorDefinition exclude)
	{
		// The list starts null, so it is created here if needed; this path
		// also registers the child element.
		if(excludes == null)
			excludes = new ArrayList<RegexFilterExcludeMonitorDefinition>(1);
		excludes.add(exclude);
		addChild(exclude);
	}

	/**
	 * Creates and adds an include definition bean.
	 * 
	 * @return the newly created include definition
	 * 
	 * @see RegexFilterIncludeMonitorDefinition
	 */
	public RegexFilterIncludeMonitorDefinition createIncludeElement()
	{
		if(includes == null)
			includes = new ArrayList<RegexFilterIncludeMonitorDefinition>(1);

		// The new include is only listed, not added as a child element, unlike addInclude.
		RegexFilterIncludeMonitorDefinition include = new RegexFilterIncludeMonitorDefinition();
		includes.add(include);
		return(include);
	}

	/**
	 * Creates and adds an exclude definition bean.
	 * 
	 * @return the newly created exclude definition
	 * 
	 * @see RegexFilterExcludeMonitorDefinition
	 */
	public RegexFilterExcludeMonitorDefinition createExcludeElement()
	{
		if(excludes == null)
			excludes = new ArrayList<RegexFilterExcludeMonitorDefinition>(1);

		// The new exclude is only listed, not added as a child element, unlike addExclude.
		RegexFilterExcludeMonitorDefinition exclude = new RegexFilterExcludeMonitorDefinition();
		excludes.add(exclude);
		return(exclude);
	}
}
